/*
 * Keeps its own copy of the trips and binds each one to a GuideTripItemView row, creating a row
 * only when none is offered for reuse. Both update methods notify the list so it redraws.
 */
package top.talvenia.tourist.guidetrip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.model.api.response.TripDetailData;

/**
 * 导游行程列表，每行一个GuideTripItemView。setData替换，addMore追加
 */
public class GuideInfoAdapter extends BaseAdapter {
    private Context mContext;
    private List<TripDetailData> mData = new ArrayList<TripDetailData>();

    public GuideInfoAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<TripDetailData> list) {
        mData.clear();
        // list must not be null here, unlike in addMore: addAll would throw after the old rows
        // were cleared.
        mData.addAll(list);
        notifyDataSetChanged();
    }

    public void addMore(List<TripDetailData> list) {
        // A page with no trips adds nothing.
        if (list != null) {
            mData.addAll(list);
        }
        // Called even when nothing was added, so the list still redraws.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever returns GuideTripItemView rows, so any
        // recycled view it gets back is one.
        GuideTripItemView item = (GuideTripItemView) convertView;
        if (item == null) {
            item = new GuideTripItemView(mContext);
        }
        item.setData(mData.get(position));
        return item;
    }
}
