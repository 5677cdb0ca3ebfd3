/*
 * Hosts the guide trip list: a RelativeLayout that inflates its layout through XView, places a
 * GuideHeadView as the list header and feeds trip details to a GuideInfoAdapter. The list height
 * can be set directly from a drag position or animated between two heights. Direct changes are
 * accepted only inside DragGuideTripView.START and END. An animation that reaches START or below
 * also hides the header tip.
 */
package top.talvenia.tourist.guidetrip;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.model.api.response.TripDetailData;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.XView;

@Inflater(R.layout.guide_trip_layout)
public class GuideTripView extends RelativeLayout {

    /**
     * Accumulates every list passed to setData; the adapter is handed this same list, so rows from
     * earlier calls stay.
     */
    private List<TripDetailData> mData = new ArrayList<TripDetailData>();
    @Find(R.id.guide_info_list)
    private ListView mInfoList;

    private String mPhone;
    private GuideInfoAdapter mGuideInfoAdapter;
    private GuideHeadView mHeadView;

    public GuideTripView(Context context) {
        super(context);
        init();
    }

    public GuideTripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideTripView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        XView.inflaterView(this, GuideTripView.class);
        mHeadView = new GuideHeadView(getContext());
        mInfoList.addHeaderView(mHeadView);
        mGuideInfoAdapter = new GuideInfoAdapter(getContext());
        mInfoList.setAdapter(mGuideInfoAdapter);
    }

    /**
     * Appends rather than replaces. mPhone is only stored here and is not read by the code shown.
     */
    public void setData(List<TripDetailData> data, String phone) {
        mData.addAll(data);
        mGuideInfoAdapter.setData(mData);
        mPhone = phone;
    }

    public void setTipVisible(int flag) {
        mHeadView.setTipVisible(flag);
    }

    /**
     * New height is the current list height plus this view's Y minus d, e.g. getY 500, d 450,
     * height 300 gives 350, passed through the bounds check in setListHeight.
     */
    public void setListViewHeight(float d) {
        int listHeight = mInfoList.getHeight();
        float delta = this.getY() - d;
        setListHeight(((int) (delta)) + listHeight);
    }

    public void setListHeight(int height){
        // Heights outside START..END are ignored, not clamped, so the list keeps its previous
        // height.
        if (height <= DragGuideTripView.END && height >= DragGuideTripView.START) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mInfoList.getLayoutParams();
            if(lp!=null){
                lp.height = height;
            }
            mInfoList.setLayoutParams(lp);

        }
    }

    /**
     * Animates over 200 ms without the START/END bounds check; each frame writes the height into
     * the existing layout params and requests a layout.
     */
    public void startListAnimation(int start, int end) {
        ValueAnimator va = ValueAnimator.ofInt(start, end);
        va.setDuration(200);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                mInfoList.getLayoutParams().height = value.intValue();
                mInfoList.requestLayout();
                if (value <= DragGuideTripView.START) {
                    mHeadView.setTipVisible(View.GONE);
                }
            }
        });
        va.start();
    }
}
