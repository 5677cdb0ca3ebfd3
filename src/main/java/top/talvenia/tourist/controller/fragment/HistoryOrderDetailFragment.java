/*
 * Shows the details of one past order. onCreateView inflates the layout, binds the widgets, loads
 * the cached order from the local database by the id passed in the arguments and renders it. It
 * then asks the server for fresh details. DataParser writes the server response into that same
 * cached MyHistoryOrderInfo object, which is saved back through the DAO and rendered again, so the
 * screen shows local data first and then refreshed data. The fields set in initData are read by
 * getDataFromServer, which makes the call order in onCreateView a requirement.
 */
package top.talvenia.tourist.controller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.fragment.base.BaseFragment;
import top.talvenia.tourist.controller.receiver.xg.OrderPayPushOrderInfoCoupon;
import top.talvenia.tourist.model.api.DataParser;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.GetOrderDetailParams;
import top.talvenia.tourist.model.api.response.OrderDetailResponse;
import top.talvenia.tourist.model.constants.PayType;
import top.talvenia.tourist.model.datebase.ormlite.BaseDaoObject;
import top.talvenia.tourist.model.datebase.tables.MyHistoryOrderInfo;
import top.talvenia.tourist.model.pay.MoneyConvert;
import top.talvenia.tourist.utils.LogU;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.TimeConvert;
import top.talvenia.tourist.utils.ToastUtil;
import top.talvenia.tourist.utils.image.ImageUtil;
import top.talvenia.tourist.widgets.CircleImage;
import top.talvenia.tourist.widgets.LoadingAndEmptyView;

/**
 * 进入订单详情
 *
 */
public class HistoryOrderDetailFragment extends BaseFragment {

    private static final String LOG_TAG = HistoryOrderDetailFragment.class
            .getSimpleName();

    /**
     * The argument key that carries the order id. initData reads it and casts the value to String.
     */
    public static final String KEY_ORDER_ID = "key_order_id";

    /**
     * 列表头部
     */
    private TextView mTvGuideName;
    private TextView mTvGuideType;
    private CircleImage mIvGuidePhoto;
    private TextView mTvTotalMoney;
    private TextView mTvTime;
    private TextView mTvTimePay;

    /**
     * 列表中间费用
     */
    private TextView mTvSafetyPay;
    private TextView mTvExtraPay;
    private LinearLayout mLlExtraPay;
    private TextView mTvCoupon;
    private TextView mTvCouponRedPackage;
    private TextView mTvPayType;
    private TextView mTvPayMoney;
    private ImageView mIvPayType;

    /**
     * 地图
     */
    private ImageView mIvMap;

    /**
     * 传过来的订单ID
     */
    private String mOrderId;

    /**
     * The record loaded from the database by order id. It is also the object DataParser fills from
     * the server reply, so local and server values merge in one instance.
     */
    private MyHistoryOrderInfo mMyHistoryOrderInfo;

    private BaseDaoObject mHistoryOrderDao;

    private Context mContext;
    private String mUserId;
    private LoadingAndEmptyView mLoading;

