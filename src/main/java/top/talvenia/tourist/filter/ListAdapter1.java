/*
 * Backs a single-choice list of FilterResponseData.Value entries, showing each entry's name and
 * marking at most one row as checked. setData replaces the rows and setCheckIndex moves the mark,
 * and both redraw through notifyDataSetChanged. getView compares each position with the stored
 * index to decide how that row looks.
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
import top.talvenia.tourist.filter.data.FilterResponseData;

public class ListAdapter1 extends BaseAdapter {
    protected ArrayList<FilterResponseData.Value> mData = new ArrayList<>();
    protected LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Position of the checked row; -1 matches no position, so no row is marked until setCheckIndex
     * is called.
     */
    private int mCheckIndex = -1;
    
    public ListAdapter1(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * show until setData is called again.
     */
    public void setData(List<FilterResponseData.Value> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }
    
    public void setCheckIndex(int index) {
        this.mCheckIndex = index;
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
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.filter_list_item1, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.item_text);
        tv.setText(mData.get(position).getName());
        
        View v = convertView.findViewById(R.id.select_icon);
        // Both branches set visibility and colour because a recycled convertView still carries the
        // state of the row it showed before; e.g. with mCheckIndex 2, a view reused from row 2 for
        // row 5 gets its icon hidden again.
        if (position == mCheckIndex) {
            v.setVisibility(View.VISIBLE);
            tv.setTextColor(mContext.getResources().getColor(R.color.color_six));
        } else {
            v.setVisibility(View.GONE);
            tv.setTextColor(mContext.getResources().getColor(R.color.color_three));
        }
        return convertView;
    }
    
    
}
