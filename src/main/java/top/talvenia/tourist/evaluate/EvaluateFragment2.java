/*
 * Screen for rating a guide after an order. onCreateView injects the annotated views and click
 * handlers, then reads the order_id argument and loads the stored PayOrderInfo. It then fires two
 * requests: one fills the guide header, the other fills a grid with selectable comment tags. Tags
 * report selection through add, remove and canAdd, which keep commentIdList at no more than three
 * ids. submitClick sends the star rating with the chosen tag ids, and a successful reply closes
 * the activity; a share-coupon dialog appears on the first resume only.
 */
package top.talvenia.tourist.evaluate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.personcenter.GuidePersonCenterCircleActivity;
import top.talvenia.tourist.controller.fragment.ShareCouponDialogFragment;
import top.talvenia.tourist.controller.fragment.base.BaseFragment;
import top.talvenia.tourist.guidetrip.AdjustGridView;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.GetCommentListParams;
import top.talvenia.tourist.model.api.params.GuideDetailParams;
import top.talvenia.tourist.model.api.params.SetGuideScoreParams;
import top.talvenia.tourist.model.api.response.GetCommentListResponse;
import top.talvenia.tourist.model.api.response.GuideDetailResponse;
import top.talvenia.tourist.model.api.response.GuideDetailResponseDataGuideInfo;
import top.talvenia.tourist.model.api.response.SetGuideScoreResponse;
import top.talvenia.tourist.model.constants.MtaCustomKey;
import top.talvenia.tourist.model.datebase.ormlite.BaseDaoObject;
import top.talvenia.tourist.model.datebase.tables.PayOrderInfo;
import top.talvenia.tourist.utils.DensityUtil;
import top.talvenia.tourist.utils.MtaUtils;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.ToastUtil;
import top.talvenia.tourist.utils.image.ImageUtil;
import top.talvenia.tourist.xview.BindClick;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.NoProguard;
import top.talvenia.tourist.xview.XView;

/**
 * The fragment is the AddOrRemove listener of every tag view it creates, so commentIdList is the
 * only record of which tags are selected.
 */
public class EvaluateFragment2 extends BaseFragment implements CommentItemView.AddOrRemove ,NoProguard {

    private static final String LOG_TAG = EvaluateFragment2.class.getSimpleName();

    @Find(R.id.guide_pic)
    private ImageView mGuideHeadPic;

    @Find(R.id.guide_name)
    private TextView mGuideName;

    @Find(R.id.desc_text)
    private TextView mDescText;

    @Find(R.id.guide_score)
    private RatingBar mScore;

    /**
     * The star control the user rates with; mScore above shows the guide's average instead.
     */
    @Find(R.id.rb_guide_score)
    private ItemStarView mGradeBar;

    @Find(R.id.tag_grid_view)
    private AdjustGridView mCommentGrid;

    private BaseDaoObject mPayOrderInfoDao = null;

    /**
     * Loaded from the local database by order id. When the order is not stored it is null, the
     * call and profile actions only show a toast, and the header request is skipped.
     */
    private PayOrderInfo mPayOrderInfo = null;

    private String mOrderId; // 订单号


    /**
     * Read from SettingUtil and sent as the phone of the person giving the score.
     */
    private String mUserId; // 登录用户


    // 设置的评论标签id
    private List<Integer> commentIdList = new ArrayList<>();



    ShareCouponDialogFragment mShareCouponDialogFragment;
    /**
     * True until the share dialog has been shown once; after that, resumes dismiss it instead.
     */
    private boolean isShowDialog = true;


    @BindClick(R.id.tel_img)
    private void tel(View v){
        // Both the call action and the profile action depend on the guide phone stored with the
        // order.
        if (mPayOrderInfo != null && mPayOrderInfo.getGuidePhone() != null) {
            startPhone(mPayOrderInfo.getGuidePhone());
        } else {
            ToastUtil.showShortToast(getActivity(), "抱歉，获取导游电话失败");
        }
    }

    @BindClick(R.id.header_layout)
    private void guideInfo(View v){
        if (mPayOrderInfo == null || mPayOrderInfo.getGuidePhone() == null || "".equals(mPayOrderInfo.getGuidePhone())) {
            ToastUtil.showShortToast(getActivity(), "导游信息获取失败");
        } else {
            getActivity().startActivity(GuidePersonCenterCircleActivity.createIntent(getActivity(), mPayOrderInfo.getGuidePhone(), false));
        }
    }

