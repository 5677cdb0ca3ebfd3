package top.talvenia.tourist.firstpageview;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import top.talvenia.tourist.R;
import top.talvenia.tourist.StubSession;
import top.talvenia.tourist.controller.activity.MainActivityNew;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.order.OrderState;

/**
 * The main screen tests' device and session: the stub server, the location permission and providers, a GPS fix,
 * a new user registered on the stub ({@link StubSession#newUser}), the main screen opened on it, and waits that
 * idle the main looper.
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
        // -1 is the order state the tests assert when nothing is booked, so a booking left by an
        // earlier test is cleared.
        OrderState.getIntance().setOrderState(-1);
        CommonVar cv = CommonVar.getInstance();
        // The cities are cleared so that openInBeijing's wait on 北京 proves this test's fix set the
        // city, not an earlier test.
        cv.setCurrentCity(null);
        cv.setCurrentProvince(null);
        cv.setCurrentMapCity(null);
        cv.setCurrentMapCityId(null);
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so the screen's first location request is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        // Network location is always on, and only GPS follows the argument.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** The in-page guide was seen before, so it does not cover the screen. */
    public static void guideSeen() {
        // commit() writes synchronously, so the flag is stored before the screen reads it.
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
        // Both the wall clock and the elapsed-realtime clock are stamped now, so any age check on
        // the fix sees it as current.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
    }

    public static MainScreen open(Intent intent) {
        // setup() runs create, start and resume, so the screen is live when this returns.
        return new MainScreen(Robolectric.buildActivity(MainActivityNew.class, intent).setup());
    }

    /** A new user, the guide seen, a fix in 北京, the main screen, and the map's city found. */
    public static MainScreen openInBeijing() throws Exception {
        prepareDevice(true);
        guideSeen();
        StubSession.newUser("游客");
        // The first fix is there before the screen exists, so it is the last known location when
        // the screen starts.
        fix(BEIJING_LAT, BEIJING_LNG);
        MainScreen main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivityNew.class));
        // Sent again after setup, because only listeners registered during setup receive a
        // simulated location.
        fix(BEIJING_LAT, BEIJING_LNG);
        waitUntil("the city from the fix", () -> "北京".equals(CommonVar.getInstance().getCurrentMapCity()));
        return main;
    }

    public BaiduMap map() {
        return ((MapView) activity.findViewById(R.id.map_view)).getMap();
    }

    public List<Marker> markers() {
        List<Marker> markers = new ArrayList<>();
        // Iterates over a copy, so a refresh that changes the map's overlays during the loop
        // cannot throw ConcurrentModificationException.
        for (Overlay overlay : new ArrayList<>(map().overlays)) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    public void close() {
        // Runs the full teardown, so this screen's listeners and timers stop before the next test
        // opens another.
        controller.pause().stop().destroy();
    }

    /** The intent of the next activity the app starts. */
    public static Intent nextStarted() throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        waitUntil("a started activity",
                () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Idles the main looper until done, 15 s of real time at most. The looper's clock runs ahead of real time
     * (100 ms a step), so delayed posts (the map's 10 s refresh, the charge's 10 s update) come soon; the order
     * poll runs on a real-time timer every 5 s.
     */
    public static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        // Each idle step advances the looper clock by 100 ms. A 10 s delayed post therefore fires
        // after about 100 steps, while the 5 s order poll still needs real time to pass.
        StubSession.idleUntil(what, 100, done);
    }
}
