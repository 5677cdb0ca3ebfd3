package top.talvenia.tourist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import stubserver.StubServer;

/**
 * Runs the app as the device would, not a test (surefire's default run skips the name):
 * {@code mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false}.
 * Starts the stub server, the manifest's application and LAUNCHER activity, then each activity the app starts,
 * until none is started for a while or -Dlaunch.seconds (default 10) pass. Plays a GPS and network fix at
 * -Dlaunch.lat / -Dlaunch.lng (default 北京's centre) and the geocoder ({@link ShadowCityGeocoder}).
 * Prints each activity reached and writes the last one's window to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCityGeocoder.class)
public class Launcher {

    /** How long the app may stay without starting another activity before the run ends. */
    private static final long QUIET_MILLIS = 3000;

    /**
     * This is the back stack: the head (peek, push, pop) is the activity in front.
     */
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();

    @Test
    public void launch() throws Exception {
        StubServer.startOnce();
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("launch.seconds", 10);
        // installed and its permissions allowed, as a user who said yes to each prompt
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // requestedPermissions is null when the manifest asks for none.
        if (permissions != null) {
            shadowOf(app).grantPermissions(permissions);
        }
        playLocation(app);

        Deque<Intent> asked = new ArrayDeque<>();
        asked.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        long lastFix = System.currentTimeMillis();
        // With no start yet, quietUntil is 0, so the loop goes on only while intents wait; each
        // start extends it by QUIET_MILLIS.
        long quietUntil = 0;
        while (System.currentTimeMillis() < end && (!asked.isEmpty() || System.currentTimeMillis() < quietUntil)) {
            while (!asked.isEmpty()) {
                start(app, asked.poll());
                quietUntil = System.currentTimeMillis() + QUIET_MILLIS;
            }
            finishFinished();
            // The looper time moves 50 ms, and the real sleep gives work on other threads, such as
            // stub calls, time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            // The fix is played again every second, so listeners registered after the first one
            // still get a position.
            if (System.currentTimeMillis() - lastFix >= 1000) {
                playLocation(app);
                lastFix = System.currentTimeMillis();
            }
            // Robolectric hands out the newest start first; the system starts them in order
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                asked.addFirst(intent);
            }
        }
        // The stack is empty when the launch intent started no activity.
        if (!mStack.isEmpty()) {
            writePng(mStack.peek().get(), new File("target", "launch.png"));
        }
    }

    /** Starts the activity the intent names (or resolves to) on top of the current one, as the system would. */
    private void start(Application app, Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("(no activity for " + intent + ")");
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        // asSubclass throws if the component is not an Activity.
        Class<? extends Activity> clazz = Class.forName(component.getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> below = mStack.peek();
        if (below != null) {
            // The one below is paused before the new one starts and stopped after it is shown, as
            // in the system's lifecycle.
            below.pause();
        }
        mStack.push(Robolectric.buildActivity(clazz, intent).setup());
        System.out.println(clazz.getSimpleName());
        if (below != null) {
            below.stop();
        }
    }

    /** Destroys the activities that finished; when the top one did, the one below comes back. */
    private void finishFinished() {
        // The top one is resumed, so it needs pause and stop before destroy; those below are
        // already stopped.
        boolean topFinished = !mStack.isEmpty() && mStack.peek().get().isFinishing();
        if (topFinished) {
            mStack.pop().pause().stop().destroy();
        }
        // The stack is iterated over a copy, because finished entries are removed from it during
        // the loop.
        for (ActivityController<? extends Activity> c : mStack.toArray(new ActivityController[0])) {
            if (c.get().isFinishing()) {
                c.destroy();
                mStack.remove(c);
            }
        }
        if (topFinished && !mStack.isEmpty()) {
            // The one below was stopped when it was covered, so it is restarted and then resumed.
            mStack.peek().restart().resume();
            System.out.println(mStack.peek().get().getClass().getSimpleName());
        }
    }

    /** The device's position fix, from the GPS and the network provider. */
    static void playLocation(Application app) {
        // The properties are read on every call; a value that is not a number throws
        // NumberFormatException.
        double lat = Double.parseDouble(System.getProperty("launch.lat", "39.9042"));
        double lng = Double.parseDouble(System.getProperty("launch.lng", "116.4074"));
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            // The GPS fix claims 10 m accuracy and the network fix 50 m.
            fix.setAccuracy(LocationManager.GPS_PROVIDER.equals(provider) ? 10 : 50);
            fix.setTime(System.currentTimeMillis());
            // The fix carries both wall-clock time and elapsed time from the same moment it is
            // played.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
        }
    }

    /** Draws the activity's window at 720x1280 (360x640 dp at xhdpi) into a PNG. */
    static void writePng(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // These pixel sizes must stay in step with the @Config qualifiers: 360x640 dp times 2 at
        // xhdpi gives 720x1280.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory may not exist yet when the run starts.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
