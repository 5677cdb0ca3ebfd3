/*
 * Supplies the rows of the personal circle list: it keeps the parent adapter's data and only swaps
 * the row view for a UserPersonCenterListItem, filled from the item at each position.
 */
package top.talvenia.tourist.circlepage.personcenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import top.talvenia.tourist.circlepage.TravelCircleListViewAdapter;
import top.talvenia.tourist.model.api.response.CirclePageResponse.CircleInfoResponse;

/**
 * 个人游圈列表：数据和旅游圈列表一样，每行是一个UserPersonCenterListItem
 */
public class UserPersonCenterAdapter extends TravelCircleListViewAdapter {

    private Activity mActivity;

    public UserPersonCenterAdapter(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is; the cast below relies on every convertView having
        // been created here.
        if (view == null) {
            view = new UserPersonCenterListItem(mActivity);
        }
        ((UserPersonCenterListItem) view).setData((CircleInfoResponse.TripsInfo) getItem(i));
        return view;
    }
}
