/*
 * Renders one trip post as a list row and handles taps on it. Constructors inflate the layout and
 * bind click handlers through XView. setData then binds a TripsInfo, first resetting the
 * visibility, admin flag and praise tag that an earlier binding may have changed. Every click
 * handler reads mInfo, so setData must run before the row is tapped. A praise tap sends the
 * request and updates the count and heart at once, without waiting for the server.
 */
package top.talvenia.tourist.circlepage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.personcenter.GuidePersonCenterCircleActivity;
import top.talvenia.tourist.circlepage.personcenter.UserPersonCenterCircleActivity;
import top.talvenia.tourist.controller.activity.WebViewActivity;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.CirclePageParams.PraiseParam;
import top.talvenia.tourist.model.api.response.BaseResponse;
import top.talvenia.tourist.model.api.response.CirclePageResponse.CircleInfoResponse;
import top.talvenia.tourist.model.constants.MtaCustomKey;
import top.talvenia.tourist.utils.MtaUtils;
import top.talvenia.tourist.utils.TimeConvert;
import top.talvenia.tourist.utils.ToastUtil;
import top.talvenia.tourist.utils.image.ImageUtil;
import top.talvenia.tourist.widgets.CircleImage;
import top.talvenia.tourist.xview.BindClick;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.NoProguard;
import top.talvenia.tourist.xview.XView;

/**
 * XView.inflaterView reads this annotation in initView to know which layout to inflate into the
 * row.
 */
@Inflater(R.layout.circle_item_layout)
public class TravelCircleListViewItem extends LinearLayout implements NoProguard {
    @Find(R.id.image_container)
    private ItemPhotoShowView mImageContainer;
    @Find(R.id.name)
    private TextView mName;
    @Find(R.id.content)
    private TextView mContent;
    @Find(R.id.time)
    private TextView mTime;
    @Find(R.id.support_text)
    private TextView mSupportText;
    @Find(R.id.guider_name)
    private TextView mGuiderName;
    @Find(R.id.support_image)
    private ImageView mSupportImage;
    @Find(R.id.head_pic)
    private CircleImage mHeadPic;
    @Find(R.id.guider_head_pic)
    private CircleImage mGuiderHeadPic;
    @Find(R.id.item_type)
    private ImageView mType;
    @Find(R.id.star_view)
    private RatingBar mStarView;
    @Find(R.id.more_link)
    private TextView mLink;
    @Find(R.id.guider_info)
    private View mGuiderInfo;
    /**
     * Post bound by the last setData call; link, head, guide and praise taps all read it.
     */
    private CircleInfoResponse.TripsInfo mInfo;
    /**
     * True for ADMIN posts; it stops the poster's head picture from opening a user center.
     */
    private boolean mIsAdmin;

    public TravelCircleListViewItem(Context context) {
        super(context);
        initView();
    }

