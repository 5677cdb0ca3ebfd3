/*
 * Checks the guide list against the stub server's guides after a Beijing login: the list tab
 * inside the home screen, the filter screen that hosts the same tab, and the search by name. Each
 * step drives the drop-down panels or buttons and waits for the reload. It then compares the shown
 * names and rows with the JSON body of the list request, as lastRequest hands it back. Filters
 * chosen earlier stay in later requests, so the checks read every selection sent, not only the
 * newest.
 */
package top.talvenia.tourist.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.lastRequest;
import static top.talvenia.tourist.StubSession.text;
import static top.talvenia.tourist.StubSession.waitUntil;
import static top.talvenia.tourist.filter.GuideStubSession.count;
import static top.talvenia.tourist.filter.GuideStubSession.guideScore;
import static top.talvenia.tourist.filter.GuideStubSession.homeTab;
import static top.talvenia.tourist.filter.GuideStubSession.names;
import static top.talvenia.tourist.filter.GuideStubSession.row;
import static top.talvenia.tourist.filter.GuideStubSession.waitLoaded;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.talvenia.tourist.R;
import top.talvenia.tourist.StubSession;
import top.talvenia.tourist.circlepage.PlaceSelectActivity;

/**
 * The guide list (the home screen's list tab and the filter screen) and the search by name,
 * against the stub server's guides.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideListTest {

    private static final String SELECTION_LIST = "/user/get_selection_guidelist";

    @Before
    public void setUp() throws Exception {
        // Each test starts logged in with a fix in Beijing, which makes the list request ask for
        // place id 1.
        GuideStubSession.loginInBeijing();
    }

    @Test
    public void homeTabListsBeijingGuidesWithNameStarsLanguagesAndDistance() throws Exception {
        View tab = homeTab();

        // nearest first: 李明 0.8 km, 王芳 2.4 km, 张伟 (offline) further out
        assertEquals(Arrays.asList("李明", "王芳", "张伟"), names(tab));
        View row = row(tab, 0);
        // The row's stars must match the stub's score for the same guide within 0.05.
        assertEquals(guideScore("13900000001"), ((RatingBar) row.findViewById(R.id.rate_bar)).getRating(), 0.05f);
        assertEquals("普通话 英语", text(row, R.id.language).trim());
        assertEquals("全民叮叮 专业导游", text(row, R.id.type).trim());
        assertEquals("0.8km", text(row, R.id.distance));
        assertEquals("2.4km", text(row(tab, 1), R.id.distance));
        // lastRequest returns the JSON body of the latest call to the path; the place is sent
        // inside the selections array and the latitude as a top-level field.
        JsonObject sent = lastRequest(SELECTION_LIST);
        assertEquals("1", selection(sent, "placeid"));
        assertEquals(String.valueOf(StubSession.LAT), sent.get("latitude").getAsString());
    }

    @Test
    public void sortByScoreThenSexFemaleChangeRequestAndList() throws Exception {
        View tab = homeTab();

        // The sort button opens its panel; the tap on row 1 then reloads the list with sortby
        // score.
        tab.findViewById(R.id.guide_sort).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.sort_list).getVisibility());
        pick(tab.findViewById(R.id.sort_list), 1);   // 评分最高
        waitLoaded(tab);
        assertEquals("score", lastRequest(SELECTION_LIST).get("sortby").getAsString());
        // Reading each row's stars and comparing them with a copy sorted high to low proves the
        // order without fixing the stub's scores; equal scores pass in either order.
        List<Float> stars = new ArrayList<>();
        for (int i = 0; i < count(tab); i++) {
            stars.add(((RatingBar) row(tab, i).findViewById(R.id.rate_bar)).getRating());
        }
        List<Float> sorted = new ArrayList<>(stars);
        Collections.sort(sorted, Collections.reverseOrder());
        assertEquals(3, stars.size());
        assertEquals(sorted, stars);

        tab.findViewById(R.id.guide_sex).performClick();
        pick(tab.findViewById(R.id.sex_list), 2);    // 女
        waitLoaded(tab);
        // The sex filter adds to the earlier choices: the request carries sex 0 for row 2 while
        // still holding place id 1 and the score sort, and one guide stays.
        JsonObject sent = lastRequest(SELECTION_LIST);
        assertEquals("0", selection(sent, "sex"));
        assertEquals("1", selection(sent, "placeid"));
        assertEquals("score", sent.get("sortby").getAsString());
        assertEquals(Collections.singletonList("王芳"), names(tab));
    }

    @Test
    public void filterCategoryFromStubNarrowsListAndNoMatchShowsEmpty() throws Exception {
        View tab = homeTab();
        ListView categories = (ListView) tab.findViewById(R.id.filter_left_view);
        // Filter categories come from the stub asynchronously, so the test waits for all three
        // before opening the panel.
        waitUntil("filter categories", () -> categories.getAdapter().getCount() == 3);
        assertEquals("语言", ((TextView) categories.getAdapter().getView(0, null, categories)
                .findViewById(R.id.item_text)).getText().toString());

        tab.findViewById(R.id.guide_filter).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.filter_list).getVisibility());
        // Row 2 of the first option list sets language en; after submit, only guides whose
        // language text contains 英语 remain.
        pick(tab.findViewById(R.id.option_list_one), 2);   // 语言: 英语
        tab.findViewById(R.id.submit_button).performClick();
        waitLoaded(tab);
        assertEquals("en", selection(lastRequest(SELECTION_LIST), "language"));
        assertEquals(Arrays.asList("李明", "张伟"), names(tab));
        for (int i = 0; i < count(tab); i++) {
            assertTrue(text(row(tab, i), R.id.language).contains("英语"));
        }

        // and 1-3 years of work: no 北京 guide speaks English with that
        tab.findViewById(R.id.guide_filter).performClick();
        // Tapping category 1 on the left switches the right side to that category's own option
        // list, option_list_two.
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.option_list_two).getVisibility());
        pick(tab.findViewById(R.id.option_list_two), 2);   // 导游年限: 1-3年
        tab.findViewById(R.id.submit_button).performClick();
        // When no guide matches, the loading view shows its empty view; the language and the year
        // selection are sent together, so the filters combine.
        waitUntil("empty view", () -> tab.findViewById(R.id.loading_empty_view).findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        JsonObject sent = lastRequest(SELECTION_LIST);
        assertEquals("en", selection(sent, "language"));
        assertEquals("1", selection(sent, "guideyear"));
        assertEquals(0, count(tab));
    }

    @Test
    public void filterScreenCityPickReloadsListForShanghai() throws Exception {
        // The filter screen hosts the same list, read through filter_fragment_view, so the same
        // helpers read its rows.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        View tab = filter.findViewById(R.id.filter_fragment_view);
        waitLoaded(tab);
        assertEquals(Arrays.asList("李明", "王芳", "张伟"), names(tab));

        filter.findViewById(R.id.title).performClick();
        // Tapping the title starts the place picker for a result.
        ShadowActivity.IntentForResult pickIntent = shadowOf(filter).getNextStartedActivityForResult();
        assertEquals(PlaceSelectActivity.class.getName(), pickIntent.intent.getComponent().getClassName());
        // The place picker is built from that intent as a separate activity, so its result has to
        // be handed back by hand.
        Activity places = Robolectric.buildActivity(PlaceSelectActivity.class, pickIntent.intent).setup().get();
        ListView placeList = (ListView) places.findViewById(R.id.place_select_list);
        waitUntil("city list", () -> placeList.getAdapter() != null && placeList.getAdapter().getCount() > 1);
        // The 上海 row is found by name, since the list's order is not fixed here.
        int shanghai = -1;
        for (int i = 0; i < placeList.getAdapter().getCount(); i++) {
            View v = placeList.getAdapter().getView(i, null, placeList);
            if ("上海".equals(text(v, R.id.place_name))) {
                shanghai = i;
            }
        }
        placeList.performItemClick(placeList.getAdapter().getView(shanghai, null, placeList), shanghai, shanghai);
        assertTrue(places.isFinishing());
        // receiveResult hands the picker's result code and intent to the filter screen, as the
        // system would on its return.
        shadowOf(filter).receiveResult(pickIntent.intent, shadowOf(places).getResultCode(),
                shadowOf(places).getResultIntent());

        // The city pick reloads the list and both tag lists for the new city: place id 2 in the
        // list request and the city name in both tag requests show that every request moved.
        waitUntil("上海 guides", () -> names(tab).equals(Collections.singletonList("陈静")));
        assertEquals("上海", ((TextView) filter.findViewById(R.id.title)).getText().toString());
        assertEquals("2", selection(lastRequest(SELECTION_LIST), "placeid"));
        assertEquals("上海", lastRequest("/user/get_placeguidetag").get("city").getAsString());
        assertEquals("上海", lastRequest("/user/get_place_selectiontag").get("city").getAsString());
    }

    @Test
    public void searchByNameListsMatchesAndClearingEmptiesList() throws Exception {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        filter.findViewById(R.id.right_area).performClick();
        Intent next = shadowOf(filter).getNextStartedActivity();
        assertEquals(GuideSearchActivity.class.getName(), next.getComponent().getClassName());
        GuideSearchActivity search = Robolectric.buildActivity(GuideSearchActivity.class, next).setup().get();
        View screen = search.findViewById(android.R.id.content);
        EditText edit = (EditText) search.findViewById(R.id.edit_search);

        // Setting the text alone starts the search; the first request asks for page 0 with 10 per
        // page.
        edit.setText("李");
        waitUntil("search result", () -> count(screen) == 1);
        assertEquals(Collections.singletonList("李明"), names(screen));
        JsonObject sent = lastRequest("/user/get_get_guidelist_byname");
        assertEquals("李", sent.get("name").getAsString());
        assertEquals(0, sent.get("page").getAsInt());
        assertEquals(10, sent.get("pagesize").getAsInt());

        // The delete icon clears both the field and the shown results.
        search.findViewById(R.id.delete_icon).performClick();
        assertEquals("", edit.getText().toString());
        assertEquals(0, count(screen));
    }

    @Test
    public void searchingANameNoGuideHasAfterAMatchEmptiesTheList() throws Exception {
        GuideSearchActivity search = Robolectric.buildActivity(GuideSearchActivity.class).setup().get();
        View screen = search.findViewById(android.R.id.content);
        EditText edit = (EditText) search.findViewById(R.id.edit_search);

        edit.setText("李");
        waitUntil("search result", () -> count(screen) == 1);
        // no guide is called 无此人: 李明 does not stay in the list
        edit.setText("无此人");
        // Waiting for an empty list shows that a second search replaces the earlier results even
        // when its answer is empty.
        waitUntil("the empty result", () -> count(screen) == 0);
        assertEquals("无此人", lastRequest("/user/get_get_guidelist_byname").get("name").getAsString());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps row i of a drop-down panel (its list is the panel's first child). */
    private static void pick(View panel, int i) {
        // The list is taken as the panel's first child; a panel laid out any other way fails the
        // cast.
        ListView lv = (ListView) ((ViewGroup) panel).getChildAt(0);
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    /**
     * Flattens the request's selections array, each entry a selectionname with its value, into a
     * map and returns the value sent under the name, or null if none was sent; a repeated name
     * keeps its last value.
     */
    private static String selection(JsonObject sent, String name) {
        Map<String, String> values = new HashMap<>();
        for (JsonElement e : sent.getAsJsonArray("selections")) {
            values.put(e.getAsJsonObject().get("selectionname").getAsString(),
                    e.getAsJsonObject().get("value").getAsString());
        }
        return values.get(name);
    }
}
