/*
 * Robolectric tests for a guide's page (GuidePersonCenterCircleActivity) against a stub server
 * that the control calls steer and read. Each test logs in located in Beijing, and open builds the
 * page and waits until its header (or empty state) and first page of trips are in. trips unwraps
 * the list's adapter, pullUp sends the touch sequence that loads the next page, and stubGuide
 * reads back the guide's record, so expected values come from the stub itself.
 */
package top.talvenia.tourist.circlepage.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.control;
import static top.talvenia.tourist.StubSession.idle;
import static top.talvenia.tourist.StubSession.text;
import static top.talvenia.tourist.StubSession.waitUntil;
import static top.talvenia.tourist.filter.GuideStubSession.homeTab;
import static top.talvenia.tourist.filter.GuideStubSession.names;
import static top.talvenia.tourist.filter.GuideStubSession.row;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralratix.testtalk.chat.ChatActivity;
import com.ralratix.testtalk.chat.bean.IMUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.filter.FilterActivity;
import top.talvenia.tourist.filter.GuideSearchActivity;
import top.talvenia.tourist.filter.GuideStubSession;
import top.talvenia.tourist.guidetrip.GuideInfoAdapter;
import top.talvenia.tourist.guidetrip.GuideTripItemView;
import top.talvenia.tourist.model.api.response.GuideDetailResponseDataGuideInfo;
import top.talvenia.tourist.pulltorefresh.PullToRefreshBase;
import top.talvenia.tourist.pulltorefresh.PullToRefreshListView;
import top.talvenia.tourist.widgets.ImageScanActivity;

