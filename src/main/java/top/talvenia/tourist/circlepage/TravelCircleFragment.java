/*
 * Shows a pull-to-refresh list of trip posts for one place, loaded from Api.GET_ALL_TRIPS.
 * onCreateView injects the views, sets up the title bar and list, then initCityInfo resolves the
 * city and its LocationResponse.Data from CommonVar and either starts the first refresh or shows
 * the error view. refresh replaces the adapter's rows, and addMore appends the page that starts at
 * mCurrentOffset. Both use the response's hasmore flag to turn pull-up loading on or off. Results
 * from the place picker switch city and reload. A result from the post editor triggers a refresh
 * that scrolls to the new post through mTouristId and mIsAutoScroll.
 */
package top.talvenia.tourist.circlepage;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.circleedit.CircleEditActivity;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.CirclePageParams.GetPlaceCircleParam;
import top.talvenia.tourist.model.api.response.CirclePageResponse.CircleInfoResponse;
import top.talvenia.tourist.model.api.response.CirclePageResponse.LocationResponse;
import top.talvenia.tourist.pulltorefresh.PullToRefreshBase;
import top.talvenia.tourist.pulltorefresh.PullToRefreshListView;
import top.talvenia.tourist.utils.DensityUtil;
import top.talvenia.tourist.widgets.AppTitleBar;
import top.talvenia.tourist.widgets.ErrorView;
import top.talvenia.tourist.widgets.LoadingAndEmptyView;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.XView;

/**
 * 类描述：旅游圈
 */
public class TravelCircleFragment extends Fragment implements ErrorView.RetryClickListener {
    /**
     * Request code for PlaceSelectActivity; onActivityResult reloads the list for the returned
     * place when it sees this code.
     */
    public static final Integer REQUEST_CODE = 260;
    /**
     * Request code for CircleEditActivity; a RESULT_OK with this code refreshes the list and
     * scrolls to the new post.
     */
    public static final Integer POST_CODE = 261;
    /**
     * Intent extra key holding the tour id of the post just created, read in onActivityResult to
     * find the row to scroll to.
     */
    public static final String POST_ID = "postId";
    @Find(R.id.title_bar)
    private AppTitleBar mTitleBar;
    @Find(R.id.circle_list)
    private PullToRefreshListView mRefreshListView;
    @Find(R.id.loading_empty_view)
    private LoadingAndEmptyView mLoading;
    private TravelCircleListViewAdapter mAdapter;
    /**
     * Paging cursor taken from the last response and sent by addMore; refresh does not send it, so
     * a refresh always fetches the first page.
     */
    private int mCurrentOffset;
    /**
     * Last hasmore flag from the server; pull-up only calls addMore while this is true.
     */
    private boolean mHasMore;
    /**
     * Place whose posts are listed; its place id goes into every request. While it is null,
     * initCityInfo looks it up again.
     */
    private LocationResponse.Data mCityData;
    /**
     * Tour id returned by the post editor; refresh looks for it once mIsAutoScroll is set.
     */
    private String mTouristId;
    private boolean mIsAutoScroll = false;
    /**
     * Index found by refresh for the auto-scroll. 0 means no scroll is pending, and the delayed
     * selection resets it to 0.
     */
    private int mAutoScrollPosition = 0;

