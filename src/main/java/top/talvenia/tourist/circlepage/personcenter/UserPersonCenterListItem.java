/*
 * Renders one trip as a list row: a relative creation time, the description text and a photo grid,
 * with the cost-time view always hidden. Each constructor runs init, which inflates the layout
 * through XView; setData then fills the row from a TripsInfo and only overwrites text and images,
 * so it can be called repeatedly.
 */
package top.talvenia.tourist.circlepage.personcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.ItemPhotoShowView;
import top.talvenia.tourist.model.api.response.CirclePageResponse.CircleInfoResponse;
import top.talvenia.tourist.utils.TimeConvert;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.XView;

@Inflater(R.layout.person_center_list_item)
public class UserPersonCenterListItem extends LinearLayout {

    @Find(R.id.time_line)
    private TextView mTimeLine;
    @Find(R.id.image_container)
    private ItemPhotoShowView mPicView;
    @Find(R.id.item_content)
    private TextView mContent;
    @Find(R.id.cost_time_view)
    private View mCostTime;

    public UserPersonCenterListItem(Context context) {
        super(context);
        init();
    }

    public UserPersonCenterListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserPersonCenterListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The annotated view fields are assigned nowhere else in this class, so the line below and
     * setData rely on XView.inflaterView having filled them.
     */
    private void init() {
        XView.inflaterView(this, UserPersonCenterListItem.class);
        mCostTime.setVisibility(View.GONE);
    }

    public void setData(CircleInfoResponse.TripsInfo info) {
        String time = TimeConvert.dateDepict(getContext(), info.getCreatetime());
        mTimeLine.setText(time);

        mContent.setText(info.getDescription());

        mPicView.setImageData(info.getPiclist());
    }
}
