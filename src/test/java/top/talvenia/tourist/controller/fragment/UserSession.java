package top.talvenia.tourist.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.call;

import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import stubserver.StubServer;
import top.talvenia.tourist.controller.receiver.xg.OrderPayPushOrderInfoCoupon;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.params.GetOrderDetailParams;
import top.talvenia.tourist.model.api.params.GetPersonalInfoParams;
import top.talvenia.tourist.model.api.params.PayRequestParams;
import top.talvenia.tourist.model.api.response.GetPersonalInfoResponse;
import top.talvenia.tourist.model.api.response.GetPersonalInfoResponseUserInfo;
import top.talvenia.tourist.model.api.response.OrderDetailResponse;
import top.talvenia.tourist.model.api.response.OrderDetailResponseData;
import top.talvenia.tourist.model.api.response.PayRequestResponse;
import top.talvenia.tourist.model.datebase.ormlite.DatabaseHelper;

/**
 * The user-centre tests' session besides {@link top.talvenia.tourist.StubSession}: the stub server, a fresh
 * local database, the ended order paid, and the user as the stub keeps it.
 */
final class UserSession {

    private UserSession() {
    }

    /** Starts the stub and gives this test its own database (the helper is a process singleton). */
    static void start() {
        StubServer.startOnce();
        // Clearing the static "instance" field drops the helper, and with it the rows, an earlier
        // test left in this process.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
    }

    /**
     * Pays the ended order with the coupons the stub attached, the way PayFragment asks for the charge
     * (Api.PAY_REQUEST), then plays the payment service (/stub/charge/paid): the order is paid, its coupons used.
     */
    static void payWithCoupons(String phone, String orderId) throws Exception {
        GetOrderDetailParams detail = new GetOrderDetailParams();
        detail.setPhone(phone);
        detail.setOrderid(orderId);
        OrderDetailResponseData order = call(Api.GET_ORDER_DETAIL, detail, OrderDetailResponse.class).getData();
        // Ids and discounts of every coupon the stub attached: coupons of 30 and 20 on an order of
        // 100 ask a charge of 50.
        ArrayList<Integer> ids = new ArrayList<>();
        int discount = 0;
        for (OrderPayPushOrderInfoCoupon coupon : order.getCoupon()) {
            ids.add(coupon.getId());
            discount += coupon.getDiscount();
        }
        // Math.max keeps the charge at least 1 when the coupons cover the whole price: 50 less a
        // discount of 60 charges 1.
        PayRequestParams pay = new PayRequestParams(Math.max(1, order.getMoney() - discount), "alipay", ids,
                order.getDescription(), orderId, phone);
        PayRequestResponse charge = call(Api.PAY_REQUEST, pay, PayRequestResponse.class);
        // The stub's message is the failure text, so a refused charge shows its reason.
        assertEquals(charge.getMsg(), 0, charge.getCode());
        // Stands in for the payment service confirming the charge; only then is the order paid.
        StubServer.control("/stub/charge/paid?orderid=" + orderId);
    }

    /** The user as the stub keeps it now. */
    static GetPersonalInfoResponseUserInfo stubUser(String phone) throws Exception {
        GetPersonalInfoParams params = new GetPersonalInfoParams();
        params.setPhone(phone);
        GetPersonalInfoResponse reply = call(Api.GET_PERSON_INFO, params, GetPersonalInfoResponse.class);
        // Code 0 is the stub's success; anything else fails here rather than in the caller.
        assertEquals(reply.getMsg(), 0, reply.getCode());
        return reply.getData().getUser();
    }

    /** Idles the main looper for about ms of real time. */
    static void idleFor(long ms) throws InterruptedException {
        // The looper clock and real time both move by ms: posted tasks come due, and replies on
        // network threads have time to arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }
}
