/*
 * Shows the payment summary for one order and starts payment for it. The order id in the fragment
 * arguments selects a PayOrderInfo from the local database. initView fills in the fee breakdown,
 * subtracts every attached coupon discount, stores the resulting payable amount back and arms the
 * pay button. The button sends the amount, chosen channel and coupon ids to the server, then
 * launches the payment activity with the returned charge. onActivityResult hands the outcome to
 * showMsg, which either opens the evaluation screen or shows a dialog.
 */
package top.talvenia.tourist.controller.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.receiver.xg.OrderPayPushOrderInfoCoupon;
import top.talvenia.tourist.evaluate.EvaluateActivity;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.PayRequestParams;
import top.talvenia.tourist.model.api.response.PayRequestResponse;
import top.talvenia.tourist.model.constants.MtaCustomKey;
import top.talvenia.tourist.model.datebase.ormlite.BaseDaoObject;
import top.talvenia.tourist.model.datebase.tables.PayOrderInfo;
import top.talvenia.tourist.model.pay.MoneyConvert;
import top.talvenia.tourist.utils.LogU;
import top.talvenia.tourist.utils.MtaUtils;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.ToastUtil;

/**
 * 支付
 */
public class PayFragment extends Fragment {

    /**
     * Request code that ties the activity started in startPingxxPay to its result in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_PAYMENT = 1;

    private static final String LOG_TAG = PayFragment.class.getSimpleName();
    private Button mBtnPay;
    private TextView mTvPayDetail;
    private TextView mTvDateTime;
    private TextView mTvAmcount;
    private TextView mTvCoupon;
    private TextView mTvCouponRedPackage;
    private RadioButton mRdPayAlipay;
    private RadioButton mRdPayWechat;


    private String mUserId;
    private String mOrderId;

    private PayOrderInfo mPayOrderInfo;

    /**
     * Ids of all coupons on the order, gathered in initView and sent with the charge request.
     */
    private ArrayList<Integer> mCouponIdList;

    private BaseDaoObject mPayOrderDao;

    private String titleCancel = "cancel";

    private String contentCancel = "user_cancelled";

    /**
     * Amount actually charged. It keeps its starting value of 1 whenever the discounts leave
     * nothing positive to pay.
     */
    private int mRealPay = 1;

