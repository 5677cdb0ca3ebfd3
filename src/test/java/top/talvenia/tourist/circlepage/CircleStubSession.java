package top.talvenia.tourist.circlepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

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
import top.talvenia.tourist.model.api.params.CirclePageParams.GetOneGuider;
import top.talvenia.tourist.model.api.params.CirclePageParams.LocationParam;
import top.talvenia.tourist.model.api.params.GenRegisterSmsCodeParams;
import top.talvenia.tourist.model.api.params.LoginParams;
import top.talvenia.tourist.model.api.params.RegisterParams;
import top.talvenia.tourist.model.api.response.BaseResponse;
import top.talvenia.tourist.model.api.response.CirclePageResponse.GetOneGuideResponse;
import top.talvenia.tourist.model.api.response.CirclePageResponse.LocationResponse;
import top.talvenia.tourist.model.api.response.GenRegisterSmsCodeResponse;
import top.talvenia.tourist.model.api.response.LoginResponse;
import top.talvenia.tourist.model.api.response.RegisterResponse;
import top.talvenia.tourist.pulltorefresh.PullToRefreshBase;

/**
 * What the found, travel circle and person centre tests share: a tourist logged in on the stub
 * server in 北京 with the city list the main screen loads, guide orders played through the stub's
 * controls, a finger pulling a list, and bounded waits.
 */
public final class CircleStubSession {

    /** The seeded tourist with travel-circle posts. */
    public static final String SEEDED = "13800000001";
    public static final String LI_MING = "13900000001";

    private CircleStubSession() {
    }

    public static String loginSeeded() throws Exception {
        StubServer.startOnce();
        login(SEEDED, "123456");
        inBeijing();
        return SEEDED;
    }

    public static String loginNewTourist() throws Exception {
        StubServer.startOnce();
        CommonVar.getInstance().setTicket(null);
        CommonVar.getInstance().setLoginVersion(-1);
        String phone = "136" + String.format("%08d", new Random().nextInt(100000000));
        GenRegisterSmsCodeParams sms = new GenRegisterSmsCodeParams();
        sms.setPhone(phone);
        assertEquals(0, call(Api.REGIST_SMS_CODE_REGISTER, sms, GenRegisterSmsCodeResponse.class).getCode());
        RegisterParams register = new RegisterParams();
        register.setPhone(phone);
        register.setPswd(Md5Helper.getMd5(phone + "secret"));
        register.setSmscode(StubServer.lastSmsCode(phone));
        register.setName("小游");
        assertEquals(0, call(Api.USER_REGIST, register, RegisterResponse.class).getCode());
        login(phone, "secret");
        inBeijing();
        return phone;
    }

    private static void login(String phone, String password) throws Exception {
        CommonVar cv = CommonVar.getInstance();
        cv.setTicket(null);
        cv.setLoginVersion(-1);
        LoginParams login = new LoginParams();
        login.setPhone(phone);
        login.setPswd(Md5Helper.getMd5(phone + password));
        login.setTicket("");
        login.setType(0);
        LoginResponse loggedIn = call(Api.LOG_IN, login, LoginResponse.class);
        assertEquals(0, loggedIn.getCode());
        cv.setUserId(phone);
        cv.setTicket(loggedIn.getData().getTicket());
        cv.setLoginVersion(loggedIn.getData().getUser().getLogin_version());
    }

    /** Located in 北京, and the city list in as the main screen loads it at start. */
    private static void inBeijing() throws Exception {
        CommonVar cv = CommonVar.getInstance();
        cv.setCurrentCity("北京");
        cv.setCurrentProvince("北京");
        cv.setCurrentSelectCity(null);
        cv.setCurrentLocalServiceCity(null);
        LocationParam param = new LocationParam();
        param.setPhone(cv.getUserId());
        LocationResponse places = call(Api.GET_LOCATION_LIST, param, LocationResponse.class);
        assertEquals(0, places.getCode());
        cv.setCityList(places.getData().getPlacelist());
    }

    /** The tourist booked a guide who then gave and ended the tour: an order a post can be written for. */
    public static String finishedOrderWith(String guidephone) throws Exception {
        StubServer.control("/stub/guide/move?phone=" + guidephone + "&status=11");
        GetOneGuider book = new GetOneGuider();
        book.setPhone(CommonVar.getInstance().getUserId());
        book.setGuidephone(guidephone);
        GetOneGuideResponse booked = call(Api.ORDER_APPOINT_GUIDE, book, GetOneGuideResponse.class);
        assertEquals(0, booked.getCode());
        String orderid = booked.getData().getOrderid();
        StubServer.control("/stub/order/start?orderid=" + orderid);
        StubServer.control("/stub/order/end?orderid=" + orderid + "&duration=3600");
        return orderid;
    }

    public static JsonObject control(String pathAndQuery) {
        return JsonParser.parseString(StubServer.control(pathAndQuery)).getAsJsonObject();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The finger drags the list down from its top and lets go. */
    public static void pullDown(PullToRefreshBase<?> ptr) {
        layout(ptr);
        drag(ptr, new float[]{100, 200, 500, 700});
    }

    /** The finger scrolls to the end of the list, drags it up from there and lets go. */
    public static void pullUp(PullToRefreshBase<?> ptr, android.widget.ListView list) {
        list.setSelection(list.getCount() - 1);
        layout(ptr);
        drag(ptr, new float[]{700, 500, 200, 100});
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    private static void drag(View v, float[] ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 200, ys[i], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, ys[ys.length - 1], 0));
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
        waitUntil(api.name(), () -> result[0] != null);
        return clazz.cast(result[0]);
    }
}
