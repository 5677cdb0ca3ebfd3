package top.talvenia.tourist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import top.talvenia.tourist.crypt.helper.Md5Helper;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBack;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.BaseParams;
import top.talvenia.tourist.model.api.params.CirclePageParams.LocationParam;
import top.talvenia.tourist.model.api.params.GenRegisterSmsCodeParams;
import top.talvenia.tourist.model.api.params.LoginParams;
import top.talvenia.tourist.model.api.params.RegisterParams;
import top.talvenia.tourist.model.api.response.BaseResponse;
import top.talvenia.tourist.model.api.response.CirclePageResponse.LocationResponse;
import top.talvenia.tourist.model.api.response.GenRegisterSmsCodeResponse;
import top.talvenia.tourist.model.api.response.LoginResponse;
import top.talvenia.tourist.model.api.response.RegisterResponse;
import top.talvenia.tourist.utils.SettingUtil;

/**
 * What the tests against the stub server share: the stub started, a user logged in the way LoginFragment and
 * RegisterFragment leave one (ticket, login version and phone in SettingUtil and CommonVar), placed in 北京,
 * backend calls through the app's HttpRequest, the stub's controls, and bounded waits on the main looper.
 */
public final class StubSession {

    /** The stub's seeded tourist (password 123456), with travel-circle posts. */
    public static final String SEEDED = "13800000001";
    /** 天安门 in 北京, where the tourist stands. */
    public static final double LAT = 39.9087;
    public static final double LON = 116.3975;

    private StubSession() {
    }

    /** The stub started, and no one logged in on this device (CommonVar is what a previous test left). */
    public static void loggedOut() {
        StubServer.startOnce();
        CommonVar cv = CommonVar.getInstance();
        cv.setTicket(null);
        cv.setLoginVersion(-1);
        cv.setUserId(null);
    }

    /** Logs in the stub's seeded user (13800000001 / 123456). */
    public static String logInSeeded() throws Exception {
        loggedOut();
        LoginParams params = new LoginParams();
        params.setPhone(SEEDED);
        // The password goes out as the MD5 of phone followed by password; newUser uses the same
        // rule.
        params.setPswd(Md5Helper.getMd5(SEEDED + "123456"));
        params.setTicket("");
        params.setType(0);
        LoginResponse login = call(Api.LOG_IN, params, LoginResponse.class);
        // The server's message is the assertion text, so a refused login shows its reason.
        assertEquals(login.getMsg(), 0, login.getCode());
        keep(SEEDED, login.getData().getTicket(), login.getData().getUser().getLogin_version());
        return SEEDED;
    }

    /**
     * Registers a new user (password "secret", who gets the stub's coupons) with the SMS code the stub sent, and
     * keeps the session as RegisterFragment does; returns the phone.
     */
    public static String newUser(String name) throws Exception {
        loggedOut();
        // This gives an 11-digit phone starting 136; %08d keeps leading zeros, so 42 becomes
        // 13600000042.
        String phone = "136" + String.format("%08d", new Random().nextInt(100000000));
        GenRegisterSmsCodeParams sms = new GenRegisterSmsCodeParams();
        sms.setPhone(phone);
        assertEquals(0, call(Api.REGIST_SMS_CODE_REGISTER, sms, GenRegisterSmsCodeResponse.class).getCode());
        RegisterParams register = new RegisterParams();
        register.setPhone(phone);
        register.setPswd(Md5Helper.getMd5(phone + "secret"));
        // The SMS code is read back through the stub's control, since no SMS is sent.
        register.setSmscode(StubServer.lastSmsCode(phone));
        register.setName(name);
        RegisterResponse registered = call(Api.USER_REGIST, register, RegisterResponse.class);
        assertEquals(registered.getMsg(), 0, registered.getCode());
        keep(phone, registered.getData().getTicket(), registered.getData().getUser().getLogin_version());
        return phone;
    }