    /**
     * With a null bundle, no arguments are set. initData then shows the id error toast, and no
     * request is made.
     */
    public static HistoryOrderDetailFragment newInstance(Bundle bundle) {
        HistoryOrderDetailFragment f = new HistoryOrderDetailFragment();
        if (bundle != null) {
            f.setArguments(bundle);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater
                .inflate(R.layout.fragment_history_detail, container, false);
        // initView must come first, because initData may call updateView, which writes to the
        // bound views. getDataFromServer needs mLoading and the fields that initData sets.
        initView(v);
        initData();
        getDataFromServer();
        return v;
    }

    private void initData() {

        mContext = getActivity();
        mHistoryOrderDao = new BaseDaoObject(mContext, MyHistoryOrderInfo.class);
        // get returns an Object that is cast to String, so a non-String value stored under the key
        // throws ClassCastException.
        mOrderId = getArguments() != null ? (String) getArguments().get(KEY_ORDER_ID) : null;
        mUserId = SettingUtil.getUserId(mContext);
        if (mOrderId != null && mHistoryOrderDao != null) {
            // 从获取本地数据库获取数据
            mMyHistoryOrderInfo = (MyHistoryOrderInfo) mHistoryOrderDao
                    .query(mOrderId);
            if (mMyHistoryOrderInfo != null) {
                updateView(mMyHistoryOrderInfo);
            } else {
                ToastUtil.showShortToast(getActivity(), "获取订单信息失败");
            }
        } else {
            ToastUtil.showShortToast(getActivity(), "订单id获取失败");
        }
    }

    private void getDataFromServer() {

        // The request is sent only when a local record exists, because the parser writes into
        // mMyHistoryOrderInfo. Without a record, nothing is fetched and the loading view is never
        // shown.
        if (mMyHistoryOrderInfo != null && mHistoryOrderDao != null 
                && mOrderId != null) {
            // 从服务器获取数据
            GetOrderDetailParams params = new GetOrderDetailParams();
            // The stored user id is sent in the phone field.
            params.setPhone(mUserId);
            params.setOrderid(mOrderId);

            // The loading view is shown before the async call. Each callback path replaces it:
            // data hides it, empty data shows the empty text, and errors show the error state.
            mLoading.showLoading();
            HttpRequest.getInstance().executorAsyncRequest(
                    mContext, Api.GET_ORDER_DETAIL.url,params,
                    new HttpCallBackIntercept<OrderDetailResponse>(getActivity(),OrderDetailResponse.class) {

                        @Override
                        public void onSuccess(OrderDetailResponse obj) {
                            if (obj != null) {
                                LogU.d(LOG_TAG, obj.toString());
                                // A code of 0 means success. Any other code goes to onFail with
                                // the code and message.
                                if (obj.getCode() == 0) {
                                    if (obj.getData() != null) {
                                        // 更新View
                                        mLoading.setVisibility(View.GONE);
                                        // The parsed fields merge into the cached object, and the
                                        // result is written back so later local lookups see it.
                                        DataParser.parseHistoryOrderInfo(
                                                obj.getData(),
                                                mMyHistoryOrderInfo);
                                        if (mHistoryOrderDao != null) {
                                            mHistoryOrderDao.add(mMyHistoryOrderInfo);
                                        }
                                        updateView(mMyHistoryOrderInfo);
                                    } else {
                                        mLoading.showEmpty("订单详情为空");
                                    }
                                } else {
                                    // This onFail is the override below, so a non-zero code and a
                                    // null response both end in the error view and onFailLog.
                                    onFail("错误码：" + obj.getCode() + ",错误信息："
                                            + obj.getMsg());
                                }
                            } else {
                                onFail("数据拉取失败");
                            }
                        }

                        @Override
                        public void onFail(Object obj) {

                            mLoading.showError();
                            onFailLog(HistoryOrderDetailFragment.this.getActivity(), obj);
                        }
                    });
        }

    }

    private void initView(View v) {

        mLoading = (LoadingAndEmptyView) v.findViewById(R.id.loading_empty_view);
        mTvGuideName = (TextView) v.findViewById(R.id.tv_guide_name_order_detail);
        mTvGuideType = (TextView) v.findViewById(R.id.tv_guide_score_order_detail);
        mTvTotalMoney = (TextView) v.findViewById(R.id.tv_total_money_order_detail);
        mTvTime = (TextView) v.findViewById(R.id.tv_time_order_detail);
        mTvTimePay = (TextView) v.findViewById(R.id.tv_time_pay_order_detail);
        mTvSafetyPay = (TextView) v.findViewById(R.id.tv_safety_pay_order_detail);
        mTvExtraPay = (TextView) v.findViewById(R.id.tv_extra_pay_order_detail);
        mLlExtraPay = (LinearLayout) v.findViewById(R.id.ll_extra_pay);
        mTvCoupon = (TextView) v.findViewById(R.id.tv_coupon_order_detail);
        mTvCouponRedPackage = (TextView) v.findViewById(R.id.tv_coupon_red_package_order_detail);
        mTvPayType = (TextView) v.findViewById(R.id.tv_pay_type_order_detail);
        mTvPayMoney = (TextView) v.findViewById(R.id.tv_pay_money_order_detail);
        mIvGuidePhoto = (CircleImage) v.findViewById(R.id.iv_guide_photo_order_detail);
        mIvPayType = (ImageView) v.findViewById(R.id.iv_pay_type_order_detail);
        mIvMap = (ImageView) v.findViewById(R.id.iv_map_order_detail);
    }

    private void updateView(MyHistoryOrderInfo info) {
        
        if (info != null) {
            
            // The bar title is the order's date and time.
            setBarTitle(info.getDateTime());
            
            mTvGuideName.setText(info.getGuideName());
            // A positive score shows the rating, so a score of 4 reads "您已评价 4星". Zero or negative
            // shows "未评价".
            if (info.getGuideScore() > 0) {
                mTvGuideType.setText("您已评价 " + info.getGuideScore() + "星");
            } else {
                mTvGuideType.setText("未评价");
            }
            mTvTotalMoney.setText("总费用："
                    + MoneyConvert.toYuanStr(info.getMoney()) + "元");
            
            mTvTime.setText(TimeConvert.toHourStr(info.getDuration()) + "小时行程");
            mTvSafetyPay.setText(MoneyConvert.toYuanStr(info.getSafetyPay()) + "元");
            
            // A non-positive extra charge hides the whole row container, not only its text.
            if (info.getExtraPay() <= 0) {
                mLlExtraPay.setVisibility(View.GONE);
            } else {
                mTvExtraPay.setText(MoneyConvert.toYuanStr(info.getExtraPay()) + "元");
            }
            
            mTvPayType.setText(PayType.convertToText(info.getPayType()));
            
            // Adds up every coupon's discount. Type 0 goes to the red package field and any other
            // type to the coupon field. With several coupons of one type, the field shows the last
            // amount while the total counts all of them. For example, money 5000 with a type 0
            // coupon of 1000 and a type 1 coupon of 500 gives a total discount of 1500 and a
            // realPay of 3500, in the units MoneyConvert converts.
            int totalDiscount = 0;
            if (info.getCouponList() != null && info.getCouponList().size() > 0) {
                for (OrderPayPushOrderInfoCoupon coupon : info.getCouponList()) {
                    totalDiscount += coupon.getDiscount();
                    if (coupon.getType() == 0) {
                        mTvCouponRedPackage.setText("-" + MoneyConvert.toYuanStr(coupon.getDiscount()) + "元");
                    } else {
                        mTvCoupon.setText("-" + MoneyConvert.toYuanStr(coupon.getDiscount()) + "元");
                    }
                }
            }
            int realPay = info.getMoney() - totalDiscount;
            // realPay has a floor of 1 when discounts reach or exceed the total. For example,
            // money 800 with a discount of 1000 gives -200, which is shown as 1.
            if (realPay <= 0) {
                realPay = 1;
            }
            mTvPayMoney.setText(MoneyConvert.toYuanStr(realPay) + "元");
            
            // The service charge is shown without a unit suffix, unlike the other amounts.
            mTvTimePay.setText(MoneyConvert.toYuanStr(info.getServicePay()));
            // A pay type of 1 shows the WeChat icon. Any other value shows the Alipay icon.
            if (info.getPayType() == 1) {
                mIvPayType.setImageResource(R.drawable.icon_wallet_wechat);
            } else {
                mIvPayType.setImageResource(R.drawable.icon_wallet_alipay);
            }
            
            // Loads the guide's head image and the route map image from the record's URLs.
            ImageUtil.loadHeadImage(info.getGuideIconUrl(), mIvGuidePhoto);
            ImageUtil.loadImage(info.getBigUrl(), mIvMap, null);
            
        } else {
            ToastUtil.showShortToast(getActivity(), "订单详情数据错误");
        }
        
    }
}