    private void startPhone(String phone) {
        Intent intent = new Intent();
        // ACTION_CALL places the call directly instead of opening the dialer, which Android
        // permits only with the CALL_PHONE permission.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        getActivity().startActivity(intent);
    }

    @BindClick(R.id.submit_btn)
    private void submitClick(View v) {
        // The star value is rounded to an int, so 2.5 becomes 3. Anything below 0.5 rounds to 0
        // and is rejected.
        int rating = Math.round(mGradeBar.getRating());
        if (rating <= 0) {
            ToastUtil.showShortToast(getActivity(), "请先给导游打星评价");
            return;
        }

        SetGuideScoreParams params = new SetGuideScoreParams();
        params.setScore(rating);
        params.setOrderid(mOrderId);
        params.setPhone(mUserId);
        // The list object itself is passed, holding up to three tag ids; an empty list is allowed.
        params.setCommentidlist(commentIdList);
        // The tag event is tracked only when at least one tag was chosen.
        if (commentIdList != null && commentIdList.size() > 0) {
            MtaUtils.trackCustomEvent(getActivity(), MtaCustomKey.evaluate_comment.toString());
        }
        HttpRequest.getInstance().executorAsyncRequest(getActivity(), Api.SET_GUIDE_SCORE.url, params, new
                HttpCallBackIntercept<SetGuideScoreResponse>(getActivity(), SetGuideScoreResponse.class) {
                    @Override
                    public void onSuccess(SetGuideScoreResponse obj) {
                        onSetGuideScoreCallBack(obj);
                    }

                    @Override
                    public void onFail(Object obj) {
                        onFailLog(getActivity(), obj);
                    }
                });
    }

    public void onSetGuideScoreCallBack(SetGuideScoreResponse response) {
        if (response != null) {
            if (response.getCode() == 0) {
                MtaUtils.trackCustomEvent(getActivity(), MtaCustomKey.evaluate_submit.toString());
                ToastUtil.showShortToast(getActivity(), "评论成功！");
                // A successful submit finishes the hosting activity, closing this screen.
                getActivity().finish();
            } else {
                ToastUtil.showShortToast(getActivity(), "出错啦:" + response.getMsg());
            }
        } else {
            // A null reply is reported as a request failure.
            ToastUtil.showHttpReqFailToast(getActivity(), LOG_TAG);
        }
    }


