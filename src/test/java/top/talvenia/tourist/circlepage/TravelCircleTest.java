/*
 * Robolectric tests that open TravelCircleActivity against a stub server and check what the circle
 * list shows. They cover the located city's posts and paging, praise counted once, photo grids and
 * the photo viewer, and changing city through PlaceSelectActivity. Each test logs in through
 * CircleStubSession and compares the rendered rows with pages fetched directly from the stub with
 * the same parameters, so expectations follow the stub's data instead of fixed lists. The helpers
 * at the end open the activity and wait for its first page, find rows by index or description, and
 * fetch stub pages.
 */
package top.talvenia.tourist.circlepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.call;
import static top.talvenia.tourist.StubSession.control;
import static top.talvenia.tourist.StubSession.text;
import static top.talvenia.tourist.StubSession.waitUntil;
import static top.talvenia.tourist.circlepage.CircleStubSession.pullDown;
import static top.talvenia.tourist.circlepage.CircleStubSession.pullUp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.params.CirclePageParams.GetPlaceCircleParam;
import top.talvenia.tourist.model.api.params.CirclePageParams.PostCircleTripParam;
import top.talvenia.tourist.model.api.response.CirclePageResponse.CircleInfoResponse;
import top.talvenia.tourist.model.api.response.CirclePageResponse.PostCircleTripResponse;
import top.talvenia.tourist.pulltorefresh.PullToRefreshBase;
import top.talvenia.tourist.pulltorefresh.PullToRefreshListView;
import top.talvenia.tourist.widgets.ImageScanActivity;

