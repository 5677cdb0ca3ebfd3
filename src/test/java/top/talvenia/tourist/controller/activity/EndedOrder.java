package top.talvenia.tourist.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.util.Random;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import top.talvenia.tourist.crypt.helper.Md5Helper;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBack;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.BaseParams;
import top.talvenia.tourist.model.api.params.GenRegisterSmsCodeParams;
import top.talvenia.tourist.model.api.params.GetOrdersParams;
import top.talvenia.tourist.model.api.params.RegisterParams;
import top.talvenia.tourist.model.api.response.BaseResponse;
import top.talvenia.tourist.model.api.response.OrdersResponse;
import top.talvenia.tourist.model.api.response.OrdersResponseDataOrderInfo;
import top.talvenia.tourist.model.api.response.RegisterResponse;
import top.talvenia.tourist.model.datebase.ormlite.BaseDaoObject;
import top.talvenia.tourist.model.datebase.tables.PayOrderInfo;
import top.talvenia.tourist.utils.SettingUtil;

/**
 * A new user (with the stub's coupons) whose trip the stub booked, started and ended; the PayOrderInfo row is
 * saved from Api.GET_UNFINISHED_ORDER the way the map's startPay does, so PayActivity can open on it.
 */
public final class EndedOrder {

    public final String phone;
    public final String orderId;

    private EndedOrder(String phone, String orderId) {
        this.phone = phone;
        this.orderId = orderId;
    }

    public static EndedOrder create(int durationSeconds) throws Exception {
        StubServer.startOnce();
        Context app = RuntimeEnvironment.getApplication();
        String phone = "137" + String.format("%08d", new Random().nextInt(100000000));

        GenRegisterSmsCodeParams sms = new GenRegisterSmsCodeParams();
        sms.setPhone(phone);
        assertEquals(0, call(Api.REGIST_SMS_CODE_REGISTER, sms, BaseResponse.class).getCode());
        RegisterParams register = new RegisterParams();
        register.setPhone(phone);
        register.setPswd(Md5Helper.getMd5(phone + "secret"));
        register.setSmscode(StubServer.lastSmsCode(phone));
        register.setName("游客" + phone.substring(7));
        RegisterResponse registered = call(Api.USER_REGIST, register, RegisterResponse.class);
        assertEquals(0, registered.getCode());
        CommonVar.getInstance().setTicket(registered.getData().getTicket());
        CommonVar.getInstance().setLoginVersion(registered.getData().getUser().getLogin_version());
        CommonVar.getInstance().setUserId(phone);
        SettingUtil.setUserId(app, phone);

        PhoneParams book = new PhoneParams();
        book.phone = phone;
        Booked booked = call(Api.GET_GUIDE, book, Booked.class);
        assertEquals(booked.getMsg(), 0, booked.getCode());
        String orderId = booked.data.orderid;
        StubServer.control("/stub/order/start?orderid=" + orderId);
        StubServer.control("/stub/order/end?orderid=" + orderId + "&duration=" + durationSeconds);

        GetOrdersParams unfinished = new GetOrdersParams();
        unfinished.setPhone(phone);
        OrdersResponse orders = call(Api.GET_UNFINISHED_ORDER, unfinished, OrdersResponse.class);
        OrdersResponseDataOrderInfo info = orders.getData().getOrderlist().get(0);
        assertEquals(3, info.getStatus());
        PayOrderInfo payOrderInfo = new PayOrderInfo();
        payOrderInfo.setOrderId(orderId);
        payOrderInfo.setAmount(info.getMoney());
        payOrderInfo.setSafetypay(info.getSafetypay());
        payOrderInfo.setServicepay(info.getServicepay());
        payOrderInfo.setExtrapay(info.getExtrapay());
        payOrderInfo.setDuration(info.getDuration());
        payOrderInfo.setDescription(info.getDescription());
        payOrderInfo.setCouponList(info.getCoupon());
        payOrderInfo.setGuidePhone(info.getGuidephone());
        payOrderInfo.setDateTime(info.getDatetime());
        new BaseDaoObject(app, PayOrderInfo.class).add(payOrderInfo);
        return new EndedOrder(phone, orderId);
    }

    /** The order as the stub keeps it (GET /stub/order). */
    public JsonObject stubOrder() {
        return JsonParser.parseString(StubServer.control("/stub/order?orderid=" + orderId)).getAsJsonObject();
    }

    public Intent payIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("order_id", orderId);
    }

    public static <T extends BaseResponse> T call(Api api, BaseParams params, Class<T> clazz) throws Exception {
        final Object[] result = new Object[1];
        HttpRequest.getInstance().executorAsyncRequest(RuntimeEnvironment.getApplication(), api.url, params,
                new HttpCallBack<T>(clazz) {
                    @Override
                    public void onSuccess(T obj) {
                        result[0] = obj;
                    }

                    @Override
                    public void onFail(Object obj) {
                        result[0] = "fail";
                    }
                });
        waitUntil(() -> result[0] != null);
        assertTrue(api + " failed", clazz.isInstance(result[0]));
        return clazz.cast(result[0]);
    }

    /** Idles the main looper until done, 10 s at most. */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static class PhoneParams extends BaseParams {
        String phone;
    }

    /** The order id of Api.GET_GUIDE's answer (the map's own view reads the rest). */
    public static class Booked extends BaseResponse {
        Data data;

        static class Data {
            String orderid;
        }
    }
}
