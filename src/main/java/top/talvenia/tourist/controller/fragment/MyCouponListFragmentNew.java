/*
 * Shows the user's coupons as a list: it first fills the list from a local database cache keyed by
 * the user id, then asks the server for the coupon list and, on success, replaces both the cache
 * and the list with the response. mContents is the one list shared by the adapter, the cache
 * loader and the response handler, so every change to it is followed by notifyDataSetChanged.
 * onCreateView fixes the call order, because the adapter and the DAO read fields that initData
 * sets. How each row is drawn depends on mCouponStatus and the coupon type, and the footer row
 * opens the expired-coupon screen. Subclasses override the protected hooks to change paging and
 * caching.
 */
package top.talvenia.tourist.controller.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.WebViewActivity;
import top.talvenia.tourist.model.api.callback.GetMyCouponListCallBack;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.CouponParams;
import top.talvenia.tourist.model.api.response.CouponResponse;
import top.talvenia.tourist.model.api.response.CouponResponseDataMoneyInfo;
import top.talvenia.tourist.model.datebase.ormlite.BaseDaoObject;
import top.talvenia.tourist.model.datebase.tables.MyCouponListInfo;
import top.talvenia.tourist.model.pay.MoneyConvert;
import top.talvenia.tourist.utils.ConvertUtils;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.ToastUtil;
import top.talvenia.tourist.widgets.LoadingAndEmptyView;

/**
 * 使用中的《我的优惠券》
 */
public class MyCouponListFragmentNew extends Fragment implements GetMyCouponListCallBack {

    protected static final String LOG_TAG = MyCouponListFragmentNew.class.getSimpleName();
    protected Context mContext;
    protected ArrayAdapter mAdapter;
    protected ListView mListView;
    protected TextView mTvFooter;
    protected ArrayList<MyCouponListInfo> mContents;
    protected LoadingAndEmptyView mLoading;
    protected String mUserId;
    protected BaseDaoObject mMyCouponListInfoDao;
    /**
     * Switches row rendering: 0 shows every row as unused, and COUPON_EXPIRED shows grey rows
     * labelled expired or used.
     */
    protected int mCouponStatus = COUPON_NOT_EXPIRED; //默认为未使用，区别1为已过期优惠券
    protected static final int COUPON_NOT_EXPIRED = 0;
    protected static final int COUPON_EXPIRED = 1;
    protected RelativeLayout rlCouponRule;

    public static MyCouponListFragmentNew newInstance() {
        return new MyCouponListFragmentNew();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_my_coupon_list, container, false);
        // initData must run first, since initView builds the adapter over mContents and mContext
        // and showCacheView needs the DAO and mUserId.
        initData();
        initView(v);
        // The cache is shown before the network request starts, so stored coupons appear at once
        // and are replaced when the response arrives.
        showCacheView();
        getDataFromServer();