    public static TravelCircleFragment newInstance() {
        TravelCircleFragment mTravelCircleFragment = new TravelCircleFragment();
        return mTravelCircleFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.travel_circle_fragment, container, false);
        XView.injectView(v, this, TravelCircleFragment.class);
        initTitleBar();
        initListView();
        mLoading.setReteryListener(this);
        initCityInfo();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that initCityInfo, run again from onCreateView, repeats the lookup and
        // refresh; otherwise the null check there would skip loading.
        mCityData = null;
    }

    public void initCityInfo() {
        String currentCity = CommonVar.getInstance().getCurrentSelectCity();
        // With no city selected yet, falls back to the located city and stores it as the
        // selection, so later visits read it directly.
        if (currentCity == null || "".equals(currentCity)) {
            currentCity = CommonVar.getInstance().getCurrentCity();
            CommonVar.getInstance().setCurrentSelectCity(currentCity);
        }

        if (!"".equals(currentCity) && currentCity != null) {
            mTitleBar.setLeftText(currentCity);
        } else {
            mTitleBar.setLeftText("城市");
        }

        // Only looks up and loads when no place is held. A place chosen in the picker is kept, and
        // a repeat call does not re-fetch.
        if (mCityData == null) {
            Map<String, LocationResponse.Data> map = CommonVar.getInstance().getCityMap();
            mCityData = map.get(currentCity);
            // The city name is not a key in the city map, so nothing can be requested; the error
            // view's retry leads to onRetryClick.
            if (mCityData == null) {
                mLoading.showError();
            } else {
                mLoading.showLoading();
                refresh();
            }
        }
    }

    private void initTitleBar() {
        // Starts with the located city; initCityInfo, called after this, replaces the text with
        // the selected city.
        mTitleBar.setLeftText(CommonVar.getInstance().getCurrentCity(), getResources().getDrawable(R.drawable.down_arrow));
        mTitleBar.setBarClickListener(new AppTitleBar.TitleBarClick() {
            @Override
            public void onLeftClick() {
                startPlaceSelectActivity();
            }

            @Override
            public void onRightClick() {
                if (getActivity() != null) {

                    // Started through the host activity, so the result reaches the activity's
                    // onActivityResult first; this fragment's method sees it only if the activity
                    // passes it on.
                    getActivity().startActivityForResult(CircleEditActivity.createIntent(getActivity()), POST_CODE);
                }
            }
        });
    }

    private void startPlaceSelectActivity() {

        if (getActivity() != null) {

            // The picker receives the name shown now, preferring the loaded place over the stored
            // selection.
            String placeName = mCityData != null ? mCityData.getPlacename() : CommonVar.getInstance().getCurrentSelectCity();
            getActivity().startActivityForResult(PlaceSelectActivity.createIntent(getActivity(), placeName), REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_CODE) {
                // Expects the picker to return a LocationResponse.Data under PLACE_INFO. It
                // becomes the new place and the stored selected city.
                mCityData = (LocationResponse.Data) data.getExtras().getSerializable(PlaceSelectActivity.PLACE_INFO);
                mTitleBar.setLeftText(mCityData.getPlacename());
                CommonVar.getInstance().setCurrentSelectCity(mCityData.getPlacename());

                mLoading.setVisibility(View.VISIBLE);
                mLoading.showLoading();
                if (mAdapter != null) {

                    // Old city's rows are dropped so the adapter count is 0. Then an empty or
                    // failed reload shows the empty or error view instead of stale rows.
                    mAdapter.clearData();
                }
                refresh();
            }
            if (requestCode == POST_CODE) {
                mRefreshListView.setRefreshing();
                mTouristId = data.getStringExtra(POST_ID);
                // Consumed by the next successful refresh, which searches the new page for
                // mTouristId and then clears the flag.
                mIsAutoScroll = true;
            }
        }
    }

    private void initListView() {
        mAdapter = new TravelCircleListViewAdapter(getActivity());
        mRefreshListView.getRefreshableView().setAdapter(mAdapter);
        mRefreshListView.getRefreshableView().setDividerHeight(DensityUtil.dip2px(getActivity(), 0.67f));
        mRefreshListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.drawable_one));
        // Both pull directions start enabled; each response narrows this to PULL_FROM_START when
        // the server reports no more pages.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setRefreshing();
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When mHasMore is false nothing is requested.
                if (mHasMore) {
                    addMore();
                }
            }
        });
    }

    private void refresh() {
        GetPlaceCircleParam param = new GetPlaceCircleParam();
        param.setPhone(CommonVar.getInstance().getUserId());
        try {
            // Catching Exception covers both a non-numeric place id and a null mCityData; either
            // way the request is still sent without a place id.
            param.setPlaceid(Integer.valueOf(mCityData.getPlaceid()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executorAsyncRequest(getActivity(),
                Api.GET_ALL_TRIPS.url, param, new HttpCallBackIntercept<CircleInfoResponse>(getActivity(), CircleInfoResponse.class) {
                    @Override
                    public void onSuccess(CircleInfoResponse obj) {
                        Log.i("devlog", "getPlaceCircle");
                        // Ends the refresh indicator before any branch, so it stops whether or not
                        // the response carries data.
                        mRefreshListView.onRefreshComplete();
                        if (obj != null && obj.getData() != null) {

                            mHasMore = obj.getData().isHasmore();
                            if (!mHasMore) {
                                // The last page has been reached, so pull-up is switched off until
                                // a later response sets hasmore again.
                                mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {

                                mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            List<CircleInfoResponse.TripsInfo> list = obj.getData().getTrips();
                            if (list != null && list.size() > 0) {
                                // Finds the index of the newly posted tour. For example, a match
                                // at index 2 gives mAutoScrollPosition 2, and the list later
                                // selects position 3. A match at index 0 leaves it at 0, so no
                                // scroll happens.
                                if (mIsAutoScroll) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (mTouristId != null && mTouristId.equals(list.get(i).getTourid())){
                                            mAutoScrollPosition = i;
                                            break;
                                        }
                                    }
                                    mIsAutoScroll = false;
                                }
                                // Saves the server's offset so the next addMore continues after
                                // this page.
                                mCurrentOffset = obj.getData().getOffset();
                                mAdapter.setData(obj.getData().getTrips());
                                mLoading.setVisibility(View.GONE);
                                // Selection waits 1000 ms after setData and is skipped when the
                                // position is 0.
                                if (mAutoScrollPosition != 0) {
                                    ((ListView) mRefreshListView.getRefreshableView()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((ListView) mRefreshListView.getRefreshableView()).setSelection(mAutoScrollPosition + 1);
                                            mAutoScrollPosition = 0;
                                        }
                                    },1000);
                                }
                            } else {

                                // An empty page shows the empty view only if no rows are on
                                // screen; otherwise the existing rows stay.
                                if (mAdapter.getCount() == 0)
                                    mLoading.showEmpty();
                            }
                        } else {

                            // Missing data, or a failed request below, shows the error view only
                            // when the list is empty; existing rows are kept.
                            if (mAdapter.getCount() == 0)
                                mLoading.showError();
                        }

                    }

                    @Override
                    public void onFail(Object obj) {
                        mRefreshListView.onRefreshComplete();
                        if (mAdapter.getCount() == 0)
                            mLoading.showError();

                    }
                });
    }

    /**
     * Loads the next page from mCurrentOffset and appends it. Unlike refresh, it never changes the
     * loading view.
     */
    private void addMore() {

        GetPlaceCircleParam param = new GetPlaceCircleParam();
        param.setPhone(CommonVar.getInstance().getUserId());
        try {
            // Only NumberFormatException is caught here; a non-numeric place id leaves the place
            // id unset.
            param.setPlaceid(Integer.valueOf(mCityData.getPlaceid()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        param.setOffset(mCurrentOffset);
        HttpRequest.getInstance().executorAsyncRequest(getActivity(),
                Api.GET_ALL_TRIPS.url, param, new HttpCallBackIntercept<CircleInfoResponse>(getActivity(), CircleInfoResponse.class) {
                    @Override
                    public void onSuccess(CircleInfoResponse obj) {
                        mRefreshListView.onRefreshComplete();
                        Log.i("devlog", "getPlaceCircle");
                        if (obj != null && obj.getData() != null) {

                            mHasMore = obj.getData().isHasmore();
                            if (!mHasMore) {
                                mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {

                                mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            mCurrentOffset = obj.getData().getOffset();
                            // Rows are appended through the adapter's addMore rather than
                            // replacing the data.
                            mAdapter.addMore(obj.getData().getTrips());
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        // Failure only ends the indicator; mCurrentOffset is unchanged, so the
                        // next pull-up asks for the same page again.
                        mRefreshListView.onRefreshComplete();
                    }
                });

    }

    /**
     * Retry always uses the located city, not the selected one, and reloads even when the map has
     * no entry. In that case refresh sends no place id.
     */
    @Override
    public void onRetryClick() {
        mLoading.showLoading();
        String currentCity = CommonVar.getInstance().getCurrentCity();
        mTitleBar.setLeftText(currentCity);
        Map<String, LocationResponse.Data> map = CommonVar.getInstance().getCityMap();
        mCityData = map.get(currentCity);
        refresh();
    }

}
