/*
 * Inflates the description_view layout into itself and exposes the page-change listener of the
 * VerticalLinearLayout inside it.
 */
package top.talvenia.tourist.firstpageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import top.talvenia.tourist.R;
import top.talvenia.tourist.widgets.VerticalLinearLayout;

public class NewDescriptionView extends LinearLayout{
    private VerticalLinearLayout vll;
    public NewDescriptionView(Context context) {
        super(context);
        initView();
    }

    public NewDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NewDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout as children and returns this, so
        // findViewById searches inside this view.
        View view = inflater.inflate(R.layout.description_view,this);
        vll = (VerticalLinearLayout) view.findViewById(R.id.id_main_ly);
    }

    /**
     * 设置页面切换后监听的
     * @param listener
     */
    public void setPageChangeListener(VerticalLinearLayout.OnPageChangeListener listener){
        // vll is assigned in every constructor, so this can be called any time after construction.
        vll.setOnPageChangeListener(listener);
    }
}
