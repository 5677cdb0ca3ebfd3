/*
 * Tests the main screen through the MainScreen helper, which sets the device's GPS state, can mark
 * the in-page guide as seen, and opens the activity from an intent; tearDown closes it. One test
 * follows a login into the four tabs and the chat list on tab one. Others cover the three-page
 * first-entry guide and its stored flag, the GPS prompt that leads to location settings, the city
 * search round trip through SearchActivity that moves the map, and pressing back twice to leave.
 * StubSession.newUser makes the user each test needs.
 */
package top.talvenia.tourist.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.controller.activity.StartActivityTest.logIn;
import static top.talvenia.tourist.firstpageview.MainScreen.nextStarted;
import static top.talvenia.tourist.firstpageview.MainScreen.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.ralratix.testtalk.chat.ConversationListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import top.talvenia.tourist.R;
import top.talvenia.tourist.ShadowCityGeocoder;
import top.talvenia.tourist.StubSession;
import top.talvenia.tourist.controller.adapter.SampleFragmentPagerAdapter;
import top.talvenia.tourist.firstpageview.MainScreen;
import top.talvenia.tourist.widgets.CustomViewPager;

/**
 * The main screen: its tabs after a login, the in-page guide of a first entry, the GPS prompt, and the city
 * search from the title that moves the map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCityGeocoder.class)
public class MainActivityNewTest {

    /**
     * The screen the running test opened. A test that fails before MainScreen.open leaves it null,
     * so tearDown checks before closing.
     */
    private MainScreen main;

    @After
    public void tearDown() {
        if (main != null) {
            main.close();
        }
    }

    @Test
    public void afterLoginTheMainScreenShowsFourTabsAndTabOneIsTheConversationList() throws Exception {
        // GPS on and the guide marked seen keep both the GPS prompt and the guide overlay away
        // from the tab checks.
        MainScreen.prepareDevice(true);
        MainScreen.guideSeen();
        String phone = StubSession.newUser("游客");

        logIn(phone, "secret");
        // The intent logIn led to must name MainActivityNew before the screen is built from it.
        Intent started = nextStarted();
        assertEquals(MainActivityNew.class.getName(), started.getComponent().getClassName());
        main = MainScreen.open(started);

        TabLayout tabs = (TabLayout) main.activity.findViewById(R.id.sliding_tabs);
        // The tab titles are read from each tab's custom view, in order. Tab 0 is 首页, the pager
        // starts there, and the map fragment view is already in the layout.
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"首页", "消息", "发现", "我的"};
        for (int i = 0; i < 4; i++) {
            TextView title = (TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_title);
            assertEquals(titles[i], title.getText().toString());
        }
        CustomViewPager pager = (CustomViewPager) main.activity.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(main.activity.findViewById(R.id.map_fragment_view));

        tabs.getTabAt(1).select();
        // Selecting a tab moves the pager asynchronously, so the test waits instead of asserting
        // at once.
        waitUntil("tab 1", () -> pager.getCurrentItem() == 1);
        // The adapter's item at position 1 is the chat library's conversation fragment. Its view
        // must be shown and hold the list and the empty-state button with its text.
        Object chats = ((SampleFragmentPagerAdapter) pager.getAdapter()).getItem(1);
        assertTrue(chats instanceof ConversationListFragment);
        View list = ((ConversationListFragment) chats).getView();
        assertNotNull(list);
        assertTrue(list.isShown());
        assertNotNull(list.findViewById(com.ralratix.testtalk.R.id.listView));
        assertEquals("去旅游圈看看", ((TextView) list.findViewById(com.ralratix.testtalk.R.id.btn_error_or_empty)).getText().toString());
    }

    @Test
    public void firstEntryShowsTheGuideUntilItsThreePagesAreTapped() throws Exception {
        MainScreen.prepareDevice(true);
        StubSession.newUser("游客");
        // guideSeen is not called here, so this counts as a first entry and the guide shows.
        main = MainScreen.open(new Intent(RuntimeEnvironment.getApplication(), MainActivityNew.class));
        View guide = main.activity.findViewById(R.id.first_entry_new_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        View pages = main.activity.findViewById(R.id.ll_new_guide);
        assertEquals(View.VISIBLE, main.activity.findViewById(R.id.iv_new_guide_first).getVisibility());
        // Each tap on the guide container moves on one image: first, two, three. The third tap
        // hides the container.
        pages.performClick();
        assertEquals(View.VISIBLE, main.activity.findViewById(R.id.iv_new_guide_two).getVisibility());
        pages.performClick();
        assertEquals(View.VISIBLE, main.activity.findViewById(R.id.iv_new_guide_three).getVisibility());
        pages.performClick();
        assertFalse(pages.isShown());
        // The last tap stores firstDescription as true in the firstEntry preferences. That flag
        // keeps the guide GONE when the screen is opened again below.
        assertTrue(main.activity.getSharedPreferences("firstEntry", Context.MODE_PRIVATE).getBoolean("firstDescription", false));
        // Closed before reopening, so the second open is a new activity that reads the stored
        // flag.
        main.close();

        main = MainScreen.open(new Intent(RuntimeEnvironment.getApplication(), MainActivityNew.class));
        assertEquals(View.GONE, main.activity.findViewById(R.id.first_entry_new_guide).getVisibility());
    }

    @Test
    public void gpsOffAsksToOpenItAfterTheGuideWasSeen() throws Exception {
        MainScreen.prepareDevice(false);
        MainScreen.guideSeen();
        StubSession.newUser("游客");
        main = MainScreen.open(new Intent(RuntimeEnvironment.getApplication(), MainActivityNew.class));
        // The prompt is not there when open returns; it appears only after more looper work, hence
        // the null check first and then the wait.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        waitUntil("the GPS prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请打开GPS开关！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button starts an intent whose action opens the location source settings.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", nextStarted().getAction());
    }

    @Test
    public void pickingACityInTheSearchMovesTheMapThere() throws Exception {
        main = MainScreen.openInBeijing();
        // Waits until the city list in CommonVar is filled, so the search screen has cities to
        // filter.
        waitUntil("the city list", () -> !top.talvenia.tourist.model.CommonVar.getInstance().getCityList().isEmpty());
        // Tapping the title's city starts SearchActivity for a result with request code 5201. The
        // same intent is passed back through receiveResult below.
        main.activity.findViewById(R.id.city).performClick();
        ShadowActivity.IntentForResult search = shadowOf(main.activity).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(5201, search.requestCode);

        SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class, search.intent).setup().get();
        assertEquals("当前城市：北京", ((TextView) searchActivity.findViewById(R.id.tv_current_city)).getText().toString());
        ((EditText) searchActivity.findViewById(R.id.et_search_city)).setText("上海");
        ListView cities = (ListView) searchActivity.findViewById(R.id.lv_city_list);
        assertEquals(1, cities.getAdapter().getCount());
        assertEquals("上海", cities.getAdapter().getItem(0));
        // Tapping that row finishes the search screen with RESULT_OK and the city in the "city"
        // extra.
        shadowOf(cities).performItemClick(0);
        waitUntil("the pick", searchActivity::isFinishing);
        ShadowActivity shadowSearch = shadowOf(searchActivity);
        assertEquals(Activity.RESULT_OK, shadowSearch.getResultCode());
        Intent picked = shadowSearch.getResultIntent();
        assertEquals("上海", picked.getStringExtra("city"));

        // Robolectric does not route the result back by itself. receiveResult hands it to the main
        // screen, which must set the title and move the map centre.
        shadowOf(main.activity).receiveResult(search.intent, Activity.RESULT_OK, picked);
        assertEquals("上海", ((TextView) main.activity.findViewById(R.id.city)).getText().toString());
        // The map centre is compared within 1e-6 degrees of the expected coordinates for 上海.
        LatLng centre = main.map().getMapStatus().target;
        assertEquals(31.2304, centre.latitude, 1e-6);
        assertEquals(121.4737, centre.longitude, 1e-6);
        // 上海's online guide 陈静 is now the nearby one
        waitUntil("上海's guide", () -> {
            // Markers are loaded after the move, so the wait ends when there is exactly one marker
            // and it sits at latitude 31.2397.
            java.util.List<Marker> markers = main.markers();
            return markers.size() == 1 && markers.get(0).getPosition().latitude == 31.2397;
        });
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        MainScreen.prepareDevice(true);
        MainScreen.guideSeen();
        StubSession.newUser("游客");
        // the user came through the login chooser
        Activity chooser = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
        // The chooser built just before stays open. The second back must finish it as well, so
        // leaving the main screen leaves the app instead of going back to the chooser.
        main = MainScreen.open(new Intent(RuntimeEnvironment.getApplication(), MainActivityNew.class));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is handled and returns true, shows the toast and keeps the screen open;
        // the second back finishes it.
        assertTrue(main.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.activity.isFinishing());
        assertTrue(main.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(main.activity.isFinishing());
        assertTrue(chooser.isFinishing());
    }
}
