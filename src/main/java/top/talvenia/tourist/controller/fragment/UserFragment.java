/*
 * Builds the user tab: entry rows that open other screens, a red dot that flags new messages, and
 * a header with the user's name, rating and avatar. onCreateView binds the views, then sets the
 * user id, context and two database accessors. Each onResume sends two async requests. The first
 * sends the newest stored message time and shows or hides the red dot from the reply. The second
 * fetches the profile, shows it, stores it through the DAO and keeps it in mPersonInfo, which the
 * "my post" row needs before it can open.
 */
package top.talvenia.tourist.controller.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.personcenter.UserPersonCenterCircleActivity;
import top.talvenia.tourist.controller.activity.HelpActivity;
import top.talvenia.tourist.controller.activity.MessageCenterActivity;
import top.talvenia.tourist.controller.activity.MyCouponListActivity;
import top.talvenia.tourist.controller.activity.MyHistoryOrderActivity;
import top.talvenia.tourist.controller.activity.SettingsActivity;
import top.talvenia.tourist.controller.activity.SettingsExtraActivity;
import top.talvenia.tourist.controller.activity.WebViewActivity;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.DataParser;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.CheckNewMessageParams;
import top.talvenia.tourist.model.api.params.GetPersonalInfoParams;
import top.talvenia.tourist.model.api.response.CheckNewMessageResponse;
import top.talvenia.tourist.model.api.response.GetPersonalInfoResponse;
import top.talvenia.tourist.model.datebase.ormlite.BaseDaoObject;
import top.talvenia.tourist.model.datebase.tables.MessageCenterInfo;
import top.talvenia.tourist.model.datebase.tables.PersonalInfo;
import top.talvenia.tourist.utils.ToastUtil;
import top.talvenia.tourist.utils.image.ImageUtil;

/**
 * A simple {@link Fragment} subclass.
 *
 * INFO 用户界面
 */
public class UserFragment extends Fragment implements View.OnClickListener {

    private static final String LOG_TAG = UserFragment.class.getSimpleName();
    /**
     * Used as the "since" time when no message is stored, so the server is asked about every
     * message from the start of the Unix epoch.
     */
    private static final String DEFAULT_DATE_TIME = "1970-01-01 00:00:00";

    // 我的历史
    private LinearLayout mLlMyHistory;
    /**
     * Row that opens the user's own post page; it works only once mPersonInfo is set.
     */
    private LinearLayout mLlMyPost;
    // 我的优惠券
    private LinearLayout mLlMyCoupon;
    // 消息中心
    private LinearLayout mLlMessageCenter;
    // 设置
    private LinearLayout mLlSettings;
    // 我的资料
    private LinearLayout mLlMyInfo;
    // 导游招募
    private LinearLayout mLlGuideRecruit;
    // 帮助
    private LinearLayout mLlHelp;

    /**
     * Red dot container, shown or hidden by the checkNewMessage reply and hidden as soon as the
     * message center row is tapped.
     */
    private LinearLayout mLlRedPoint;
    private ImageView mIvUserAvater;
    private TextView mTvUserName;
    private RatingBar mRbUserScore;


    /**
     * The hosting activity, kept for building the two DAOs.
     */
    private Context mContext;
    private String mUserId;
    private BaseDaoObject mMessageCenterDao;
    private BaseDaoObject mPersonalInfoDao;
    /**
     * Last profile received from the server; it stays null until the first successful fetch,
     * because nothing here loads it from the database.
     */
    private PersonalInfo mPersonInfo;

    public static UserFragment newInstance() {
        UserFragment fragment = new UserFragment();
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment when state is
     * restored.
     */
    public UserFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_user_tab, container, false);

