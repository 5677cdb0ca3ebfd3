/*
 * Base for single-column option lists that build their own ListView, fill it once from the
 * subclass's getListData and highlight the tapped row. The click listener recolours the rows and
 * then hands the position to the subclass's itemClick. Subclasses report choices through the
 * protected adapter and mSelectCallback.
 */
package top.talvenia.tourist.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import top.talvenia.tourist.R;

public abstract class BaseListView extends LinearLayout {

    protected ListAdapter mBaseListAdapter;
    protected SelectCallBack mSelectCallback;

    public BaseListView(Context context) {
        super(context);
        initView();
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from every constructor, so getListData is called while the base class is still being
     * built, before any subclass field initializers have run, and it must not rely on subclass
     * instance fields.
     */
    private void initView() {
        ListView listView = new ListView(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(lp);
        addView(listView);

        mBaseListAdapter = new ListAdapter(getContext());
        mBaseListAdapter.setData(getListData());
        listView.setAdapter(mBaseListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The reset loop covers only the row views the list currently holds, so the
                // highlight lives in those row views and not in the adapter.
                int count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    View m = parent.getChildAt(i);
                    TextView textView = (TextView) m.findViewById(R.id.item_text);
                    textView.setTextColor(getResources().getColor(R.color.color_three));
                    View itemView = m.findViewById(R.id.item_line);
                    itemView.setBackgroundColor(getResources().getColor(R.color.color_one));
                }
                // After every held row is reset to color_three text and a color_one line, the
                // tapped row gets color_six on both, so one row stays highlighted.
                TextView textView = (TextView) view.findViewById(R.id.item_text);
                View itemView = (View) view.findViewById(R.id.item_line);
                textView.setTextColor(getResources().getColor(R.color.color_six));
                itemView.setBackgroundColor(getResources().getColor(R.color.color_six));
                // The subclass hears of the click only after the colours have changed.
                itemClick(position);
            }
        });
    }

    /**
     * Redraws the rows from the data the adapter already holds; getListData is not called again.
     */
    public void refreshListView() {
        if (mBaseListAdapter != null) {
            mBaseListAdapter.notifyDataSetChanged();
        }
    }

    public void setCallBack(SelectCallBack callBack) {
        mSelectCallback = callBack;
    }

    protected abstract List<String> getListData();

    protected abstract void itemClick(int position);
}