/**
 * The travel circle of the city the tourist is in: its posts with their photos, paging, praise,
 * another city, and the photo viewer opened from a post.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelCircleTest {

    @Test
    public void beijingCircleShowsStubPostsWithPhotosAndPagesToTheEnd() throws Exception {
        CircleStubSession.loginSeeded();
        // The stub's control endpoint answers with a total for place 1, which bounds the paging
        // loop below.
        int total = control("/stub/trips?placeid=1&count=12&phone=13800000009").get("total").getAsInt();
        TravelCircleActivity circle = open();
        assertEquals("北京", text(circle.findViewById(R.id.title_bar), R.id.left_area_text));
        List<CircleInfoResponse.TripsInfo> firstPage = stubPage(1, 0);
        // One page holds 10 posts, and the first page must match the stub's page at offset 0 in
        // order.
        assertEquals(10, list(circle).getAdapter().getCount());
        assertEquals(descriptions(firstPage), shownDescriptions(circle));

        // pulling up at the end loads the next offset until the stub has no more
        PullToRefreshListView ptr = ptr(circle);
        assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
        // Each pull-up must add a full page or the remainder. Example: with a total of 23 the
        // count goes 10, 20, 23.
        while (list(circle).getAdapter().getCount() < total) {
            int before = list(circle).getAdapter().getCount();
            pullUp(ptr, list(circle));
            waitUntil("next page", () -> list(circle).getAdapter().getCount() > before && !ptr.isRefreshing());
            assertEquals(Math.min(before + 10, total), list(circle).getAdapter().getCount());
        }
        // Once everything is loaded the list no longer pulls from the end.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
        List<String> all = new ArrayList<>(descriptions(firstPage));
        // The expected order is built by concatenating the stub's pages at offsets 10, 20 and so
        // on after the first.
        for (int offset = 10; offset < total; offset += 10) {
            all.addAll(descriptions(stubPage(1, offset)));
        }
        assertEquals(all, shownDescriptions(circle));

        // the seeded two-photo post shows both in the grid, the one-photo post its single image
        View two = rowOf(circle, "跟着李明逛故宫，讲得特别细，推荐！");
        assertEquals("旅行者小周", text(two, R.id.name));
        assertEquals(View.GONE, two.findViewById(R.id.one_layout).getVisibility());
        assertEquals(View.VISIBLE, two.findViewById(R.id.other_layout).getVisibility());
        assertEquals(View.VISIBLE, two.findViewById(R.id.image_one3).getVisibility());
        assertEquals(View.VISIBLE, two.findViewById(R.id.image_two3).getVisibility());
        assertEquals(View.INVISIBLE, two.findViewById(R.id.image_three3).getVisibility());
        assertEquals(View.GONE, two.findViewById(R.id.image_four3).getVisibility());
        assertEquals(View.VISIBLE, two.findViewById(R.id.item_type).getVisibility());
        assertEquals(View.VISIBLE, two.findViewById(R.id.more_link).getVisibility());
        // A post with one photo uses the single-image layout and no more link.
        View one = rowOf(circle, "胡同里的小吃一条街");
        assertEquals(View.VISIBLE, one.findViewById(R.id.one_layout).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.other_layout).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.more_link).getVisibility());
    }

    @Test
    public void praiseCountsOnceLocallyAndOnTheStub() throws Exception {
        // A new tourist has not yet praised the top post, which the assertFalse below checks
        // against the stub.
        CircleStubSession.loginNewTourist();
        TravelCircleActivity circle = open();
        View row = row(circle, 0);
        CircleInfoResponse.TripsInfo post = stubPage(1, 0).get(0);
        int before = post.getPraisenum();
        assertFalse(post.isPraised());

        // The first tap raises the count on screen at once; the stub is polled until it catches
        // up.
        row.findViewById(R.id.support_image).performClick();
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(before + 1), text(row, R.id.support_text));
        waitUntil("praise on the stub", () -> stubPage(1, 0).get(0).getPraisenum() == before + 1);

        // A second tap is refused locally and the count stays at before + 1.
        row.findViewById(R.id.support_image).performClick();
        assertEquals("您已点赞", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(before + 1), text(row, R.id.support_text));

        // refreshed from the stub: counted once, shown as praised
        pullDown(ptr(circle));
        waitUntil("refresh", () -> !ptr(circle).isRefreshing());
        View fresh = row(circle, 0);
        assertEquals(String.valueOf(before + 1), text(fresh, R.id.support_text));
        fresh.findViewById(R.id.support_image).performClick();
        assertEquals("您已点赞", ShadowToast.getTextOfLatestToast());
        CircleInfoResponse.TripsInfo after = stubPage(1, 0).get(0);
        assertEquals(before + 1, after.getPraisenum().intValue());
        assertTrue(after.isPraised());
    }

    @Test
    public void tappingEachPhotoOfTwoByTwoPostOpensThatPhoto() throws Exception {
        CircleStubSession.loginNewTourist();
        // Photo URLs point at the stub's file server, on the port from the stub.http.port property
        // or its default.
        String base = "http://127.0.0.1:" + System.getProperty("stub.http.port", "18080") + "/files/four_";
        PostCircleTripParam post = new PostCircleTripParam();
        post.setPhone(CommonVar.getInstance().getUserId());
        post.setName("小游");
        post.setPlaceid(1);
        post.setPlacename("北京");
        post.setDescription("四张照片的游圈");
        List<PostCircleTripParam.PicData> pics = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            PostCircleTripParam.PicData pic = new PostCircleTripParam.PicData();
            pic.setBigurl(base + i + "_big.png");
            pic.setSmallurl(base + i + "_small.png");
            pics.add(pic);
        }
        post.setPiclist(pics);
        // The post is created through the API before the circle opens, so the first load already
        // contains it.
        assertEquals(0, call(Api.POST_TRIP, post, PostCircleTripResponse.class).getCode());

        TravelCircleActivity circle = open();
        View row = rowOf(circle, "四张照片的游圈");
        // 2x2: the first row holds photos 1 and 2, the second row photos 3 and 4
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_four3).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_five3).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.image_six3).getVisibility());
        // Cells in display order. Each tap must open ImageScanActivity with all four URLs, and a
        // position that points at that photo's big URL.
        int[] cells = {R.id.image_one3, R.id.image_two3, R.id.image_four3, R.id.image_five3};
        for (int i = 0; i < cells.length; i++) {
            row.findViewById(cells[i]).performClick();
            // Reading the started intent consumes it, so each iteration sees only the intent of
            // its own tap.
            Intent scan = shadowOf(circle).getNextStartedActivity();
            assertEquals(ImageScanActivity.class.getName(), scan.getComponent().getClassName());
            assertEquals(4, scan.getStringArrayListExtra("imageUrls").size());
            int position = scan.getIntExtra("position", -1);
            assertEquals("photo " + (i + 1), base + (i + 1) + "_big.png", scan.getStringArrayListExtra("imageUrls").get(position));
        }
    }

    @Test
    public void cityTitlePicksAnotherCityAndShowsItsPosts() throws Exception {
        CircleStubSession.loginSeeded();
        // located in 北京 (the map stores the served place's name)
        CommonVar.getInstance().setCurrentCity("北京");
        TravelCircleActivity circle = open();
        assertEquals("北京", text(circle.findViewById(R.id.title_bar), R.id.left_area_text));
        assertEquals(descriptions(stubPage(1, 0)), shownDescriptions(circle));
        circle.findViewById(R.id.left_area).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(circle).getNextStartedActivityForResult();
        assertEquals(PlaceSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is opened with the title's city.
        assertEquals("北京", pick.intent.getStringExtra(PlaceSelectActivity.PLACE_NAME));

        PlaceSelectActivity picker = Robolectric.buildActivity(PlaceSelectActivity.class, pick.intent).setup().get();
        ListView places = (ListView) picker.findViewById(R.id.place_select_list);
        assertEquals(CommonVar.getInstance().getCityList().size(), places.getAdapter().getCount());
        // Picks the second entry of the city list; the assertions below expect it to be 上海 with
        // placeid 2.
        places.performItemClick(places.getAdapter().getView(1, null, places), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result is handed back to the circle by hand, as Robolectric does not pass
        // it between the two activities.
        shadowOf(circle).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("上海", text(circle.findViewById(R.id.title_bar), R.id.left_area_text));
        waitUntil("上海 posts", () -> !ptr(circle).isRefreshing()
                && shownDescriptions(circle).equals(descriptions(stubPage(2, 0))));
        assertEquals("上海", CommonVar.getInstance().getCurrentSelectCity());
    }

    @Test
    public void cityTitleOpensThePickerWhenTheLocatedCityHasNoCircle() throws Exception {
        CircleStubSession.loginSeeded();
        // located where the circle has no place
        CommonVar.getInstance().setCurrentCity("拉萨");
        TravelCircleActivity circle = Robolectric.buildActivity(TravelCircleActivity.class,
                TravelCircleActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertEquals("拉萨", text(circle.findViewById(R.id.title_bar), R.id.left_area_text));
        View loading = circle.findViewById(R.id.loading_empty_view);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.error_view).getVisibility());

        // Even in the error state, tapping the title must open the picker with the located name.
        circle.findViewById(R.id.left_area).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(circle).getNextStartedActivityForResult();
        assertNotNull("the place picker opens", pick);
        assertEquals(PlaceSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("拉萨", pick.intent.getStringExtra(PlaceSelectActivity.PLACE_NAME));
    }

    // ------------------------------------------------------------------ helpers

    /** The circle as the Found tile opens it, its first page in. */
    static TravelCircleActivity open() throws Exception {
        // Waits until the loading view is gone and the list has stopped refreshing, so the first
        // page is in.
        TravelCircleActivity circle = Robolectric.buildActivity(TravelCircleActivity.class,
                TravelCircleActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        waitUntil("circle posts", () -> circle.findViewById(R.id.loading_empty_view).getVisibility() == View.GONE
                && !ptr(circle).isRefreshing());
        return circle;
    }

    static PullToRefreshListView ptr(Activity circle) {
        return (PullToRefreshListView) circle.findViewById(R.id.circle_list);
    }

    static ListView list(Activity circle) {
        return ptr(circle).getRefreshableView();
    }

    /** Row i as the list shows it (drawn now if it is off screen). */
    static View row(Activity circle, int i) {
        ListView list = list(circle);
        // An on-screen row is returned as shown. Otherwise a new row is rendered from the adapter.
        // Example: with the first visible position at 3, row 5 is child 2, while row 1 gives a
        // negative index with no child and is rendered.
        View shown = list.getChildAt(i - list.getFirstVisiblePosition());
        return shown != null && i >= list.getFirstVisiblePosition() ? shown : list.getAdapter().getView(i, null, list);
    }

    static View rowOf(Activity circle, String description) {
        ListView list = list(circle);
        // Scans every row, rendering off-screen ones, and fails the test naming the description if
        // none matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(circle, i);
            if (description.equals(text(row, R.id.content))) {
                return row;
            }
        }
        throw new AssertionError("no post " + description);
    }

    static List<String> shownDescriptions(Activity circle) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list(circle).getAdapter().getCount(); i++) {
            shown.add(text(row(circle, i), R.id.content));
        }
        return shown;
    }

    /** One page of a city's circle as the stub answers it to this tourist. */
    static List<CircleInfoResponse.TripsInfo> stubPage(int placeid, int offset) throws Exception {
        // Uses the logged-in tourist's id, so praised flags and counts match what the activity
        // sees.
        GetPlaceCircleParam param = new GetPlaceCircleParam();
        param.setPhone(CommonVar.getInstance().getUserId());
        param.setPlaceid(placeid);
        param.setOffset(offset);
        return call(Api.GET_ALL_TRIPS, param, CircleInfoResponse.class).getData().getTrips();
    }

    static List<String> descriptions(List<CircleInfoResponse.TripsInfo> trips) {
        List<String> d = new ArrayList<>();
        for (CircleInfoResponse.TripsInfo t : trips) {
            d.add(t.getDescription());
        }
        return d;
    }
}