    public static EvaluateFragment2 newInstance(Bundle bundle){
        EvaluateFragment2 evaluateFragment2 = new EvaluateFragment2();
        // A null bundle leaves the arguments unset, so initData shows the missing order message.
        if (bundle != null) {
            evaluateFragment2.setArguments(bundle);
        }

        return evaluateFragment2;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_evalutate2, container, false);
        // Views are injected before initData because its request callbacks write into the injected
        // fields.
        initView(v);
        initData();
        return v;
    }

    private void initData() {
        // Without an order id nothing is loaded: no header, no tag list, and mOrderId stays null.
        if (getArguments() == null || getArguments().get("order_id") == null) {
            ToastUtil.showLongToast(getActivity(), "获取订单号失败!");
            return;
        }

        mOrderId = (String) getArguments().get("order_id");
        mUserId = SettingUtil.getUserId(getActivity());

        mPayOrderInfoDao = new BaseDaoObject(getActivity(), PayOrderInfo.class);
        mPayOrderInfo = (PayOrderInfo) mPayOrderInfoDao.query(mOrderId);
        if (mPayOrderInfo != null) {
            fillOtherData();
        }

        // Tags are requested whether or not the order was found locally.
        showCommentList();

    }

    /**
     * 根据PayOrderInfo中存的信息，其他的字段通过服务器获取
     */
    private void fillOtherData() {
        GuideDetailParams params = new GuideDetailParams();
        // The user id here comes from CommonVar, while submitClick takes it from SettingUtil.
        params.setPhone(CommonVar.getInstance().getUserId());
        params.setGuidephone(mPayOrderInfo.getGuidePhone());

        HttpRequest.getInstance().executorAsyncRequest(getActivity(), Api.GET_GUIDE_DETAIL.url, params, new HttpCallBackIntercept<GuideDetailResponse>(getActivity(), GuideDetailResponse.class) {
            @Override
            public void onSuccess(GuideDetailResponse obj) {
                // If any level of the reply is missing, the header keeps its inflated defaults.
                if (obj == null || obj.getData() == null || obj.getData().getGuide() == null) {
                    return;
                }

                //初始化HeadView
                GuideDetailResponseDataGuideInfo info = obj.getData().getGuide();
                mGuideName.setText(info.getName());
                setDesc(info.getGuide_year(), info.getGuidetype());
                setRating(info);
                ImageUtil.loadHeadImage(info.getGuide_head_pic(), mGuideHeadPic);
            }

            @Override
            public void onFail(Object obj) {

            }
        });
    }

    private void setDesc(String time, int type) {
        // Unknown type values fall back to the first label, the same as type 1.
        String guideType = "全民导游";
        if (type == 1) {
            guideType = "全民导游";
        } else if (type == 2) {
            guideType = "专业导游";
        } else if (type == 3) {
            guideType = "商务导游";
        }

        mDescText.setText(guideType + ",从业时间" + time);
    }

    private void setRating(GuideDetailResponseDataGuideInfo info) {
        // The average is scoresum divided by scorenum in float arithmetic, so 9 over 2 gives 4.5.
        // A scorenum of 0 gives NaN or infinity rather than an exception.
        float rate = info.getScoresum() / (float) info.getScorenum();
        mScore.setRating(rate);
    }

    private void showCommentList() {
        GetCommentListParams params = new GetCommentListParams();
        params.setPhone(CommonVar.getInstance().getUserId());

        HttpRequest.getInstance().executorAsyncRequest(getActivity(), Api.GET_COMMENT_LIST.url, params, new HttpCallBackIntercept<GetCommentListResponse>(getActivity(), GetCommentListResponse.class) {
            @Override
            public void onSuccess(GetCommentListResponse obj) {
                if (obj == null || obj.getData() == null) {
                    return;
                }

                List<GetCommentListResponse.Comment> list = obj.getData().getModels();
                if (list != null) {
                    fillGridView(list);
                }
            }

            @Override
            public void onFail(Object obj) {
                onFailLog(getActivity(), obj);
            }
        });
    }

    private void fillGridView(List<GetCommentListResponse.Comment> list) {
        // One CommentItemView is added to the grid per tag, in reply order.
        for (int i = 0; i < list.size(); i++) {
            CommentItemView itemView = new CommentItemView(getActivity());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);
            // A padding of 3 dp is converted to pixels for the current screen density.
            int padding = DensityUtil.dip2px(getActivity(), 3.0f);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setTextColor(getResources().getColor(R.color.color_two));
            itemView.setText(list.get(i).getComment());
            itemView.setTag(Integer.valueOf(list.get(i).getCommentid()));
            // The fragment records selections from this view in commentIdList.
            itemView.setSelectedListener(this);
            mCommentGrid.addView(itemView);
        }
        // Layout is requested once, after all children are added, so the grid can size itself to
        // them.
        mCommentGrid.requestLayout();
    }

    @Override
    public void add(int commentId) {
        // Ids are appended without a duplicate check, so each selection must be paired with
        // exactly one remove.
        commentIdList.add(commentId);
    }

    @Override
    public void remove(int commentId) {
        // The cast selects remove(Object), which drops the first matching id. Without it,
        // remove(int) would treat the id as an index.
        commentIdList.remove((Integer) commentId);
    }

    @Override
    public boolean canAdd() {
        // True while fewer than three ids are held. Sizes 0, 1 and 2 each allow one more, so at
        // most three tags can be chosen.
        return commentIdList.size() > 2 ? false : true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: the first shows the share dialog, and later ones dismiss it.
        startShareDialog();
    }


    private void startShareDialog() {
        if (isShowDialog) {
            mShareCouponDialogFragment = new ShareCouponDialogFragment();
            Bundle bundle = new Bundle();
            // Arguments are set only when an order id is known; otherwise the dialog receives
            // none.
            if (mOrderId != null) {
                bundle.putString("order_id", mOrderId);
                mShareCouponDialogFragment.setArguments(bundle);
            }
            mShareCouponDialogFragment.show(getFragmentManager(),"");
            // Cleared so the dialog is created only once per fragment instance.
            isShowDialog = false;
        } else{
            if (mShareCouponDialogFragment != null) {
                mShareCouponDialogFragment.dismiss();
                mShareCouponDialogFragment = null;
            }
        }
    }




    private void initView( View v) {
        // Fills the @Find fields and wires the @BindClick methods, both looked up on
        // EvaluateFragment2.
        XView.injectView(v, this, EvaluateFragment2.class);
        XView.bindClick(v, this, EvaluateFragment2.class);
    }
}
