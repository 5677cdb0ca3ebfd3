/*
 * Supplies one text row per string to a list. setData replaces the backing list and notifies
 * observers, and getView inflates or reuses a row, fills in its text and resets its text and
 * divider colours.
 */
package top.talvenia.tourist.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;

/**
 * Rows of plain text for BaseListView; the tapped row is coloured by BaseListView itself.
 */
public class ListAdapter extends BaseAdapter {
    /**
     * Owned by the adapter; setData copies elements into it, so later changes to the caller's list
     * do not show up here.
     */
    protected ArrayList<String> mData = new ArrayList<>();
    protected LayoutInflater mLayoutInflater;

    public ListAdapter(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<String> data) {
        mData.clear();
        // data must not be null: addAll would throw after the old rows had already been cleared.
        mData.addAll(data);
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
        // The position doubles as the id, so ids do not stay attached to an item across setData
        // calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.filter_list_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.item_text);
        tv.setText(mData.get(position));
        // A rebound row loses the highlight BaseListView gave it on a tap.
        tv.setTextColor(convertView.getResources().getColor(R.color.color_three));
        // The divider colour is reset as well as the text colour so a recycled row shows its
        // default look.
        convertView.findViewById(R.id.item_line).setBackgroundColor(convertView.getResources().getColor(R.color.color_one));
        return convertView;
    }
}
