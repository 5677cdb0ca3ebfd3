package top.talvenia.tourist.firstpageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.MainActivityNew;
import top.talvenia.tourist.crypt.helper.Md5Helper;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBack;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.BaseParams;
import top.talvenia.tourist.model.api.params.GenRegisterSmsCodeParams;
import top.talvenia.tourist.model.api.params.RegisterParams;
import top.talvenia.tourist.model.api.response.BaseResponse;
import top.talvenia.tourist.model.api.response.RegisterResponse;
import top.talvenia.tourist.model.order.OrderState;
import top.talvenia.tourist.utils.SettingUtil;

/**
 * The main screen tests' device and session: the stub server, the location permission and providers, a GPS fix,
 * a new user registered on the stub (password "secret"), the main screen opened on it, and waits that idle the
 * main looper.
 */
public final class MainScreen {

    /** 北京's centre, where the stub's guides 13900000001 (李明) and 13900000002 (王芳) are online. */
    public static final double BEIJING_LAT = 39.9042;
    public static final double BEIJING_LNG = 116.4074;

    public final ActivityController<MainActivityNew> controller;
    public final MainActivityNew activity;

    private MainScreen(ActivityController<MainActivityNew> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /**
     * The stub, and the process-wide state a previous test may have left (order state, cities); location allowed,
     * GPS on or off.
     */
    public static void prepareDevice(boolean gpsOn) {
        StubServer.startOnce();
        OrderState.getIntance().setOrderState(-1);
        CommonVar cv = CommonVar.getInstance();
        cv.setCurrentCity(null);
        cv.setCurrentProvince(null);
        cv.setCurrentMapCity(null);
        cv.setCurrentMapCityId(null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** The in-page guide was seen before, so it does not cover the screen. */
    public static void guideSeen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("firstEntry", Context.MODE_PRIVATE)
                .edit().putBoolean("firstDescription", true).commit();
    }

    /** The device's GPS fix. */
    public static void fix(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
    }

    /** Registers a new user on the stub and keeps the session as RegisterFragment does; returns the phone. */
    public static String newUser() throws Exception {
        String phone = "135" + String.format("%08d", new Random().nextInt(100000000));
        GenRegisterSmsCodeParams sms = new GenRegisterSmsCodeParams();
        sms.setPhone(phone);
        assertEquals(0, call(Api.REGIST_SMS_CODE_REGISTER, sms, BaseResponse.class).getCode());
        RegisterParams register = new RegisterParams();
        register.setPhone(phone);
        register.setPswd(Md5Helper.getMd5(phone + "secret"));
        register.setSmscode(StubServer.lastSmsCode(phone));
        register.setName("游客" + phone.substring(7));
        RegisterResponse registered = call(Api.USER_REGIST, register, RegisterResponse.class);
        assertEquals(registered.getMsg(), 0, registered.getCode());
        Context app = RuntimeEnvironment.getApplication();
        SettingUtil.setTicket(app, registered.getData().getTicket());
        SettingUtil.setLoginVersion(app, registered.getData().getUser().getLogin_version());
        SettingUtil.setUserId(app, phone);
        CommonVar.getInstance().setTicket(registered.getData().getTicket());
        CommonVar.getInstance().setLoginVersion(registered.getData().getUser().getLogin_version());
        CommonVar.getInstance().setUserId(phone);
        return phone;
    }

    public static MainScreen open(Intent intent) {
        return new MainScreen(Robolectric.buildActivity(MainActivityNew.class, intent).setup());
    }

    /** A new user, the guide seen, a fix in 北京, the main screen, and the map's city found. */
    public static MainScreen openInBeijing() throws Exception {
        prepareDevice(true);
        guideSeen();
        newUser();
        fix(BEIJING_LAT, BEIJING_LNG);
        MainScreen main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivityNew.class));
        fix(BEIJING_LAT, BEIJING_LNG);
        waitUntil("the city from the fix", () -> "北京".equals(CommonVar.getInstance().getCurrentMapCity()));
        return main;
    }

    public BaiduMap map() {
        return ((MapView) activity.findViewById(R.id.map_view)).getMap();
    }

    public List<Marker> markers() {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : new ArrayList<>(map().overlays)) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    public void close() {
        controller.pause().stop().destroy();
    }

    /** One backend call through the app's HttpRequest, as another phone's app would make it. */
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
        waitUntil(api.toString(), () -> result[0] != null);
        assertTrue(api + " failed", clazz.isInstance(result[0]));
        return clazz.cast(result[0]);
    }

    /**
     * Idles the main looper until done, 15 s of real time at most. The looper's clock runs ahead of real time
     * (100 ms a step), so delayed posts (the map's 10 s refresh, the charge's 10 s update) come soon; the order
     * poll runs on a real-time timer every 5 s.
     */
    public static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
