/*
 * Shows one user's posted trips as a pull-to-refresh list, under a header with their name, rating
 * and picture, plus a button that opens a chat with them. onCreate reads the profile from the
 * launching intent and picks the own-trips or other-user endpoint by comparing the profile phone
 * with the signed-in user id. It then builds the title bar, the chat button and the list. A pull
 * down calls refresh and a pull up calls addMore; both share mCurrentOffset and mHasMore, which
 * each successful response overwrites. The pull mode is switched so that pull up is offered only
 * while the server reports more trips, and the loading view turns into an error view with retry
 * when a load fails on an empty list.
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

import top.talvenia.tourist.R;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.CirclePageParams.PersonCenterParam;
import top.talvenia.tourist.model.api.response.CirclePageResponse.PersonCenterResponse;
import top.talvenia.tourist.pulltorefresh.PullToRefreshBase;
import top.talvenia.tourist.pulltorefresh.PullToRefreshListView;
import top.talvenia.tourist.utils.DensityUtil;
import top.talvenia.tourist.widgets.AppTitleBar;
import top.talvenia.tourist.widgets.ErrorView;
import top.talvenia.tourist.widgets.LoadingAndEmptyView;

public class UserPersonCenterCircleActivity extends Activity implements ErrorView.RetryClickListener {

    private PullToRefreshListView mListView;

    private LoadingAndEmptyView mLoadView;

    private UserPersonCenterAdapter mAdapter;

    private String mPhone;

    private UserPersonHeadView mHeadView;

    private String mName;

    private float mRate;

    private String mPic;

    private String mApi;

    /**
     * Paging cursor copied from the last successful response (refresh or addMore) and sent back as
     * the offset of the next addMore; the client never computes it itself.
     */
    private int mCurrentOffset;

    /**
     * Whether the server reported more trips; mirrored in the list mode, where true enables BOTH
     * and false limits pulls to PULL_FROM_START.
     */
    private boolean mHasMore;
    public static final String PHONE = "phone";
    public static final String NAME = "name";
    public static final String PIC = "pic";
    public static final String RATE = "rate";
    private IMUserInfo mImUseInfo;
    /**
     * Empty-state footer, built once by addFootTip and reused afterwards; null until the first
     * empty result.
     */
    private TextView mFootTip;
    /**
     * The extra keys match the constants onCreate reads back, so building the intent here keeps
     * the sender and this screen in step.
     */
    public static Intent createIntent(Context context,String phone , String name,String pic,float rate){
        Intent intent = new Intent(context, UserPersonCenterCircleActivity.class);
        intent.putExtra(PHONE, phone);
        intent.putExtra(NAME,name);
        intent.putExtra(PIC,pic);
        intent.putExtra(RATE,rate);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_person_circle_layout);

        mListView = (PullToRefreshListView) findViewById(R.id.user_person_center_list);
        mLoadView = (LoadingAndEmptyView) findViewById(R.id.loading_empty_view);

        mPic = getIntent().getStringExtra(PIC);
        // A missing rate extra falls back to 5, which the header then shows as its star rating.
        mRate = getIntent().getFloatExtra(RATE,5);
        mPhone = getIntent().getStringExtra(PHONE);
        String currentPhone = CommonVar.getInstance().getUserId();

        // own trips and other users' trips come from different endpoints
        if (currentPhone.equals(mPhone)) {
            mApi = Api.PERSON_CENTER_TRIP.url;
        } else {
            mApi = Api.OTHER_USER_TRIP.url;
        }
        mName = getIntent().getStringExtra(NAME);
        // The chat target is built only from intent extras, with 0 as the last argument; the chat
        // button passes its getImId() to ChatActivity.
        mImUseInfo = new IMUserInfo(mPic, mName, mPhone, 0);

        initBar();
        initFab();
        initListView();

        mLoadView.showLoading();
        mLoadView.setReteryListener(this);
    }


    private void initBar() {
        AppTitleBar bar = (AppTitleBar) findViewById(R.id.title_bar);
        bar.setTitle(mName);
        bar.setBarClickListener(new AppTitleBar.TitleBarClick() {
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
        findViewById(R.id.fab_tourist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImUseInfo != null) {
                    ChatActivity.activityStart(UserPersonCenterCircleActivity.this, mImUseInfo.getImId());
                } else {
                    ToastUtil.showShortToast(UserPersonCenterCircleActivity.this, "对方信息获取中，请稍后重试聊天");
                }
            }
        });
    }

    private void initListView() {
        mHeadView = new UserPersonHeadView(this);
        mListView.getRefreshableView().addHeaderView(mHeadView);
        mHeadView.setData(mName, mRate, mPic);
        mAdapter = new UserPersonCenterAdapter(this);
        mListView.setAdapter(mAdapter);
        // Starts in BOTH mode so pull up works before the first response; refresh narrows it once
        // the server says there are no more trips.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setRefreshing();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.i("circle_dev", "onPullDownToRefresh");
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.i("circle_dev", "onPullUpToRefresh");
                addMore();
            }
        });

        // Requests the first page directly once the list is wired; onRetryClick repeats the same
        // call after a failure.
        refresh();
    }

    /**
     * Loads the first page of 10 trips with no offset and replaces what the adapter holds, so a
     * pull down shows the first page once.
     */
    private void refresh() {
        PersonCenterParam param = new PersonCenterParam();
        // phone is the signed-in user id and userphone the profile being shown; addMore sends the
        // same pair.
        param.setPhone(CommonVar.getInstance().getUserId());
        param.setLength(10);
        param.setUserphone(mPhone);
        HttpRequest.getInstance().executorAsyncRequest(this, mApi, param, new HttpCallBackIntercept<PersonCenterResponse>(this, PersonCenterResponse.class) {

            @Override
            public void onSuccess(PersonCenterResponse obj) {
                mListView.onRefreshComplete();
                mLoadView.setVisibility(View.GONE);
                if (obj != null && obj.getData() != null) {
                    mCurrentOffset = obj.getData().getOffset();
                    mHasMore = obj.getData().isHasmore();
                    if (mHasMore) {
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    // A non-empty page replaces the adapter contents; an empty or null trip list
                    // leaves earlier items in place and adds the footer tip only when nothing is
                    // shown yet, so a refresh that returns nothing does not clear trips already on
                    // screen.
                    if (obj.getData().getTrips() != null && obj.getData().getTrips().size() > 0) {
                        removeFootTip();
                        mAdapter.setData(obj.getData().getTrips());
                        mLoadView.setVisibility(View.GONE);
                    } else {
                        if (mAdapter.getCount() == 0) {
                            addFootTip();
                        }
                    }
                } else {
                    // With no data object at all, the footer follows the adapter count: shown for
                    // zero items, removed otherwise.
                    if (mAdapter.getCount() == 0) {
                        addFootTip();
                    }else{
                        removeFootTip();
                    }
                }


            }

            @Override
            public void onFail(Object obj) {
                // A failed load shows the error view (with its retry) only if the list is still
                // empty, and always stops the refresh spinner.
                if (mAdapter.getCount() == 0) {
                    mLoadView.showError();
                }
                mListView.onRefreshComplete();
            }

        });
    }

    private void addFootTip() {
        ListView listView = mListView.getRefreshableView();
        // Removing first keeps the single TextView from being attached twice when two empty
        // results arrive in a row.
        removeFootTip();
        if (mFootTip == null) {
            mFootTip = new TextView(this);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mFootTip.setLayoutParams(lp);
            mFootTip.setText("该游客很懒，还没有发过游圈");
            // Top padding of 70 dp, converted to pixels for this screen, places the message below
            // the header.
            int padding = DensityUtil.dip2px(this,70);
            mFootTip.setPadding(0, padding,0,0);
            mFootTip.setGravity(Gravity.CENTER_HORIZONTAL);
            mFootTip.setTextColor(getResources().getColor(R.color.color_two));
            mFootTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
        listView.addFooterView(mFootTip);
    }

    private void removeFootTip() {
        if(mFootTip != null ){
            mListView.getRefreshableView().removeFooterView(mFootTip);
        }
    }

    private void addMore() {
        PersonCenterParam param = new PersonCenterParam();
        param.setPhone(CommonVar.getInstance().getUserId());
        param.setUserphone(mPhone);
        param.setLength(10);
        // Continues from the offset saved by the last successful load; a failed addMore leaves
        // mCurrentOffset unchanged, so the next pull up repeats the same request.
        param.setOffset(mCurrentOffset);
        HttpRequest.getInstance().executorAsyncRequest(this, mApi, param, new HttpCallBackIntercept<PersonCenterResponse>(this, PersonCenterResponse.class) {

            @Override
            public void onSuccess(PersonCenterResponse obj) {
                mListView.onRefreshComplete();
                if (obj != null && obj.getData() != null) {
                    mCurrentOffset = obj.getData().getOffset();
                    mHasMore = obj.getData().isHasmore();
                    if (!mHasMore) {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // Appends rather than replaces; unlike refresh, it leaves the footer tip and
                    // the loading view alone.
                    mAdapter.addMore(obj.getData().getTrips());
                }

            }

            @Override
            public void onFail(Object obj) {
                mListView.onRefreshComplete();
            }

        });
    }

    @Override
    public void onRetryClick() {
        // Shows the loading state again before refresh, whose success hides it and whose failure
        // on an empty list brings the error back.
        mLoadView.showLoading();
        refresh();
    }


}