    /**
     * The session goes both to SettingUtil's stored settings and to the in-memory CommonVar, so
     * code reading either one finds the same user.
     */
    private static void keep(String phone, String ticket, int loginVersion) {
        Context app = RuntimeEnvironment.getApplication();
        SettingUtil.setTicket(app, ticket);
        SettingUtil.setLoginVersion(app, loginVersion);
        SettingUtil.setUserId(app, phone);
        CommonVar.getInstance().setTicket(ticket);
        CommonVar.getInstance().setLoginVersion(loginVersion);
        CommonVar.getInstance().setUserId(phone);
    }

    /** Located at 天安门 in 北京 (the map's city), and the city list in as the main screen loads it at start. */
    public static void inBeijing() throws Exception {
        CommonVar cv = CommonVar.getInstance();
        cv.setLat(LAT);
        cv.setLon(LON);
        cv.setCurrentCity("北京");
        cv.setCurrentProvince("北京");
        cv.setCurrentMapCity("北京");
        cv.setCurrentMapCityId("1");
        // These are cleared so a city chosen in an earlier test does not carry over.
        cv.setCurrentSelectCity(null);
        cv.setCurrentLocalServiceCity(null);
        LocationParam param = new LocationParam();
        // This uses the user id set by logInSeeded or newUser, so it must be called after one of
        // them.
        param.setPhone(cv.getUserId());
        LocationResponse places = call(Api.GET_LOCATION_LIST, param, LocationResponse.class);
        assertEquals(0, places.getCode());
        cv.setCityList(places.getData().getPlacelist());
    }

    /** One backend call through the app's HttpRequest, as another phone's app would make it. */
    public static <T extends BaseResponse> T call(Api api, BaseParams params, Class<T> clazz) throws Exception {
        // The one-slot array is a holder the callback can write into. Success and failure both
        // fill it, so the wait ends either way, and a failure string then fails the isInstance
        // check.
        final Object[] result = new Object[1];
        HttpRequest.getInstance().executorAsyncRequest(RuntimeEnvironment.getApplication(), api.url, params,
                new HttpCallBack<T>(clazz) {
                    @Override
                    public void onSuccess(T obj) {
                        result[0] = obj;
                    }

                    @Override
                    public void onFail(Object obj) {
                        result[0] = "fail: " + obj;
                    }
                });
        // The clock stands still here, so only what is already due on the main looper runs while
        // the answer is awaited.
        waitUntil(api.name(), () -> result[0] != null);
        assertTrue(api + " " + result[0], clazz.isInstance(result[0]));
        return clazz.cast(result[0]);
    }

    /** One of the stub's controls (/stub/...), its answer. */
    public static JsonObject control(String pathAndQuery) {
        return JsonParser.parseString(StubServer.control(pathAndQuery)).getAsJsonObject();
    }

    /** The params the app last sent to an API path, as the stub server got them. */
    public static JsonObject lastRequest(String path) {
        JsonObject reply = control("/stub/request?path=" + path);
        // A JSON null means the stub has not seen that path called.
        return reply.get("params").isJsonNull() ? null : reply.getAsJsonObject("params");
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, its clock standing, until done (15 s at most). */
    public static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        // With a step of 0, delayed messages on the main looper never come due.
        idleUntil(what, 0, done);
    }

    /** Idles the main looper, its clock going with real time, until done (15 s at most). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        idleUntil("the condition", 20, done);
    }

    /**
     * Idles the main looper until done, 15 s of real time at most; its clock goes on stepMillis a step (0: it
     * stands, and only what is due now runs).
     */
    public static void idleUntil(String what, long stepMillis, Callable<Boolean> done) throws Exception {
        // The bound is real time, not looper time, so it holds whatever the step is.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            if (stepMillis > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            } else {
                idle();
            }
            // done is checked after each idle; an exception it throws ends the wait and reaches
            // the test.
            if (done.call()) {
                return;
            }
            // The wait fails only after the condition was checked once more past the deadline.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // The real sleep lets other threads deliver results between checks.
            Thread.sleep(10);
        }
    }
}
