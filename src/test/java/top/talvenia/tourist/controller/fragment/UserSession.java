package top.talvenia.tourist.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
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
import top.talvenia.tourist.controller.receiver.xg.OrderPayPushOrderInfoCoupon;
import top.talvenia.tourist.model.api.params.GetOrderDetailParams;
import top.talvenia.tourist.model.api.params.GetPersonalInfoParams;
import top.talvenia.tourist.model.api.params.LoginParams;
import top.talvenia.tourist.model.api.params.PayRequestParams;
import top.talvenia.tourist.model.api.params.RegisterParams;
import top.talvenia.tourist.model.api.response.BaseResponse;
import top.talvenia.tourist.model.api.response.GetPersonalInfoResponse;
import top.talvenia.tourist.model.api.response.GetPersonalInfoResponseUserInfo;
import top.talvenia.tourist.model.api.response.LoginResponse;
import top.talvenia.tourist.model.api.response.OrderDetailResponse;
import top.talvenia.tourist.model.api.response.OrderDetailResponseData;
import top.talvenia.tourist.model.api.response.PayRequestResponse;
import top.talvenia.tourist.model.api.response.RegisterResponse;
import top.talvenia.tourist.model.datebase.ormlite.DatabaseHelper;
import top.talvenia.tourist.utils.SettingUtil;

/**
 * The user-centre tests' session: the stub server, a fresh local database, and a user logged in the
 * way LoginFragment and RegisterFragment leave one (ticket, login version and phone in SettingUtil and
 * CommonVar).
 */
final class UserSession {

    static final String SEEDED_PHONE = "13800000001";

    private UserSession() {
    }

    /** Starts the stub and gives this test its own database (the helper is a process singleton). */
    static void start() {
        StubServer.startOnce();
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
    }

    /** Logs in the stub's seeded user (13800000001 / 123456). */
    static String logInSeeded() throws Exception {
        LoginParams params = new LoginParams();
        params.setPhone(SEEDED_PHONE);
        params.setPswd(Md5Helper.getMd5(SEEDED_PHONE + "123456"));
        params.setTicket("");
        params.setType(0);
        LoginResponse login = call(Api.LOG_IN, params, LoginResponse.class);
        assertEquals(login.getMsg(), 0, login.getCode());
        keep(SEEDED_PHONE, login.getData().getTicket(), login.getData().getUser().getLogin_version());
        return SEEDED_PHONE;
    }

    /** Registers a new user (who gets the stub's coupons) and logs it in; returns the phone. */
    static String newUser(String name) throws Exception {
        String phone = "136" + String.format("%08d", new Random().nextInt(100000000));
        GenRegisterSmsCodeParams sms = new GenRegisterSmsCodeParams();
        sms.setPhone(phone);
        assertEquals(0, call(Api.REGIST_SMS_CODE_REGISTER, sms, BaseResponse.class).getCode());
        RegisterParams register = new RegisterParams();
        register.setPhone(phone);
        register.setPswd(Md5Helper.getMd5(phone + "secret"));
        register.setSmscode(StubServer.lastSmsCode(phone));
        register.setName(name);
        RegisterResponse registered = call(Api.USER_REGIST, register, RegisterResponse.class);
        assertEquals(registered.getMsg(), 0, registered.getCode());
        keep(phone, registered.getData().getTicket(), registered.getData().getUser().getLogin_version());
        return phone;
    }

    private static void keep(String phone, String ticket, int loginVersion) {
        Context app = RuntimeEnvironment.getApplication();
        SettingUtil.setTicket(app, ticket);
        SettingUtil.setLoginVersion(app, loginVersion);
        SettingUtil.setUserId(app, phone);
        CommonVar.getInstance().setTicket(ticket);
        CommonVar.getInstance().setLoginVersion(loginVersion);
        CommonVar.getInstance().setUserId(phone);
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
        ArrayList<Integer> ids = new ArrayList<>();
        int discount = 0;
        for (OrderPayPushOrderInfoCoupon coupon : order.getCoupon()) {
            ids.add(coupon.getId());
            discount += coupon.getDiscount();
        }
        PayRequestParams pay = new PayRequestParams(Math.max(1, order.getMoney() - discount), "alipay", ids,
                order.getDescription(), orderId, phone);
        PayRequestResponse charge = call(Api.PAY_REQUEST, pay, PayRequestResponse.class);
        assertEquals(charge.getMsg(), 0, charge.getCode());
        StubServer.control("/stub/charge/paid?orderid=" + orderId);
    }

    /** The user as the stub keeps it now. */
    static GetPersonalInfoResponseUserInfo stubUser(String phone) throws Exception {
        GetPersonalInfoParams params = new GetPersonalInfoParams();
        params.setPhone(phone);
        GetPersonalInfoResponse reply = call(Api.GET_PERSON_INFO, params, GetPersonalInfoResponse.class);
        assertEquals(reply.getMsg(), 0, reply.getCode());
        return reply.getData().getUser();
    }

    /** The params the app last sent to an API path, as the stub received them. */
    static JsonObject lastRequest(String path) {
        return JsonParser.parseString(StubServer.control("/stub/request?path=" + path)).getAsJsonObject();
    }

    static <T extends BaseResponse> T call(Api api, BaseParams params, Class<T> clazz) throws Exception {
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
        idleUntil(() -> result[0] != null);
        assertTrue(api + " failed", clazz.isInstance(result[0]));
        return clazz.cast(result[0]);
    }

    /** Idles the main looper, its clock going with real time, until done (10 s at most). */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Idles the main looper for about ms of real time. */
    static void idleFor(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