    public static PayFragment newInstance(Bundle bundle) {
        PayFragment payFragment = new PayFragment();
        // A null bundle leaves the fragment without arguments, which initData reports with a toast
        // before stopping.
        if (bundle != null) {
            payFragment.setArguments(bundle);
        }
        return payFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pay, container, false);
        init(v);
        return v;
    }

    private void init(View v) {
        initData();
        initView(v);
    }

    private void initView(View v) {
        // mPayOrderInfo is null when the arguments, the order id or the stored order were missing.
        // In that case no view is bound and the pay button gets no listener.
        if (mPayOrderInfo == null) {
            ToastUtil.showShortToast(getActivity(), "获取订单信息出错");
        } else {
            mBtnPay = (Button) v.findViewById(R.id.btnPay);
            mTvPayDetail = (TextView) v.findViewById(R.id.tv_pay_detail);
            mTvDateTime = (TextView) v.findViewById(R.id.tv_date_time);
            mTvAmcount = (TextView) v.findViewById(R.id.tv_amount_fragment_pay);
            mTvCoupon = (TextView) v.findViewById(R.id.tv_coupon_fragment_pay);
            mTvCouponRedPackage = (TextView) v.findViewById(R.id.tv_coupon_red_package_fragment_pay);
            mRdPayAlipay = (RadioButton) v.findViewById(R.id.rd_pay_alipay);
            mRdPayWechat = (RadioButton) v.findViewById(R.id.rb_pay_wechat);

            int totalDiscount = 0;
            if (isAdded() && mPayOrderInfo != null) {
                mTvDateTime.setText(mPayOrderInfo.getDateTime());
                String payDetailTip = String.format("导游服务费%s元 + 保险费%s元", MoneyConvert.toYuanStr(mPayOrderInfo.getServicepay()), MoneyConvert.toYuanStr(mPayOrderInfo.getSafetypay()));
                // The car fee is appended to the breakdown only when it is non-zero.
                if (mPayOrderInfo.getExtrapay() != 0) {
                    payDetailTip += String.format(" + 车费%s元", MoneyConvert.toYuanStr(mPayOrderInfo.getExtrapay()));
                }
                mTvPayDetail.setText(payDetailTip);
                mTvAmcount.setText(MoneyConvert.toYuanStr(mPayOrderInfo.getAmount()) + "元");

                if (mPayOrderInfo.getCouponList() != null && mPayOrderInfo.getCouponList().size() > 0) {
                    for (OrderPayPushOrderInfoCoupon couponInfo : mPayOrderInfo.getCouponList()) {
                        // Every coupon counts toward totalDiscount, but each TextView shows only
                        // the last coupon of its type. Type 0 goes to the red-package line and any
                        // other type to the coupon line.
                        totalDiscount += couponInfo.getDiscount();
                        mCouponIdList.add(couponInfo.getId());
                        if (couponInfo.getType() == 0) {
                            mTvCouponRedPackage.setText("-" + MoneyConvert.toYuanStr(couponInfo.getDiscount()) + "元");
                        } else {
                            mTvCoupon.setText("-" + MoneyConvert.toYuanStr(couponInfo.getDiscount()) + "元");
                        }
                    }
                }
            }

            // Example: an amount of 5000 with discounts of 1000 and 500 gives 3500. Discounts
            // totalling 6000 give -1000, so mRealPay keeps 1 and that is what gets charged.
            int realPay = mPayOrderInfo.getAmount() - totalDiscount;
            if (realPay > 0) {
                mRealPay = realPay;
            }
            // The payable amount is written into the order, and the order is added through the DAO
            // before any payment starts.
            mPayOrderInfo.setRealPay(mRealPay);
            if (mPayOrderDao != null) {
                mPayOrderDao.add(mPayOrderInfo);
            }

            String btnText = "确认支付" + MoneyConvert.toYuanStr(mRealPay) + "元";
            // The starting-price wording applies whenever the amount is exactly 1, whether it came
            // from the floor or from the subtraction.
            if (mRealPay == 1) {
                btnText = "您仅需支付起步价" + MoneyConvert.toYuanStr(mRealPay) + "元";
            }
            mBtnPay.setText(btnText);
            mBtnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String payChannel;
                    // Alipay is chosen only when its radio button exists and is checked. Every
                    // other state selects "wx".
                    if (mRdPayAlipay != null && mRdPayAlipay.isChecked()) {
                        payChannel = "alipay";
                    } else {
                        payChannel = "wx";
                    }
                    requestChargeForPay(payChannel);
                }
            });
        }
    }

    private void initData() {
        if (getArguments() == null) {
            ToastUtil.showShortToast(getActivity(), "参数获取失败");
        } else {
            mOrderId = (String) getArguments().get("order_id");
            if (mOrderId == null || "".equals(mOrderId)) {
                ToastUtil.showShortToast(getActivity(), "订单id解析出错，请重启软件试试");
            } else {
                mUserId = SettingUtil.getUserId(getActivity());

                mPayOrderDao = new BaseDaoObject(getActivity(), PayOrderInfo.class);
                // The stored order is looked up by the id, and initView treats a null result as a
                // failure.
                mPayOrderInfo = (PayOrderInfo) mPayOrderDao.query(mOrderId);

                // The list is created only on this path, which is also the only path that can
                // produce a non-null mPayOrderInfo, so initView can rely on it.
                mCouponIdList = new ArrayList<>();
            }
        }
    }

    /**
     * 请求服务器生成支付charge
     */
    private void requestChargeForPay(String payChannel) {
        if (mPayOrderInfo != null) {

            // Sends mRealPay, the floored amount, rather than the raw total, together with the
            // channel, coupon ids, description, order id and user id.
            PayRequestParams payRequestParams = new PayRequestParams(mRealPay, payChannel, mCouponIdList, mPayOrderInfo.getDescription(), mPayOrderInfo.getOrderId(), mUserId);
            HttpRequest.getInstance().executorAsyncRequest(getActivity(), Api.PAY_REQUEST.url, payRequestParams, new HttpCallBackIntercept<PayRequestResponse>(getActivity(), PayRequestResponse.class) {
                @Override
                public void onSuccess(PayRequestResponse obj) {
                    // When the data holds no charge, the response message goes to onFail and the
                    // payment activity is not started.
                    if (obj.getData() != null && obj.getData().getCharge() != null) {
                        startPingxxPay(obj.getData().getCharge());
                    } else {
                        onFail(obj.getMsg());
                        LogU.e(LOG_TAG, "mPayRequestResponse 返回的部分数据为null");
                    }
                }

                @Override
                public void onFail(Object obj) {
                    onFailLog(PayFragment.this.getActivity(), obj);
                }
            });
        }


    }

    private void startPingxxPay(String charge) {
        Intent intent = new Intent();
        String packageName = getActivity().getPackageName();
        // The payment screen is addressed by an explicit component in this app's own package under
        // the wxapi sub-package. The charge travels in the extra key named for the Ping++
        // PaymentActivity.
        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // Only RESULT_OK is handled, and other result codes are ignored. The outcome is read
            // from the pay_result, error_msg and extra_msg extras.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
                showMsg(result, errorMsg, extraMsg);
            }
        }
    }

    public void showMsg(String title, String msg1, String msg2) {
        // A null result, or a fragment that is no longer attached, is only logged, since
        // getActivity could not give a usable context.
        if (title != null && isAdded()) {

            // On "success" the evaluation screen opens for this order and the host activity is
            // finished, so Back does not return to payment.
            if ("success".equals(title)) {
                MtaUtils.trackCustomEvent(getActivity(), MtaCustomKey.pay_success.toString());// 支付成功
                ToastUtil.showDebugToast(getActivity(), "支付成功！");
                if (mPayOrderInfo != null) {
                    EvaluateActivity.activityStart(getActivity(), mPayOrderInfo.getOrderId());
                    getActivity().finish();
                }
            } else {
                // Every result other than "success" is tracked as pay_cancel, including failures.
                MtaUtils.trackCustomEvent(getActivity(), MtaCustomKey.pay_cancel.toString());// 支付取消
                String message = title;
                // "cancel" gets a fixed reminder. Any other result shows itself followed by each
                // non-empty message on its own line; for example, "fail", "x", "" becomes
                // "fail\nx".
                if (titleCancel.equals(title)) {
                    message = "检测到支付取消，请务必完成支付。";
                } else {
                    if (msg1 != null && msg1.length() != 0) {
                        message += "\n" + msg1;
                    }
                    if (msg2 != null && msg2.length() != 0) {
                        message += "\n" + msg2;
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message);
                builder.setTitle("提示");
                builder.setPositiveButton("OK", null);
                builder.create().show();
            }
        } else {
            LogU.d(LOG_TAG, "支付后fragment被销毁了！");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