        initView(v);
        // Sets mUserId and the DAOs, which checkNewMessage, getSince and getPersonalInfoFromServer
        // read; onResume runs after onCreateView, so they are ready by then.
        initData();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests run every time the tab comes back to the front, so the dot and the header
        // refresh each time the screen is shown.
        checkNewMessage();
        getPersonalInfoFromServer();
    }

    protected void initView(View v) {
        mLlMyHistory = (LinearLayout) v.findViewById(R.id.ll_my_history);
        mLlMyHistory.setOnClickListener(this);
        mLlMyPost = (LinearLayout) v.findViewById(R.id.ll_my_post);
        mLlMyPost.setOnClickListener(this);
        mLlMyCoupon = (LinearLayout) v.findViewById(R.id.ll_my_coupon);
        mLlMyCoupon.setOnClickListener(this);
        mLlMessageCenter = (LinearLayout) v.findViewById(R.id.ll_message_center);
        mLlMessageCenter.setOnClickListener(this);
        mLlSettings = (LinearLayout) v.findViewById(R.id.ll_settings);
        mLlSettings.setOnClickListener(this);
        mLlMyInfo = (LinearLayout) v.findViewById(R.id.ll_my_info);
        mLlMyInfo.setOnClickListener(this);
        mLlGuideRecruit = (LinearLayout) v.findViewById(R.id.ll_guide_recruit);
        mLlGuideRecruit.setOnClickListener(this);
        mLlHelp = (LinearLayout) v.findViewById(R.id.ll_help);
        mLlHelp.setOnClickListener(this);
        mLlRedPoint = (LinearLayout) v.findViewById(R.id.ll_red_point);

        mIvUserAvater = (ImageView) v.findViewById(R.id.iv_user_avater);
        mTvUserName = (TextView) v.findViewById(R.id.tv_user_name);
        mRbUserScore = (RatingBar) v.findViewById(R.id.rb_user_score);
    }

    protected void initData() {
        mUserId = CommonVar.getInstance().getUserId();
        mContext = getActivity();
        mMessageCenterDao = new BaseDaoObject(mContext, MessageCenterInfo.class);
        mPersonalInfoDao = new BaseDaoObject(mContext, PersonalInfo.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_my_info:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.ll_my_history:
                startActivity(new Intent(getActivity(), MyHistoryOrderActivity.class));
                break;
            case R.id.ll_my_post:
                // mPersonInfo is set only in updateView after a code 0 profile reply, so tapping
                // before then shows a toast and opens nothing.
                if (mPersonInfo == null) {
                    ToastUtil.showShortToast(getActivity(), "个人信息为空");
                    return;
                }
                startActivity(UserPersonCenterCircleActivity.createIntent(getActivity(),
                        CommonVar.getInstance().getUserId(),  mPersonInfo.getName(),
                        mPersonInfo.getUserAvater(), mPersonInfo.getScore()));
                break;
            case R.id.ll_my_coupon:
                startActivity(new Intent(getActivity(), MyCouponListActivity.class));
                break;
            case R.id.ll_message_center:
                // The dot is hidden at once on entering the message center, and the next onResume
                // asks the server again.
                hideRedPoint();
                startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                break;
            case R.id.ll_guide_recruit:
                // Opens the guide recruitment page in the in-app web view under the given title.
                WebViewActivity.activityStart(getActivity(), "http://www.guide-portal.example/register/h5/step1.cgi", "导游招募");
                break;
            case R.id.ll_help:
                HelpActivity.activityStart(getActivity());
                break;
            case R.id.ll_settings:
                startActivity(new Intent(getActivity(), SettingsExtraActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 检查是否有新消息
     */
    private void checkNewMessage() {
        CheckNewMessageParams params = new CheckNewMessageParams();

        params.setPhone(mUserId);
        params.setMsgtype("USER");
        // The server compares against the newest locally stored message time, so only messages
        // after it count as new.
        params.setDatetime(getSince());
        // This request goes through the AES variant of the executor, and the reply is parsed into
        // CheckNewMessageResponse.
        HttpRequest.getInstance().executorAsyncRequestWithAes(getActivity(), Api.AES_TEST.url, params,
                new HttpCallBackIntercept<CheckNewMessageResponse>(getActivity(), CheckNewMessageResponse.class) {
                    @Override
                    public void onSuccess(CheckNewMessageResponse obj) {
                        // A null response or one without data is handled by onFail, which
                        // hides the red point.
                        if (obj != null && obj.getData() != null) {
                            if (obj.getData().isNewmsg()) {
                                showRedPoint();
                            } else {
                                hideRedPoint();
                            }
                        } else {
                            onFail(obj);
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        hideRedPoint();
                    }
                });
    }

    /**
     * 获取上次的消息时间
     * @return
     */
    public String getSince() {
        if (mMessageCenterDao != null) {
            // Asks the DAO for the message row with the maximum value in the time column.
            MessageCenterInfo messageCenterInfo = (MessageCenterInfo)mMessageCenterDao.queryMax("time");
            if (messageCenterInfo != null) {
                return messageCenterInfo.getTime();
            }
        }
        // Reached when the DAO is null or no message row exists.
        return DEFAULT_DATE_TIME;
    }

    /**
     * 隐藏消息提示
     */
    private void hideRedPoint() {
        // The null check lets the network callback or onClick run safely even if initView has not
        // bound the dot yet.
        if (mLlRedPoint != null)
            mLlRedPoint.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示消息提示
     */
    private void showRedPoint() {
        if (mLlRedPoint != null)
            mLlRedPoint.setVisibility(View.VISIBLE);
    }

    private void getPersonalInfoFromServer() {
        GetPersonalInfoParams params = new GetPersonalInfoParams();
        params.setPhone(mUserId);

        HttpRequest.getInstance().executorAsyncRequest(getActivity(), Api.GET_PERSON_INFO.url, params,
                new HttpCallBackIntercept<GetPersonalInfoResponse>(getActivity(), GetPersonalInfoResponse.class) {

                    @Override
                    public void onSuccess(GetPersonalInfoResponse obj) {
                        if (obj != null) {
                            // Code 0 means success; any other code, a null reply or missing user
                            // data falls through to onFail.
                            switch (obj.getCode()) {
                                case 0:
                                    if (obj.getData() != null && obj.getData().getUser() != null) {
                                        PersonalInfo info = new PersonalInfo();
                                        DataParser.parsePersonalInfo(obj.getData().getUser(), info);
                                        // The view is updated before the record is stored, so the
                                        // header refreshes even when the DAO is null.
                                        updateView(info);
                                        if (mPersonalInfoDao != null) {
                                            mPersonalInfoDao.add(info);
                                        }
                                    } else {
                                        onFail(obj);
                                    }

                                    break;
                                default:
                                    onFail(obj);
                                    break;
                            }
                        } else {
                            onFail(obj);
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        // Failures are only logged; the header and mPersonInfo keep whatever they
                        // held before.
                        onFailLog(UserFragment.this.getActivity(), obj);
                    }
                });
    }

    private void updateView(PersonalInfo info) {
        if (info != null) {
            mPersonInfo = info;
            // A null or empty name keeps the current text, and a score of 0 or less keeps the
            // current rating; for example, a score of 0.0 leaves the bar unchanged, while 3.5 sets
            // it to 3.5. A load of the avatar is attempted every time.
            if (info.getName() != null && !"".equals(info.getName())) {
                mTvUserName.setText(info.getName());
            }
            if (info.getScore() > 0.0f) {
                mRbUserScore.setRating(info.getScore());
            }
            ImageUtil.loadImage(info.getUserAvater(), mIvUserAvater, null);
        }
    }

    private void aesTest() {
        checkNewMessage();
    }
}
