/*
 * Screen listing one guide's posts under two header views, with a floating button that opens chat
 * with that guide. onCreate reads the guide phone and appointment flag from the intent built by
 * createIntent, then sets up the title bar, chat button, list and header in that order. The list
 * pages ten posts at a time: refresh reloads from offset 0 and replaces the adapter data, addMore
 * appends the next page, and both turn pull-up off once the adapter holds the reported total. The
 * header request fills the title, both headers and the chat user, and drives the loading view
 * through loading, empty and error.
 */
package top.talvenia.tourist.circlepage.personcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralratix.testtalk.ToastUtil;
import com.ralratix.testtalk.chat.ChatActivity;
import com.ralratix.testtalk.chat.bean.IMUserInfo;

import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.guidetrip.GuideHeadView;
import top.talvenia.tourist.guidetrip.GuideHeadView2;
import top.talvenia.tourist.guidetrip.GuideInfoAdapter;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.GuideDetailParams;
import top.talvenia.tourist.model.api.params.GuidePostInfoParams;
import top.talvenia.tourist.model.api.response.GuideDetailResponse;
import top.talvenia.tourist.model.api.response.GuideDetailResponseDataGuideInfo;
import top.talvenia.tourist.model.api.response.GuidePostInfoResponse;
import top.talvenia.tourist.model.api.response.TripDetailData;
import top.talvenia.tourist.model.constants.MtaCustomKey;
import top.talvenia.tourist.pulltorefresh.PullToRefreshBase;
import top.talvenia.tourist.pulltorefresh.PullToRefreshListView;
import top.talvenia.tourist.utils.DensityUtil;
import top.talvenia.tourist.utils.MtaUtils;
import top.talvenia.tourist.widgets.AppTitleBar;
import top.talvenia.tourist.widgets.ErrorView;
import top.talvenia.tourist.widgets.LoadingAndEmptyView;

public class GuidePersonCenterCircleActivity extends Activity implements ErrorView.RetryClickListener {

    private PullToRefreshListView mListView;
    private GuideInfoAdapter mAdapter;
    private GuideHeadView mHeadView;
    private GuideHeadView2 mHeadView2;

    /**
     * 导游手机号
     */
    private String mGuidePhone;

    private AppTitleBar mBar;

    /**
     * Whether the first header shows its call control; false when the intent omits the extra.
     */
    private boolean mNeedAppointment;
    private LoadingAndEmptyView mLoading;
    /**
     * Null until the guide detail request succeeds, so until then the chat button shows a toast
     * instead of opening chat.
     */
    private IMUserInfo mImUseInfo;


    /**
     * Start of the last requested page, moving in steps of ten; total is the post count the server
     * last reported.
     */
    private int offset = 0;
    private int total = 0;

    /**
     * The extra keys here must match the ones read in onCreate.
     */
    public static Intent createIntent(Context context, String guidePhone, boolean needAppointment) {
        Intent intent = new Intent(context, GuidePersonCenterCircleActivity.class);
        intent.putExtra("guidePhone", guidePhone);
        intent.putExtra("appointment", needAppointment);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGuidePhone = getIntent().getStringExtra("guidePhone");
        mNeedAppointment = getIntent().getBooleanExtra("appointment", false);
        setContentView(R.layout.guide_person_circle_layout);

        mListView = (PullToRefreshListView) findViewById(R.id.guide_person_center_list);
        mLoading = (LoadingAndEmptyView) findViewById(R.id.loading_empty_view);
        mLoading.setReteryListener(this);

        MtaUtils.trackCustomEvent(this, MtaCustomKey.circle_guide_detail.toString());

        initBar();
        initFab();
        // initListView must run before initHead, because initHead calls mHeadView, which
        // initListView creates.
        initListView();
        initHead();
    }