/**
 * A guide's page as reached from the guide list: header, comment chips, trips page by page,
 * booking, the chat button.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidePersonCenterCircleActivityTest {

    /**
     * Phone numbers are how the stub and the page's intent identify guides.
     */
    private static final String LI_MING = "13900000001";
    private static final String ZHANG_WEI = "13900000003";   // seeded offline (status 10)

    @Before
    public void setUp() throws Exception {
        // Every test starts with a logged-in user located in Beijing.
        GuideStubSession.loginInBeijing();
    }

    @Test
    public void rowOpensGuidePageWithHeaderChipsAndTripsPagingToTotal() throws Exception {
        // The same control call returns the total the stub will serve, which later bounds the
        // paging loop.
        int total = control("/stub/guide/trips?phone=" + LI_MING + "&count=19").get("total").getAsInt();
        View tab = homeTab();
        assertEquals("李明", names(tab).get(0));
        View row = row(tab, 0);
        row.performClick();
        // The row click starts the page through the application, so that is where the started
        // intent is read from.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GuidePersonCenterCircleActivity.class.getName(), next.getComponent().getClassName());
        GuidePersonCenterCircleActivity page = open(next);

        assertEquals("导游李明", text(page.findViewById(R.id.title_bar), R.id.title));
        JsonObject guide = stubGuide(LI_MING);
        assertEquals("李明", ((TextView) page.findViewById(R.id.guide_name)).getText().toString());
        // The expected rating is scoresum divided by scorenum from the stub's record, allowed to
        // differ by 0.05.
        assertEquals(guide.get("scoresum").getAsFloat() / guide.get("scorenum").getAsFloat(),
                ((RatingBar) page.findViewById(R.id.guide_star)).getRating(), 0.05f);
        assertEquals("上线", ((TextView) page.findViewById(R.id.head_state)).getText().toString());
        assertEquals("3年", ((TextView) page.findViewById(R.id.head_time)).getText().toString());
        String distance = ((TextView) page.findViewById(R.id.head_distance)).getText().toString();
        assertTrue(distance, distance.endsWith("km"));
        // After the "km" suffix is stripped, the rest must parse as a number within 0.01 of 0.85.
        assertEquals(0.85, Double.parseDouble(distance.replace("km", "")), 0.01);

        // one chip per comment the guide got, "comment count"
        ViewGroup chips = (ViewGroup) page.findViewById(R.id.tag_grid_view);
        // Expected chip texts are built from the stub's commentlist as "comment count", in list
        // order.
        List<String> expected = new ArrayList<>();
        for (JsonElement c : guide.getAsJsonArray("commentlist")) {
            expected.add(c.getAsJsonObject().get("comment").getAsString() + " "
                    + c.getAsJsonObject().get("commentcnt").getAsInt());
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            shown.add(((TextView) chips.getChildAt(i)).getText().toString());
        }
        assertEquals(expected, shown);
        assertTrue(shown.get(0).startsWith("热情周到"));
        // chips run left to right and wrap to the next line when the row is full
        View a = chips.getChildAt(0), b = chips.getChildAt(1);
        // With 2000 px of room the first two chips share a line, b to the right of a.
        int wide = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        chips.measure(wide, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        chips.layout(0, 0, 2000, chips.getMeasuredHeight());
        assertEquals(a.getTop(), b.getTop());
        assertTrue(b.getLeft() >= a.getRight());
        int oneLine = chips.getMeasuredHeight();
        // A width of all of a plus half of b fits a but not b, e.g. a 150 and b 100 gives 200, so
        // b wraps below a at the same left and the group grows taller.
        int narrow = a.getMeasuredWidth() + b.getMeasuredWidth() / 2;
        chips.measure(View.MeasureSpec.makeMeasureSpec(narrow, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        chips.layout(0, 0, narrow, chips.getMeasuredHeight());
        assertEquals(a.getLeft(), b.getLeft());
        assertTrue(b.getTop() >= a.getBottom());
        assertTrue(chips.getMeasuredHeight() > oneLine);
        assertEquals(View.VISIBLE, page.findViewById(R.id.sep_line).getVisibility());

        // ten trips a page: the first, then pulls from the bottom until the total is shown
        PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.guide_person_center_list);
        assertEquals(10, trips(page).getCount());
        GuideTripItemView first = (GuideTripItemView) trips(page).getView(0, null, ptr.getRefreshableView());
        assertEquals("故宫半日游，从午门到神武门", text(first, R.id.item_content));
        assertEquals("参考费用: ¥240", text(first, R.id.fee_cost));
        assertEquals("参考用时:4h", text(first, R.id.time_cost));
        // While trips remain unshown the list can be pulled from both ends.
        assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
        // Each pull adds at most ten trips; for a total of 19 the count would go 10, then min(20,
        // 19) = 19, and the loop ends.
        while (trips(page).getCount() < total) {
            int before = trips(page).getCount();
            pullUp(ptr);
            waitUntil("next page", () -> trips(page).getCount() > before);
            assertEquals(Math.min(before + 10, total), trips(page).getCount());
        }
        // Once everything is shown, only pull from the start stays on.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());

        // the photo opens the picture viewer on the guide's photo
        page.findViewById(R.id.guide_photo).performClick();
        Intent scan = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageScanActivity.class.getName(), scan.getComponent().getClassName());
        // The viewer gets the guide's head picture as the first entry of imageUrls.
        assertEquals(guide.get("guide_head_pic").getAsString(), scan.getStringArrayListExtra("imageUrls").get(0));
    }

    @Test
    public void pullUpAfterFailedPullLoadsTheSamePage() throws Exception {
        control("/stub/guide/trips?phone=" + LI_MING + "&count=19");
        GuidePersonCenterCircleActivity page = open(
                GuidePersonCenterCircleActivity.createIntent(RuntimeEnvironment.getApplication(), LI_MING, true));
        PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.guide_person_center_list);
        assertEquals(10, trips(page).getCount());

        // the network fails while the second page loads: the list keeps its ten trips
        control("/stub/fail?path=/guide/get_trip_demos&count=1");
        pullUp(ptr);
        // Checked before the wait, this proves the pull really started a load.
        assertTrue(ptr.isRefreshing());
        waitUntil("failed page", () -> !ptr.isRefreshing());
        assertEquals(10, trips(page).getCount());

        // pulling again brings the eleventh trip on (the stub numbers the trips it publishes)
        pullUp(ptr);
        waitUntil("second page", () -> !ptr.isRefreshing());
        assertEquals(20, trips(page).getCount());
        View eleventh = trips(page).getView(10, null, ptr.getRefreshableView());
        assertEquals("行程示例 11", text(eleventh, R.id.item_content));
    }

    @Test
    public void bookingOnlineGuideBroadcastsGuideAndClosesPageFilterAndSearch() throws Exception {
        // The filter and search screens are open first, so the test can see that booking closes
        // them too.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        GuideSearchActivity search = Robolectric.buildActivity(GuideSearchActivity.class).setup().get();
        GuidePersonCenterCircleActivity page = open(
                GuidePersonCenterCircleActivity.createIntent(RuntimeEnvironment.getApplication(), LI_MING, true));

        page.findViewById(R.id.appointment_guide).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        assertEquals("是否预约该导游?", shadowOf(confirm).getMessage().toString());
        // Only the positive button starts the booking; the following idle lets the broadcast and
        // the finishing run.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent sent = null;
        // The loop keeps the last matching broadcast, so the newest booking is the one checked.
        for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("book_guide_from_person_center".equals(i.getAction())) {
                sent = i;
            }
        }
        assertNotNull("booking broadcast", sent);
        // The booked guide travels as the serializable "data" extra, taken from the stub's record;
        // its status is asserted as 11.
        GuideDetailResponseDataGuideInfo booked = (GuideDetailResponseDataGuideInfo) sent.getSerializableExtra("data");
        assertEquals(LI_MING, booked.getPhone());
        assertEquals(Integer.valueOf(11), booked.getStatus());
        assertTrue(page.isFinishing());
        assertTrue(filter.isFinishing());
        assertTrue(search.isFinishing());
    }

    @Test
    public void offlineGuideCannotBeBookedAndPageWithoutBookingHidesIt() throws Exception {
        GuidePersonCenterCircleActivity page = open(
                GuidePersonCenterCircleActivity.createIntent(RuntimeEnvironment.getApplication(), ZHANG_WEI, true));
        // The status the stub seeded for this guide shows as "下线", and the book button then only
        // toasts.
        assertEquals("下线", ((TextView) page.findViewById(R.id.head_state)).getText().toString());
        page.findViewById(R.id.appointment_guide).performClick();
        assertEquals("暂时无法预约", ShadowToast.getTextOfLatestToast());
        // No confirm dialog was created, so nothing could book this guide.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(page.isFinishing());

        // opened from the map's order views (no booking): neither book nor call is offered
        GuidePersonCenterCircleActivity viewOnly = open(
                GuidePersonCenterCircleActivity.createIntent(RuntimeEnvironment.getApplication(), LI_MING, false));
        assertEquals(View.GONE, viewOnly.findViewById(R.id.appointment_guide).getVisibility());
        assertEquals(View.GONE, viewOnly.findViewById(R.id.call_guide).getVisibility());
    }

    @Test
    public void chatButtonOpensChatWithGuidesImId() throws Exception {
        GuidePersonCenterCircleActivity page = open(
                GuidePersonCenterCircleActivity.createIntent(RuntimeEnvironment.getApplication(), LI_MING, true));
        page.findViewById(R.id.fab_tourist).performClick();

        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        JsonObject guide = stubGuide(LI_MING);
        // The expected chat id is computed by IMUserInfo from the guide's head picture, name and
        // phone, so the test follows that class's own rule.
        String imId = new IMUserInfo(guide.get("guide_head_pic").getAsString(), "李明", LI_MING, 1).getImId();
        assertEquals(imId, chat.getStringExtra("userId"));
    }

    @Test
    public void unknownGuideShowsEmptyStateAndChatWaitsForGuideInfo() throws Exception {
        // No guide is seeded under this number, so the header load ends in the empty state.
        GuidePersonCenterCircleActivity page = open(
                GuidePersonCenterCircleActivity.createIntent(RuntimeEnvironment.getApplication(), "13900000099", true));
        View loading = page.findViewById(R.id.loading_empty_view);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.empty_view).getVisibility());

        page.findViewById(R.id.fab_tourist).performClick();
        // Without guide info the chat button starts nothing and only toasts.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("导游信息获取中，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    /** The page with its header (or its empty or error state) and first page of trips in. */
    private static GuidePersonCenterCircleActivity open(Intent intent) throws Exception {
        GuidePersonCenterCircleActivity page =
                Robolectric.buildActivity(GuidePersonCenterCircleActivity.class, intent).setup().get();
        View loading = page.findViewById(R.id.loading_empty_view);
        View progress = loading.findViewById(R.id.progress_bar);
        // The header wait ends when the loading view hides, or when it stays up with its progress
        // bar gone (empty or error state).
        waitUntil("guide header", () -> loading.getVisibility() == View.GONE || progress.getVisibility() != View.VISIBLE);
        PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.guide_person_center_list);
        waitUntil("first trips", () -> !ptr.isRefreshing());
        return page;
    }

    private static GuideInfoAdapter trips(GuidePersonCenterCircleActivity page) {
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.guide_person_center_list)).getRefreshableView();
        // The list wraps its adapter with headers or footers, so the trips adapter is unwrapped to
        // count trips only.
        return (GuideInfoAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The finger drags the list up from its bottom end and lets go. */
    private static void pullUp(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        // Selecting the last item brings the list to its bottom end, which a pull from the end
        // needs.
        list.setSelection(list.getCount() - 1);
        // Before the first layout the view has no size, so 480x800 is used and the view is
        // measured and laid out with it.
        int w = ptr.getWidth() > 0 ? ptr.getWidth() : 480;
        int h = ptr.getHeight() > 0 ? ptr.getHeight() : 800;
        ptr.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        ptr.layout(0, 0, w, h);
        long t = SystemClock.uptimeMillis();
        float x = 200;
        // The finger goes down at y 600 and moves up 500 px in three steps 20 ms apart, then lifts
        // at y 100.
        float[] ys = {600, 500, 200, 100};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, ys[i], 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 100, 0));
    }

    private static JsonObject stubGuide(String phone) {
        // Returns the "guide" object from the stub's JSON answer for this phone, used as the
        // source of expected values.
        return control("/stub/guide/move?phone=" + phone).getAsJsonObject("guide");
    }
}
