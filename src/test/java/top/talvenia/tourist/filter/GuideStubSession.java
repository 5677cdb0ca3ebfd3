package top.talvenia.tourist.filter;

import static top.talvenia.tourist.StubSession.text;
import static top.talvenia.tourist.StubSession.waitUntil;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import top.talvenia.tourist.R;
import top.talvenia.tourist.StubSession;
import top.talvenia.tourist.pulltorefresh.PullToRefreshListView;

/**
 * What the guide list and guide page tests share besides {@link StubSession}: a new tourist logged in on the
 * stub server and standing at 天安门 in 北京 (the map's city), the stub's 北京 guides as seeded, and the list.
 */
public final class GuideStubSession {

    private GuideStubSession() {
    }

    /**
     * Puts the seeded guides back first, then registers a new tourist and places them in 北京.
     * Returns the new tourist's phone.
     */
    public static String loginInBeijing() throws Exception {
        StubServer.startOnce();
        // the seeded 北京 guides where they start (other tests may have moved them)
        StubServer.control("/stub/guide/move?phone=13900000001&latitude=39.9163&longtitude=116.3972&status=11");
        StubServer.control("/stub/guide/move?phone=13900000002&latitude=39.9289&longtitude=116.3883&status=11");
        // This guide is moved with status 10, unlike the other two, which get 11.
        StubServer.control("/stub/guide/move?phone=13900000003&latitude=39.999&longtitude=116.2755&status=10");
        String phone = StubSession.newUser("游客");
        StubSession.inBeijing();
        return phone;
    }

    /** The home screen's guide-list tab, loaded. */
    public static View homeTab() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FilterFragmentView tab = new FilterFragmentView(host);
        host.setContentView(tab);
        waitLoaded(tab);
        return tab;
    }

    /** A request went out (loading shown) and its list is in: the loading view is gone. */
    public static void waitLoaded(View screen) throws Exception {
        View loading = screen.findViewById(R.id.loading_empty_view);
        // Passes only once the loading view is GONE. A list that came back empty passes too, so
        // callers check count() themselves.
        waitUntil("guide list", () -> loading.getVisibility() == View.GONE);
    }

    public static ListView list(View screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.result_list)).getRefreshableView();
    }

    public static int count(View screen) {
        ListAdapter adapter = list(screen).getAdapter();
        // A null adapter means no list has arrived yet, and it counts as 0 rows.
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Row i as the list draws it. */
    public static View row(View screen, int i) {
        ListView list = list(screen);
        // Asks the adapter directly with no recycled view, so the row is built even when the
        // ListView never laid it out.
        return list.getAdapter().getView(i, null, list);
    }

    public static List<String> names(View screen) {
        List<String> names = new ArrayList<>();
        // Calls count() again on each pass, so the loop follows the adapter as it is now.
        for (int i = 0; i < count(screen); i++) {
            names.add(text(row(screen, i), R.id.name));
        }
        return names;
    }

    /** The guide's average score as the stub holds it now, one decimal. */
    public static float guideScore(String phone) {
        JsonObject g = StubSession.control("/stub/guide/move?phone=" + phone).getAsJsonObject("guide");
        // For example, scoresum 14 and scorenum 3 give 46.67, which rounds to 47 and then 4.7. A
        // scorenum of 0 does not throw: float division gives Infinity or NaN.
        return Math.round(g.get("scoresum").getAsFloat() * 10 / g.get("scorenum").getAsFloat()) / 10f;
    }
}
