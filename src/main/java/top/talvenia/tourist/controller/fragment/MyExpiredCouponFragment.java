/*
 * Shows expired and used coupons by reusing the parent screen with mCouponStatus set to the
 * expired mode, and loads them page by page instead of all at once. mStart holds the offset of the
 * next page: each successful response sets it to the number of rows loaded, and a footer click
 * requests the next page. The overridden hooks skip the database cache and clear the list only for
 * the first page, so later pages are added to the rows already shown.
 */
package top.talvenia.tourist.controller.fragment;

import android.view.View;
import android.widget.AdapterView;

import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.GetExpiredCouponParams;
import top.talvenia.tourist.model.api.response.CouponResponse;
import top.talvenia.tourist.model.datebase.tables.MyCouponListInfo;

/**
 * 已过期的《我的优惠券》
 */
public class MyExpiredCouponFragment extends MyCouponListFragmentNew {
    private static final int LENGTH_PAGE = 10;
    /**
     * Offset sent as start. It is 0 until the first successful response, and several overrides use
     * that value to detect the first page.
     */
    private int mStart = 0;

    public static MyExpiredCouponFragment newInstance() {
        return new MyExpiredCouponFragment();
    }

    @Override
    protected void initData() {
        super.initData();
        // Set after super.initData and before initView, so the adapter draws every row in grey
        // with an expired or used label.
        mCouponStatus = COUPON_EXPIRED;
    }

    @Override
    protected void addItem(MyCouponListInfo item) {
        if (mContents != null && item != null) {
            mContents.add(item);
        }
    }

    @Override
    protected void updateView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    //已过期优惠券页面的Footer在尾部，点击时加载下一页，而不同于未使用过期券的跳转页面
    protected void initListViewFooter() {
        if (mTvFooter != null) {
            mTvFooter.setText("查看更多");
        }
        if (mListView != null) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mContents != null && position == mContents.size()) {
                        getDataFromServer();
                    }
                }
            });
        }
    }

    @Override
    protected void getDataFromServer() {
        GetExpiredCouponParams params = new GetExpiredCouponParams();
        params.setPhone(mUserId);
        params.setLength(LENGTH_PAGE);
        // With LENGTH_PAGE 10, the first request asks for start 0, and if 10 rows come back the
        // next footer click asks for start 10.
        params.setStart(mStart);
        HttpRequest.getInstance().executorAsyncRequest(mContext, Api.GET_EXPIRED_COUPON.url,
                params, new HttpCallBackIntercept<CouponResponse>(getActivity(), CouponResponse.class) {

                    @Override
                    public void onSuccess(CouponResponse obj) {
                        onGetMyCouponListCallBack(obj);
                        if (mContents != null) {
                            // Set after the handler has added the new rows, so the next request
                            // starts after every row now in the list.
                            mStart = mContents.size();
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        // Unlike the parent, the loading view is not switched to the error state,
                        // and the rows already loaded stay in place.
                        onFailLog(getActivity(), obj);
                    }
                });
    }

    @Override
    protected void clearCache() {
        // Clears the list only for the first page, so later pages are added to it. The database is
        // never touched here.
        if (mContents != null && mContents.size() > 0 && mStart == 0) {
            mContents.clear();
        }
    }

    @Override
    protected void showEmptyTip() {
        // An empty later page keeps the footer's "查看更多" text, and only a first page with no rows
        // shows the empty message.
        if (mStart == 0) {
            setFooterText("无过期/已使用优惠券");
        }
    }
}
