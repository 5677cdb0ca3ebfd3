/*
 * Tests the Found tab hosted in a bare Activity after a seeded login on the stub. The service grid
 * must load 北京's services, a service tile and the other tiles must start the expected activities,
 * and the place picker's result must reload the tab for 上海. Views are read by building adapter
 * rows, and started activities are taken from the host's shadow queue, one per read.
 */
package top.talvenia.tourist.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.text;
import static top.talvenia.tourist.StubSession.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.CircleStubSession;
import top.talvenia.tourist.circlepage.TravelCircleActivity;
import top.talvenia.tourist.controller.activity.WebViewActivity;
import top.talvenia.tourist.filter.FilterActivity;

/**
 * The Found tab: its tiles, the local services of the city the tourist is in, and another place
 * picked in the local-service place list.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundFragmentTest {

    private Activity host;
    private FoundFragment found;

    @Before
    public void setUp() throws Exception {
        // The seeded stub data supplies the 北京 and 上海 service lists and the three-place picker
        // list asserted below.
        CircleStubSession.loginSeeded();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        found = FoundFragment.newInstance();
        // commitNow runs the transaction at once, so found.getView() already exists when setUp
        // returns. A plain commit would leave it pending on the looper.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, found).commitNow();
    }

    @Test
    public void showsServicesOfCurrentCityAndReloadsForPickedPlace() throws Exception {
        // The services arrive asynchronously, so the grid is polled until it holds exactly these
        // names in this order.
        waitUntil("北京 services", () -> services().equals(list("美食", "住宿", "租车")));

        // a service opens its page in the web view, titled with its name
        GridView grid = (GridView) found.getView().findViewById(R.id.local_service_grid);
        // Position 1 is 住宿, the second name in the list waited for above. Its view is built from
        // the adapter and clicked.
        grid.getAdapter().getView(1, null, grid).performClick();
        // getNextStartedActivity removes the intent from the host's queue, so later reads see only
        // newer starts.
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("住宿", page.getStringExtra("title_key"));
        assertNotNull(page.getStringExtra("url_key"));

        // the place row opens the picker for the main screen (request 262), 北京 checked first
        found.getView().findViewById(R.id.local_service_view).performClick();
        // The place row uses startActivityForResult, so the shadow keeps both the intent and the
        // request code.
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(LocalServicePlaceSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(LocalServicePlaceSelectActivity.SERVICE_PLACE_REQUEST_CODE, pick.requestCode);
        LocalServicePlaceSelectActivity picker =
                Robolectric.buildActivity(LocalServicePlaceSelectActivity.class, pick.intent).setup().get();
        ListView places = (ListView) picker.findViewById(R.id.place_select_list);
        // The picker loads its places asynchronously, and the list is complete at three rows.
        waitUntil("place list", () -> places.getAdapter() != null && places.getAdapter().getCount() == 3);
        assertEquals("北京", text(row(places, 0), R.id.place_name));
        assertEquals(View.GONE, picker.findViewById(R.id.loading_empty_view).getVisibility());
        // Looking 上海 up by name keeps the test independent of where it sits after 北京.
        int shanghai = indexOf(places, "上海");
        // The position is passed as both position and id.
        places.performItemClick(row(places, shanghai), shanghai, shanghai);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The pick sets RESULT_OK and closes the picker.
        assertEquals(true, picker.isFinishing());

        // the main screen hands the result to this tab, which reloads for 上海
        found.onActivityResult(pick.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("上海", ((TextView) found.getView().findViewById(R.id.place)).getText().toString());
        // The reload for 上海 replaces the grid with its two services.
        waitUntil("上海 services", () -> services().equals(list("美食", "演出")));
    }

    @Test
    public void tilesOpenCircleFilterAndWebPages() throws Exception {
        View v = found.getView();
        v.findViewById(R.id.circle_view).performClick();
        // Each next() takes one started activity, so every click must start exactly one activity
        // for the checks to line up.
        assertEquals(TravelCircleActivity.class.getName(), next());
        v.findViewById(R.id.filter_view).performClick();
        assertEquals(FilterActivity.class.getName(), next());
        v.findViewById(R.id.community_view).performClick();
        assertEquals(WebViewActivity.class.getName(), next());
        v.findViewById(R.id.guide_show_view).performClick();
        // This tile opens a web page, so only its title extra is checked.
        Intent show = shadowOf(host).getNextStartedActivity();
        assertEquals("旅游明星跟踪", show.getStringExtra("title_key"));
    }

    private String next() {
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Builds each cell from the adapter rather than from on-screen children, so every name is read
     * even when the grid has not laid all cells out.
     */
    private List<String> services() {
        GridView grid = (GridView) found.getView().findViewById(R.id.local_service_grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(text(grid.getAdapter().getView(i, null, grid), R.id.service_name));
        }
        return names;
    }

    /**
     * Uses the on-screen child when row i is laid out, shifted by the first visible position. For
     * example, with rows 2 onward shown, row 3 is child 1. Otherwise it builds the row from the
     * adapter.
     */
    private static View row(ListView list, int i) {
        View shown = list.getChildAt(i - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(i, null, list);
    }

    private static int indexOf(ListView list, String place) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (place.equals(text(list.getAdapter().getView(i, null, list), R.id.place_name))) {
                return i;
            }
        }
        // Fails the test with the missing name rather than returning -1 into performItemClick.
        throw new AssertionError(place + " not listed");
    }

    /**
     * Builds an ArrayList so that services().equals compares names element by element and in
     * order.
     */
    private static List<String> list(String... names) {
        List<String> l = new ArrayList<>();
        for (String n : names) {
            l.add(n);
        }
        return l;
    }
}
