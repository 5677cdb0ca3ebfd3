/*
 * A fixed three-row list (all, male, female) whose clicks report an integer code to the select
 * callback. Row 0 gives -1, row 1 gives 1 and row 2 gives 0, matching the values in the embedded
 * sample.
 */
package top.talvenia.tourist.filter;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class GuideSexListView extends BaseListView {
    public GuideSexListView(Context context) {
        super(context);
    }

    public GuideSexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideSexListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected List<String> getListData() {
        List<String> data = new ArrayList<>();
        data.add("全部");
        data.add("男");
        data.add("女");
        return data;
    }

    /*
                "selections": [
                  {
                    "value": -1,
                    "selectionname": "全部"
                  },
                  {
                    "value": 1,
                    "selectionname": "男",
                  },
                  {
                    "value": 0,
                    "selectionname": "女"
                  }
                ]
             */
    @Override
    protected void itemClick(int index) {
        // Without a callback, clicks do nothing. An index outside 0 to 2 keeps the default of -1.
        if (mSelectCallback != null) {
            int type = -1;
            if(index == 0) {
                type = -1;
            } else if (index == 1) {
                type = 1;
            } else if (index == 2) {
                type = 0;
            }
            mSelectCallback.callback(type);
        }
    }
}
