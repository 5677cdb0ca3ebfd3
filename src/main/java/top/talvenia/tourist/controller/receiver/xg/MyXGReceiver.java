/*
 * Handles XG push messages by branching on the message title. Each known title parses the JSON
 * content with Gson into a push class and turns it into a broadcast that stays inside this app. An
 * order-end push also stores a PayOrderInfo row and opens PayActivity. That path reads and writes
 * the shared OrderState singleton, so a repeated end push is skipped while the state is already 3.
 * The remaining SDK callbacks for clicks, display, registration and tags take no action.
 */
package top.talvenia.tourist.controller.receiver.xg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import top.talvenia.tourist.controller.activity.PayActivity;
import top.talvenia.tourist.model.api.DataParser;
import top.talvenia.tourist.model.api.response.ChargeInfo;
import top.talvenia.tourist.model.datebase.ormlite.BaseDaoObject;
import top.talvenia.tourist.model.datebase.tables.PayOrderInfo;
import top.talvenia.tourist.model.order.OrderState;
import top.talvenia.tourist.utils.LogU;
import top.talvenia.tourist.utils.ToastUtil;

/**
 * 接收推送的信息
 *
 */
public class MyXGReceiver extends XGPushBaseReceiver {

    private static final String LOG_TAG = MyXGReceiver.class.getSimpleName();

    // 接收到数据通知
    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        if (context == null || xgPushTextMessage == null) {
            return;
        }

        String title = xgPushTextMessage.getTitle();
        String content = xgPushTextMessage.getContent();
        xgPushTextMessage.getCustomContent();

        ToastUtil.showDebugToast(context, "类型：" + title);
        // A null or empty content is dropped after the debug toast, so none of the title branches
        // run and no broadcast is sent.
        if (content == null || content.length() <= 0) {
            return;
        }

        if ("orderstart".equals(title)) {
            // 收到了确认指导师已接单的推送,此处应该进入行中状态
            // 订单开始
            OrderBeginPush pushInfo = new Gson().fromJson(content, OrderBeginPush.class);
            LogU.d(LOG_TAG, pushInfo.toString());
            ToastUtil.showDebugToast(context, "订单开始");

            // 此处的Push比较特殊，需要将pushInfo中的其他部分设置到payinfo中
            ChargeInfo chargeInfo = pushInfo.getPayinfo();
            // The payinfo object can be absent from the JSON; startOrder then still broadcasts,
            // with a null charge info extra.
            if (chargeInfo != null) {
                chargeInfo.setStartTime(pushInfo.getDatetime());
            }

            startOrder(context, chargeInfo);

        } else if ("orderend".equals(title)) {
            // 此处需要跳转，进入支付界面状态
            if (OrderState.getIntance().getOrderState() != 3) {
                // The state is set to 3 before any notification, so a second orderend push fails
                // the check above and opens no second pay screen.
                OrderState.getIntance().setOrderState(3);

                // 发送广播通知，结束刷新计时
                endOrderNotify(context);

                // 进入支付界面
                startPay(context, content);
            }

        } else if ("ordercancel".equals(title)) {
            // 收到了订单取消的推送
            // 订单取消
            OrderCancelPush pushInfo = new Gson().fromJson(content, OrderCancelPush.class);
            // The cancel broadcast is sent before the null check, so it goes out even when parsing
            // yields null.
            cancelOrderNotify(context);
            if (pushInfo != null) {
                LogU.d(LOG_TAG, pushInfo.toString());
            }
        } else if ("guidelocationupdate".equals(title)) {

            GuideLocationPush guideLocationPush = new Gson().fromJson(content, GuideLocationPush.class);
            LogU.d(LOG_TAG, guideLocationPush.toString());

            // 发送广播通知UI更新地图上的导游位置
            updateGuideLocation(context, guideLocationPush);
        } else {
            // Unknown titles are logged together with the content and shown to the user with the
            // title.
            LogU.d(LOG_TAG, "push类型不对：" + content);
            ToastUtil.showLongToast(context, "push类型不对：" + title);
        }
    }

    // 通知被点击
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {

    }

    // 通知被显示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {

    }

    // 反注册结果
    @Override
    public void onUnregisterResult(Context context, int i) {

    }

    // 注册到信鸽推送结果
    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {

    }

    // 设置标签结果
    @Override
    public void onSetTagResult(Context context, int i, String s) {

    }

    // 删除标签结果
    @Override
    public void onDeleteTagResult(Context context, int i, String s) {

    }

    /**
     * Builds a PayOrderInfo from the order-end JSON through DataParser, saves it with
     * BaseDaoObject, and then opens PayActivity with that row's order id. If the push has no order
     * object, only a failure toast is shown and nothing is stored.
     */
    private void startPay(Context context, String content) {
        // 启动支付界面
        OrderPayPush pushInfo = new Gson().fromJson(content, OrderPayPush.class);
        if (pushInfo != null && pushInfo.getOrder() != null) {

            LogU.d(LOG_TAG, pushInfo.toString());

            PayOrderInfo payOrderInfo = new PayOrderInfo();
            DataParser.parsePayOrderInfo(pushInfo, payOrderInfo);

            BaseDaoObject payOrderDao = new BaseDaoObject(context, PayOrderInfo.class);
            payOrderDao.add(payOrderInfo);

            Intent intent = new Intent(context, PayActivity.class);
            intent.putExtra("order_id", payOrderInfo.getOrderId());
            // NEW_TASK is required because the receiver's context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            ToastUtil.showShortToast(context, "推送的支付信息获取失败");
        }
    }

    private void updateGuideLocation(Context context, GuideLocationPush content) {
        if (content != null) {
            // The guide's latitude, longitude and phone go out as extras under those three key
            // names.
            Intent intent = new Intent("top.talvenia.tourist.GUIDE_LOCATION_UPDATE");
            intent.putExtra("latitude", content.getLatitude());
            intent.putExtra("longitude", content.getLongtitude());
            intent.putExtra("phone", content.getGuidephone());
            // setPackage limits delivery to receivers in this app, so the location and phone stay
            // inside it.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Broadcasts the order start. The charge info travels as a Serializable in a Bundle under the
     * START_ORDER_charge_info key, with the push datetime already copied into its start time.
     */
    private void startOrder(Context context, ChargeInfo chargeInfo) {
        // 发送订单开始行程广播
        Intent intent = new Intent("top.talvenia.tourist.START_ORDER");
        Bundle bundle = new Bundle();
        bundle.putSerializable("top.talvenia.tourist.START_ORDER_charge_info", chargeInfo);
        intent.putExtras(bundle);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Sends END_ORDER with no extras, limited to this app's package like the other broadcasts
     * here.
     */
    private void endOrderNotify(Context context) {
        // 发送广播通知UI订单结束
        Intent intent = new Intent("top.talvenia.tourist.END_ORDER");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * CANCEL_ORDER likewise carries no extras, so receivers learn only that the order was
     * cancelled.
     */
    private void cancelOrderNotify(Context context) {
        // 发送广播通知UI订单取消
        Intent intent = new Intent("top.talvenia.tourist.CANCEL_ORDER");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
