/*
 * Lists guide type tags and reports the clicked tag's id through the select callback. getListData
 * supplies two built-in labels. setData replaces the rows with the names from the given TagInfo
 * list and keeps that list so itemClick can map a row to its tagid.
 */
package top.talvenia.tourist.filter;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class GuideTypeListView extends BaseListView {
    public GuideTypeListView(Context context) {
        super(context);
    }

    public GuideTypeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideTypeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected List<String> getListData() {
        List<String> data = new ArrayList<>();
        data.add("全部类型");
        data.add("全民叮叮");
        return data;
    }

    private List<FilterFragmentView.TagInfo> mTypeList = new ArrayList<>();

    public void setData(List<FilterFragmentView.TagInfo> tagInfos) {
        mTypeList.clear();
        mTypeList.addAll(tagInfos);
        List<String> list = new ArrayList<>();
        for (FilterFragmentView.TagInfo tagInfo : tagInfos) {
            list.add(tagInfo.getTagname());
        }
        mBaseListAdapter.setData(list);
    }

    @Override
    protected void itemClick(int index) {
        // The row index is used directly on mTypeList, so the rows must have come from setData.
        // For example, index 1 with tags [1, 2] reports 2.
        if (mSelectCallback != null) mSelectCallback.callback(mTypeList.get(index).getTagid());
    }
}