        return v;
    }

    protected void getDataFromServer() {
        CouponParams couponParams = new CouponParams();
        // The user id from settings is sent as the phone field, and the cache rows are keyed by
        // the same value.
        couponParams.setPhone(mUserId);
        // The loading view stays visible until the callback either hides it on success or switches
        // it to the error state.
        mLoading.showLoading();
        HttpRequest.getInstance().executorAsyncRequest(mContext, Api.GET_COUPON.url,
                couponParams, new HttpCallBackIntercept<CouponResponse>(getActivity(), CouponResponse.class) {

                    @Override
                    public void onSuccess(CouponResponse obj) {
                        onGetMyCouponListCallBack(obj);
                    }

                    @Override
                    public void onFail(Object obj) {
                        // On a network failure the cached rows stay in the list, and only the
                        // loading view shows an error.
                        mLoading.showError();
                        onFailLog(getActivity(), obj);
                    }
                });
    }

    protected void initData() {
        mContext = getActivity();
        mContents = new ArrayList<>();
        mUserId = SettingUtil.getUserId(mContext);
        mMyCouponListInfoDao = new BaseDaoObject(mContext, MyCouponListInfo.class);
    }

    protected void initView(View v) {
        initAdapter();
        initListView(v);
        mLoading = (LoadingAndEmptyView) v.findViewById(R.id.loading_empty_view);
        rlCouponRule = (RelativeLayout) v.findViewById(R.id.rl_coupon_rule);
        rlCouponRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.activityStart(getActivity(), "http://tourguide.example/rule/info.html", "旅游优惠说明");
            }
        });
    }

    protected void initListView(View v) {
        mListView = (ListView) v.findViewById(R.id.listView_my_coupon_list);
        // The footer is added as an extra row after the data rows, so its adapter position equals
        // mContents.size().
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_item_my_coupon_list_footer, null);
        mListView.addFooterView(footerView);
        mTvFooter = (TextView) footerView.findViewById(R.id.tv_footer_coupon_list);
        // The click listener is set here so that subclasses can replace the footer behaviour by
        // overriding initListViewFooter.
        initListViewFooter();
        mListView.setAdapter(mAdapter);
    }

    protected void initListViewFooter() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a click on the footer matches, because data rows have positions 0 to
                // size-1. With 3 coupons the footer is position 3.
                if (mContents != null && position == mContents.size()) {
                    // Replaces this screen with the expired-coupon list and adds it to the back
                    // stack, so Back returns to this list.
                    getActivity().getFragmentManager().beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.container, MyExpiredCouponFragment.newInstance())
                            .commit();
                }
            }
        });
    }

    protected void initAdapter() {
        // The adapter wraps mContents directly, so adding to or clearing that list plus
        // notifyDataSetChanged is how the rows are updated.
        mAdapter = new ArrayAdapter<MyCouponListInfo>(mContext, R.layout.listview_item_my_coupon_list_new, mContents) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MyCouponListInfo item = getItem(position);
                ViewHolder viewHolder;
                View v = convertView;
                // Row views are recycled: a new view is inflated and its child views cached in a
                // ViewHolder tag only when no convertView is supplied.
                if (v == null) {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_my_coupon_list_new, null);
                    viewHolder = new ViewHolder();
                    viewHolder.tv_coupon_type = (TextView) v.findViewById(R.id.tv_coupon_type);
                    viewHolder.ll_coupon_bg_middle = (LinearLayout) v.findViewById(R.id.ll_coupon_bg_middle);
                    viewHolder.tv_coupon_discount = (TextView) v.findViewById(R.id.tv_coupon_discount);
                    viewHolder.tv_coupon_unit = (TextView) v.findViewById(R.id.tv_coupon_unit);
                    viewHolder.tv_coupon_status = (TextView) v.findViewById(R.id.tv_coupon_status);
                    viewHolder.tv_coupon_title = (TextView) v.findViewById(R.id.tv_coupon_title);
                    viewHolder.tv_coupon_content = (TextView) v.findViewById(R.id.tv_coupon_content);
                    viewHolder.tv_coupon_deadline = (TextView) v.findViewById(R.id.tv_coupon_deadline);
                    v.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) v.getTag();
                }

                // The row content is written on every call, including for recycled views, so no
                // text or colour from a previous item remains.
                if (item != null) {
                    viewHolder.tv_coupon_type.setText(ConvertUtils.convertCouponType(item.getType()));
                    viewHolder.tv_coupon_discount.setText(getDiscount(item));
                    // In the expired mode an empty order id means the coupon lapsed, and a
                    // non-empty one means it was spent on an order.
                    if (mCouponStatus == COUPON_NOT_EXPIRED) {
                        viewHolder.tv_coupon_status.setText("未\n使\n用");
                    } else {
                        if (TextUtils.isEmpty(item.getOrderid())) {
                            viewHolder.tv_coupon_status.setText("已\n过\n期");
                        } else {
                            viewHolder.tv_coupon_status.setText("已\n使\n用");
                        }
                    }
                    viewHolder.tv_coupon_title.setText("<" + item.getAdname() + ">");
                    viewHolder.tv_coupon_content.setText(item.getAdmsg());
                    // Type 1 coupons have no end date, so the deadline field is not used for them.
                    if (item.getType() == 1) {
                        viewHolder.tv_coupon_deadline.setText("有效期至:永久有效");
                    } else {
                        viewHolder.tv_coupon_deadline.setText("有效期至:" + item.getDeadline());
                    }
                    // Colours are set after the text, also for recycled rows, because a row view
                    // may have been drawn before in a different colour scheme.
                    updateUiColor(viewHolder, item.getType(), mCouponStatus);
                }
                return v;
            }

            //根据item类型，设置item内各控件背景及字体颜色
            protected void updateUiColor(ViewHolder viewHolder, int type, int couponStatus) {
                // Red is the default text colour, and it is kept only for unexpired coupons whose
                // type is not 1.
                int titleColor = 0;
                titleColor = getResources().getColor(R.color.common_red);
                // The expired status takes priority over the type, so an expired type 1 coupon is
                // grey, not blue.
                if (couponStatus == 1) {
                    //优惠券已过期
                     titleColor = getResources().getColor(R.color.color_two);
                    setBackgroundColor(viewHolder, R.drawable.bg_coupon_grey_left, R.drawable.bg_coupon_grey_middle, R.drawable.bg_coupon_grey_right);
                } else if (type == 1) {
                    //旅游优惠券
                    setBackgroundColor(viewHolder, R.drawable.bg_coupon_blue_left, R.drawable.bg_coupon_blue_middle, R.drawable.bg_coupon_blue_right);
                    titleColor = getResources().getColor(R.color.color_six);
                } else  {
                    //未使用的满赠券
                    setBackgroundColor(viewHolder, R.drawable.bg_coupon_red_left, R.drawable.bg_coupon_red_middle, R.drawable.bg_coupon_red_right);
                }

                viewHolder.tv_coupon_discount.setTextColor(titleColor);
                viewHolder.tv_coupon_unit.setTextColor(titleColor);
                viewHolder.tv_coupon_status.setTextColor(titleColor);

            }

            // The row background is made of three parts: the type label on the left, the middle
            // block and the status label on the right, each given its own drawable.
            protected void setBackgroundColor(ViewHolder viewHolder, int leftBgResId, int middleBgResId, int rightBgResId) {
                viewHolder.tv_coupon_type.setBackgroundResource(leftBgResId);
                viewHolder.ll_coupon_bg_middle.setBackgroundResource(middleBgResId);
                viewHolder.tv_coupon_status.setBackgroundResource(rightBgResId);
            }

            class ViewHolder {
                protected TextView tv_coupon_type;
                protected LinearLayout ll_coupon_bg_middle;
                protected TextView tv_coupon_discount;
                protected TextView tv_coupon_unit;
                protected TextView tv_coupon_status;
                protected TextView tv_coupon_title;
                protected TextView tv_coupon_content;
                protected TextView tv_coupon_deadline;
            }
        };
    }

    @Override
    public void onGetMyCouponListCallBack(CouponResponse couponResponse) {
        if (couponResponse != null) {
            // Only code 0 counts as success. Any other code shows the error view with the server's
            // msg in a toast and leaves the current rows unchanged.
            if (couponResponse.getCode() == 0) {
                mLoading.setVisibility(View.GONE);
                // Old rows are cleared from both memory and the database before the response is
                // added, so the cache always mirrors the last successful response.
                clearCache();
                if (couponResponse.getData() != null
                        && couponResponse.getData().getCoupon_list() != null
                        && couponResponse.getData().getCoupon_list().size() > 0) {
                    for (CouponResponseDataMoneyInfo info : couponResponse.getData().getCoupon_list()) {
                        MyCouponListInfo item = new MyCouponListInfo();
                        item.setDiscount(info.getDiscount());
                        item.setAdmsg(info.getAdmsg());
                        item.setAdname(info.getAdname());
                        item.setDeadline(info.getDeadline());
                        item.setCouponid(info.getCouponid());
                        item.setType(info.getType());
                        item.setPhone(info.getPhone());
                        item.setOrderid(info.getOrderid());

                        //旅游优惠券 特殊参数
                        if (item.getType() == 1) {
                            item.setTripCount(info.getTripcnt());
                            item.setTripDiscount(info.getTripdiscount());
                            item.setTripPraiseDiscount(info.getTrippraisediscount());
                        }

                        // Each mapped item goes through addItem, which here writes it to the
                        // database as well as to the list.
                        addItem(item);
                    }
                    updateView();
                } else {
                    // The list is refreshed even when empty, so rows from the cleared cache
                    // disappear before the empty tip is shown.
                    updateView();
                    showEmptyTip();
                }
            } else {
                mLoading.showError();
                ToastUtil.showLongToast(mContext, "出错啦：" + couponResponse.getMsg());
            }
        } else {
            // A null response is treated like a network failure, with no toast.
            mLoading.showError();
        }
    }

    protected String getDiscount(MyCouponListInfo item) {
        String discount = "";
        // Type 0 shows its single discount amount. Any other type shows the sum of its two trip
        // amounts; for example 500 and 300 are passed to toYuanAuto as 800.
        if (item.getType() == 0) {
            discount = MoneyConvert.toYuanAuto(item.getDiscount());
        } else {
            discount = MoneyConvert.toYuanAuto(item.getTripDiscount() + item.getTripPraiseDiscount());
        }
        return discount;
    }

    //显示缓存
    protected void showCacheView() {
        if (mContents != null && mContents.size() > 0) {
            // The list is cleared first, so calling this again does not duplicate the cached rows.
            mContents.clear();
        }
        if (mMyCouponListInfoDao != null && mContents != null) {
            // Only cache rows whose phone column equals the current user id are loaded, so coupons
            // cached for another account are not shown.
            List<MyCouponListInfo> totalList = mMyCouponListInfoDao.queryForAllEq("phone", mUserId);
            if (totalList != null && totalList.size() > 0) {
                for (MyCouponListInfo info : totalList) {
                    mContents.add(info);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    protected void clearCache() {
        if (mContents != null && mContents.size() > 0) {
            mContents.clear();
        }
        if (mMyCouponListInfoDao != null) {
            // Deletes only the current user's rows, using the same phone filter that showCacheView
            // uses.
            mMyCouponListInfoDao.deleteList(mMyCouponListInfoDao.queryForAllEq("phone", mUserId));
        }
    }

    /**
     * Persists the item before showing it, so the next time the screen opens the cache already
     * holds this response.
     */
    protected void addItem(MyCouponListInfo item) {
        if (item != null) {
            if (mMyCouponListInfoDao != null) {
                mMyCouponListInfoDao.add(item);
            }
            if (mContents != null) {
                mContents.add(item);
            }
        }
    }

    protected void updateView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void setFooterText(String msg) {
        if (mTvFooter != null) {
            mTvFooter.setText(msg);
        }
    }

    protected void showEmptyTip() {
        // The message is put before the existing footer text, which keeps the footer row's own
        // text below it.
        setFooterText("无可用优惠券" + "\n\n" + mTvFooter.getText());
    }


}
