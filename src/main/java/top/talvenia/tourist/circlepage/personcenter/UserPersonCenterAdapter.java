package top.talvenia.tourist.circlepage.personcenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.model.api.response.CirclePageResponse.CircleInfoResponse;

/**
 * 个人游圈列表，每行一个UserPersonCenterListItem
 */
public class UserPersonCenterAdapter extends BaseAdapter {

    private Activity mActivity;

    private List<CircleInfoResponse.TripsInfo> mData = new ArrayList<>();

    public UserPersonCenterAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * 刷新：替换全部数据
     */
    public void setData(List<CircleInfoResponse.TripsInfo> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 翻页：追加到末尾
     */
    public void addMore(List<CircleInfoResponse.TripsInfo> data) {
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = new UserPersonCenterListItem(mActivity);
        }
        ((UserPersonCenterListItem) view).setData(mData.get(i));
        return view;
    }
}