    public TravelCircleListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TravelCircleListViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View root = XView.inflaterView(this, TravelCircleListViewItem.class);
        XView.bindClick(root, this, TravelCircleListViewItem.class);


    }

    @BindClick(R.id.more_link)
    private void moreLink(View v) {
        MtaUtils.trackCustomEvent(getContext(), MtaCustomKey.circle_tourist_detail.toString());
        // The link view is shown only when the post has a non-empty url (see setData), so this tap
        // always has a url to open.
        WebViewActivity.activityStart(getContext(), mInfo.getUrl());

    }

    @BindClick(R.id.head_pic)
    private void HeadClick(View v) {
        if (!mIsAdmin) {
            MtaUtils.trackCustomEvent(getContext(), MtaCustomKey.circle_tourist_detail.toString());
            // Needs a non-null user score, since floatValue is called on it directly.
            getContext().startActivity(UserPersonCenterCircleActivity.createIntent(getContext(), mInfo.getPhone(), mInfo.getName(), mInfo.getUser_head_pic(), mInfo.getUser_score().floatValue()));

        }
    }

    @BindClick(R.id.guider_head_pic)
    private void guidHeadClick(View v) {
        gotoGuideActivity();
    }

    @BindClick(R.id.guider_info)
    private void guideInfoClick(View v) {
        gotoGuideActivity();
    }

    private void gotoGuideActivity() {
        getContext().startActivity(GuidePersonCenterCircleActivity.createIntent(getContext(), mInfo.getGuidephone(),true));
    }

    @BindClick(R.id.support_image)
    private void supportClick(View v) {
        // Already praised posts only get a toast; no second request is sent.
        if (mInfo.isPraised()) {

            ToastUtil.showShortToast(getContext(), "您已点赞");
        } else {

            PraiseParam param = new PraiseParam();
            param.setPhone(CommonVar.getInstance().getUserId());
            param.setPlaceid(mInfo.getPlaceid());
            param.setOrderid(mInfo.getOrderid());
            param.setTourid(mInfo.getTourid());
            param.setTourphone(mInfo.getPhone());
            MtaUtils.trackCustomEvent(getContext(), MtaCustomKey.circle_like.toString());
            // The result is not awaited: success is only logged, failure is ignored, and the local
            // update below happens regardless.
            HttpRequest.getInstance().executorAsyncRequest(getContext(), Api.PRAISE_TRIP.url, param, new HttpCallBackIntercept<BaseResponse>(getContext(), BaseResponse.class) {
                @Override
                public void onSuccess(BaseResponse obj) {
                    Log.i("devlog", "success");
                }

                @Override
                public void onFail(Object obj) {

                }
            });
            // A null tag means this binding has not yet counted the praise locally. setData resets
            // it, so each bound post is incremented at most once.
            if (mSupportImage.getTag() == null) {
                mInfo.setPraisenum(mInfo.getPraisenum() + 1);
            }

            // Counts above 99 are capped for display. For example, 99 becomes 100 after the
            // increment and shows "99+".
            mSupportText.setText("" + (mInfo.getPraisenum() > 99 ? "99+" : mInfo.getPraisenum()));
            mSupportImage.setImageDrawable(getResources().getDrawable(R.drawable.heart_light));
            mSupportImage.setTag(true);   //标记本地已加过一次点赞数
            ToastUtil.showShortToast(getContext(), "点赞成功");
            // Marks the post praised so any later tap takes the toast branch above.
            mInfo.setPraised(true);
        }
    }

    public void setData(final CircleInfoResponse.TripsInfo info) {
        mInfo = info;
        mImageContainer.setImageData(info.getPiclist());
        mName.setText(info.getName());
        mContent.setText(info.getDescription());
        String type = info.getLevel();
        // Restores the defaults before the level check, because an earlier ADMIN or plain post may
        // have hidden these views.
        mType.setVisibility(VISIBLE);
        mGuiderInfo.setVisibility(VISIBLE);
        mIsAdmin = false;
        // PRIOR and ADMIN get a badge. Any other level hides the badge with INVISIBLE, which keeps
        // its space in the layout.
        if ("PRIOR".equals(type)) {
            mType.setImageDrawable(getResources().getDrawable(R.drawable.good_icon));
        } else if ("ADMIN".equals(type)) {
            mType.setImageDrawable(getResources().getDrawable(R.drawable.top_icon));
            mGuiderInfo.setVisibility(GONE);
            // Admin posts show a fixed name in place of the poster's name and hide the guide
            // block.
            mName.setText("管理员");
            mIsAdmin = true;
        } else {
            mType.setVisibility(INVISIBLE);
        }
        String time = TimeConvert.dateDepict(getContext(), info.getCreatetime());
        mTime.setText(time);
        // Shows the same capped count as supportClick, 99+ above 99.
        mSupportText.setText("" + (mInfo.getPraisenum() > 99 ? "99+" : mInfo.getPraisenum()));
        // Clears the local-increment marker so a praise tap on this newly bound post can raise the
        // count once.
        mSupportImage.setTag(null);
        if (info.isPraised()) {
            mSupportImage.setImageDrawable(getResources().getDrawable(R.drawable.heart_light));
        } else {

            mSupportImage.setImageDrawable(getResources().getDrawable(R.drawable.heart_dark));
        }

        mGuiderName.setText(info.getGuidename());
        // A missing score shows one star.
        mStarView.setRating(info.getScore() == null ? 1 : info.getScore().floatValue());
        Log.i("devlog", "mGuiderHeadPic" + mGuiderHeadPic);
        Log.i("devlog", "mHeadPic" + mHeadPic);
        // Admin rows get the app icon. The guide picture is not reset because the guide block is
        // hidden.
        if ("ADMIN".equals(type)) {
            mHeadPic.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
        } else {
            // Default pictures are set before ImageUtil.loadHeadImage is called, so a picture from
            // an earlier binding is not left behind.
            mGuiderHeadPic.setImageDrawable(getResources().getDrawable(R.drawable.default_user));
            mHeadPic.setImageDrawable(getResources().getDrawable(R.drawable.default_user));
            ImageUtil.loadHeadImage(info.getGuide_head_pic(), mGuiderHeadPic);
            ImageUtil.loadHeadImage(info.getUser_head_pic(), mHeadPic);
        }
        // The more-link appears only for a non-null, non-empty url, which is what moreLink passes
        // to WebViewActivity.
        if (!"".equals(mInfo.getUrl()) && mInfo.getUrl() != null) {
            mLink.setVisibility(VISIBLE);

        } else {
            mLink.setVisibility(GONE);
        }
    }
}
