/*
 * Single-column list of filter values that starts empty and is filled through setData. A tap
 * records the row's position in the adapter, then passes that row's item to the callback.
 * refreshListView clears the recorded position without touching the data.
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

import java.util.List;

import top.talvenia.tourist.filter.data.FilterResponseData;

public class OptionListView extends LinearLayout {

    protected ListAdapter1 mBaseListAdapter;
    protected SelectCallBack mSelectCallback;

    public OptionListView(Context context) {
        super(context);
        initView();
    }

    public OptionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OptionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        ListView listView = new ListView(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(lp);
        addView(listView);


        mBaseListAdapter = new ListAdapter1(getContext());
        listView.setAdapter(mBaseListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is recorded before the callback runs, so the adapter already holds
                // the new choice when the receiver reacts.
                mBaseListAdapter.setCheckIndex(position);
                itemClick(position);
            }
        });
    }

    public void refreshListView() {
        if (mBaseListAdapter != null) {
            // Clears the chosen row by setting index -1, a value a click never produces, and
            // leaves the data in place.
            mBaseListAdapter.setCheckIndex(-1);
        }
    }

    public void setData(List<FilterResponseData.Value> data){
        mBaseListAdapter.setData(data);
    }

    public void setCallBack(SelectCallBack callBack) {
        mSelectCallback = callBack;
    }

    protected void itemClick(int position) {
        // With no callback set, a tap still records the row but reports nothing.
        if (mSelectCallback != null) mSelectCallback.callback(mBaseListAdapter.getItem(position));
    }
}
