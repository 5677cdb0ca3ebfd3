/*
 * Sort list with two fixed options that reports the chosen sort key string to the inherited select
 * callback.
 */
package top.talvenia.tourist.filter;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class SortListView extends BaseListView {
    
    public SortListView(Context context) {
        super(context);
    }
    
    public SortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SortListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected List<String> getListData() {
        // Label order must match the positions mapped in itemClick: the label at index 0 pairs
        // with "distance" and the one at index 1 with "score".
        List<String> list = new ArrayList<>();
        list.add("离我最近");
        list.add("评分最高");
        return list;
    }
    
    @Override
    protected void itemClick(int position) {
        if (mSelectCallback != null) {
            // Position 0 yields "distance" and 1 yields "score"; any other position keeps the
            // default "distance". Without a callback the click is ignored.
            String sortType = "distance";
            switch (position) {
                case 0:
                    sortType = "distance";
                    break;
                case 1:
                    sortType = "score";
                    break;
            }
            mSelectCallback.callback(sortType);
        }
    }
}