    private void initBar() {
        mBar = (AppTitleBar) findViewById(R.id.title_bar);
        mBar.setBarClickListener(new AppTitleBar.TitleBarClick() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    private void initFab() {
        //咨询
        findViewById(R.id.fab_tourist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImUseInfo != null) {
                    ChatActivity.activityStart(GuidePersonCenterCircleActivity.this, mImUseInfo.getImId());
                } else {
                    ToastUtil.showShortToast(GuidePersonCenterCircleActivity.this, "导游信息获取中，请稍后重试");
                }
            }
        });
    }

    private void setImUserInfo(GuideDetailResponseDataGuideInfo info) {
        // Built from the detail response; the chat button then opens chat with the IM id this
        // object gives.
        mImUseInfo = new IMUserInfo(info.getGuide_head_pic(), info.getName(), info.getPhone(), 1);
    }

    private void initListView() {
        mHeadView = new GuideHeadView(this);
        mListView.getRefreshableView().addHeaderView(mHeadView);

        mHeadView2 = new GuideHeadView2(this);
        mListView.getRefreshableView().addHeaderView(mHeadView2);

        mAdapter = new GuideInfoAdapter(this);
        mListView.setAdapter(mAdapter);
        // BOTH enables pull-down to refresh and pull-up to load more; the response handlers narrow
        // it to PULL_FROM_START once everything is loaded.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setRefreshing();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Pull-down restarts from the first page, while pull-up asks for the next one.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.i("lvbin", "onPullDownToRefresh");
                refresh();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.i("lvbin", "onPullUpToRefresh");
                addMore();
            }
        });

        // Loads the first page right away, once the adapter and refresh listener are in place.
        refresh();
    }

    private void refresh() {
        GuidePostInfoParams params = new GuidePostInfoParams();
        // a refresh always reloads from the first page
        offset = 0;
        params.setStart(offset);
        params.setLength(10);
        params.setGuidephone(mGuidePhone);

        HttpRequest.getInstance().executorAsyncRequest(GuidePersonCenterCircleActivity.this, Api.GET_GUIDE_POST_INFO.url,
                params, new HttpCallBackIntercept<GuidePostInfoResponse>(this, GuidePostInfoResponse.class) {
                    @Override
                    public void onSuccess(GuidePostInfoResponse obj) {
                        mListView.onRefreshComplete();

                        if (obj != null && obj.getData() != null) {
                            List<TripDetailData> list = obj.getData().getTrips();
                            // An empty page leaves the adapter's current data in place instead of
                            // clearing it.
                            if ( (list != null && list.size() > 0) ) {
                                removeFootTip();

                                mAdapter.setData(list);
                            }

                            total = obj.getData().getTotal();
                            // Once the adapter holds every post, pull-up is turned off; for
                            // example, a total of 7 with 7 rows gives PULL_FROM_START, while 10
                            // rows of 23 keeps BOTH.
                            if (mAdapter.getCount() == total) {
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }

                        // The footer tip shows only when no posts are listed, whether none came in
                        // this response or none were there before.
                        if (mAdapter.getCount() == 0) {
                            addFootTip();
                        } else {
                            removeFootTip();
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        mListView.onRefreshComplete();
                        // A failed refresh keeps any rows already shown and adds the tip only when
                        // there are none.
                        if (mAdapter.getCount() == 0) {
                            addFootTip();
                        }
                    }
                });
    }

    private TextView mFootTip;
    private void addFootTip() {
        ListView listView = mListView.getRefreshableView();
        // Removing first stops the single reused TextView from being added twice when addFootTip
        // runs again.
        removeFootTip();
        // The tip view is built once and reused on later calls.
        if (mFootTip == null) {
            mFootTip = new TextView(this);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mFootTip.setLayoutParams(lp);
            mFootTip.setText("该导游很懒，还没有发过游圈");

            // The text sits 70dp down from the top of the footer, converted to pixels for the
            // device density.
            int padding = DensityUtil.dip2px(this, 70f);
            mFootTip.setPadding(0, padding, 0, 0);
            mFootTip.setGravity(Gravity.CENTER_HORIZONTAL);
            mFootTip.setTextColor(getResources().getColor(R.color.color_two));
            mFootTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        }

        listView.addFooterView(mFootTip);
    }

    private void removeFootTip() {
        if (mFootTip != null) {
            mListView.getRefreshableView().removeFooterView(mFootTip);
        }
    }

    public void addMore() {
        GuidePostInfoParams params = new GuidePostInfoParams();
        // offset is advanced before the request and is rolled back if the request fails, so a
        // retry after failure asks for the same page. For example, a failed load at 10 means
        // the next pull-up asks for 10 again.
        offset += 10;
        final int requestedStart = offset;
        params.setStart(offset);
        params.setLength(10);
        params.setGuidephone(mGuidePhone);

        HttpRequest.getInstance().executorAsyncRequest(GuidePersonCenterCircleActivity.this, Api.GET_GUIDE_POST_INFO.url,
                params, new HttpCallBackIntercept<GuidePostInfoResponse>(this, GuidePostInfoResponse.class) {
                    @Override
                    public void onSuccess(GuidePostInfoResponse obj) {
                        mListView.onRefreshComplete();
                        if (obj != null && obj.getData() != null) {
                            List<TripDetailData> list = obj.getData().getTrips();
                            // The page is passed straight to the adapter, even when it is null or
                            // empty.
                            mAdapter.addMore(list);

                            total = obj.getData().getTotal();
                            if (mAdapter.getCount() == total) {
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        mListView.onRefreshComplete();
                        // The rollback applies only if nothing has moved offset since this
                        // request: if a refresh reset it to 0, or a later addMore advanced it from
                        // 10 to 20, a failure of the request at 10 leaves it untouched.
                        if (offset == requestedStart) {
                            offset -= 10;
                        }
                    }
                });
    }

    private void initHead() {
        // The loading view stays up until the detail request ends in content, empty or error.
        mLoading.showLoading();

        if (mNeedAppointment) {
            mHeadView.showCall();
        } else {
            mHeadView.hideCall();
        }

        GuideDetailParams params = new GuideDetailParams();
        // The request carries both the current user's id and the guide's phone.
        params.setPhone(CommonVar.getInstance().getUserId());
        params.setGuidephone(mGuidePhone);
        HttpRequest.getInstance().executorAsyncRequest(this, Api.GET_GUIDE_DETAIL.url, params,
                new HttpCallBackIntercept<GuideDetailResponse>(this, GuideDetailResponse.class) {
                    @Override
                    public void onSuccess(GuideDetailResponse obj) {
                        if (obj != null && obj.getData() != null) {
                            GuideDetailResponseDataGuideInfo info = obj.getData().getGuide();
                            mBar.setTitle("导游" + info.getName());
                            mHeadView.setData(info);
                            mHeadView2.setData(info);

                            setImUserInfo(info);

                            // Hiding the loading view reveals the list once the header is filled.
                            mLoading.setVisibility(View.GONE);
                        } else {
                            mLoading.showEmpty();
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        // The error state lets the user retry, and onRetryClick then repeats this
                        // whole request.
                        mLoading.showError();
                    }
                });
    }

    /**
     * Retry reloads only the guide detail and header, not the post list.
     */
    @Override
    public void onRetryClick() {
        initHead();
    }
}
