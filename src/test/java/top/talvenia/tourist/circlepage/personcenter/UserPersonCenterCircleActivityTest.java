/*
 * Robolectric tests of UserPersonCenterCircleActivity against the stub server. Each test logs a
 * tourist in through CircleStubSession, then opens the page, either from the user tab's my-posts
 * row or from createIntent, and waits on the main looper until loading ends. It then compares the
 * descriptions shown in the list with the trips a direct call to the same API returns. The helpers
 * reach the post rows by taking PullToRefreshListView's inner ListView and unwrapping its
 * HeaderViewListAdapter down to UserPersonCenterAdapter. The failure test switches the stub's fail
 * control on and off between loads.
 */
package top.talvenia.tourist.circlepage.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.SEEDED;
import static top.talvenia.tourist.StubSession.call;
import static top.talvenia.tourist.StubSession.control;
import static top.talvenia.tourist.StubSession.text;
import static top.talvenia.tourist.StubSession.waitUntil;
import static top.talvenia.tourist.circlepage.CircleStubSession.pullDown;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.ralratix.testtalk.chat.ChatActivity;
import com.ralratix.testtalk.chat.bean.IMUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.CircleStubSession;
import top.talvenia.tourist.controller.fragment.UserFragment;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.params.CirclePageParams.PersonCenterParam;
import top.talvenia.tourist.model.api.response.CirclePageResponse.CircleInfoResponse;
import top.talvenia.tourist.model.api.response.CirclePageResponse.PersonCenterResponse;
import top.talvenia.tourist.pulltorefresh.PullToRefreshBase;
import top.talvenia.tourist.pulltorefresh.PullToRefreshListView;

/**
 * A tourist's own posts ("my posts" in the user tab) and another tourist's, ten a page.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPersonCenterCircleActivityTest {

    @Test
    public void myPostsFromUserTabListSeededPostsAndPullDownDoesNotDoubleThem() throws Exception {
        CircleStubSession.loginSeeded();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        UserFragment tab = UserFragment.newInstance();
        home.getFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The seeded tourist's name in the tab shows that the profile call has answered, and only
        // then is the my-posts row clicked.
        waitUntil("profile", () -> "旅行者小周".equals(text(tab.getView(), R.id.tv_user_name)));
        tab.getView().findViewById(R.id.ll_my_post).performClick();
        // getNextStartedActivity only takes the intent off the shadow's queue and does not start
        // anything, so open() builds the page from that intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(UserPersonCenterCircleActivity.class.getName(), next.getComponent().getClassName());

        UserPersonCenterCircleActivity page = open(next);
        assertEquals("旅行者小周", text(page.findViewById(R.id.title_bar), R.id.title));
        assertEquals("旅行者小周", text(page.getWindow().getDecorView(), R.id.name));
        // The expected list comes from the same trips API with length 10, so the equality below
        // checks order as well as content. At least three posts makes a doubled or dropped list
        // visible.
        List<String> mine = descriptions(stubPosts(SEEDED));
        assertTrue(mine.size() >= 3);
        assertEquals(mine, shown(page));

        PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.user_person_center_list);
        // Two pulls in a row: each refresh must replace the rows rather than add the first page
        // again, so after the second pull the list still equals the first load.
        for (int i = 0; i < 2; i++) {
            pullDown(ptr);
            // pullDown drags from y 100 to 700 and lets go. The page being in the refreshing state
            // right after that shows the gesture started a reload.
            assertTrue(ptr.isRefreshing());
            waitUntil("refreshed", () -> !ptr.isRefreshing());
            assertEquals(mine, shown(page));
        }
        // After the refreshes, pulling is still allowed only from the top of the list.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
    }

    @Test
    public void failedFirstLoadShowsErrorAndRetryLoads() throws Exception {
        CircleStubSession.loginSeeded();
        // The stub's fail control on the trips path, with count 10 here and 0 before the retry,
        // decides whether the page's load fails.
        control("/stub/fail?path=/user/get_user_trips&count=10");
        // The page is built here rather than with open(), because open() waits for the loading
        // view to be gone, while this test waits for the error view.
        UserPersonCenterCircleActivity page = Robolectric.buildActivity(UserPersonCenterCircleActivity.class,
                UserPersonCenterCircleActivity.createIntent(RuntimeEnvironment.getApplication(), SEEDED, "旅行者小周", null, 4f))
                .setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.user_person_center_list);
        waitUntil("failed load", () -> !ptr.isRefreshing()
                && page.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        // On failure the progress bar is INVISIBLE, not GONE, and the adapter holds no rows.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(0, posts(page).getCount());

        // the backend is back
        control("/stub/fail?path=/user/get_user_trips&count=0");
        // The retry button sits inside the error view, so it is looked up from there.
        page.findViewById(R.id.error_view).findViewById(R.id.error_view_retry).performClick();
        // The loading view going away marks the reload that followed the retry as done.
        waitUntil("posts after retry", () -> page.findViewById(R.id.loading_empty_view).getVisibility() == View.GONE);
        assertEquals(descriptions(stubPosts(SEEDED)), shown(page));
    }

    @Test
    public void anotherTouristsPageShowsTheirPostsOrTheEmptyTipAndOpensChat() throws Exception {
        // The logged-in user is a new tourist, so SEEDED is someone else here, and stubPosts uses
        // OTHER_USER_TRIP.
        CircleStubSession.loginNewTourist();
        UserPersonCenterCircleActivity page = open(UserPersonCenterCircleActivity.createIntent(
                RuntimeEnvironment.getApplication(), SEEDED, "旅行者小周", null, 4.5f));
        // The rating handed to createIntent, 4.5, shows on the star bar, within 0.01.
        assertEquals(4.5f, ((RatingBar) page.findViewById(R.id.star)).getRating(), 0.01f);
        assertEquals(descriptions(stubPosts(SEEDED)), shown(page));

        page.findViewById(R.id.fab_tourist).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Building the same IMUserInfo from the seeded name and phone gives the IM id the chat
        // intent must carry, without the test depending on how that id is formed.
        assertEquals(new IMUserInfo(null, "旅行者小周", SEEDED, 0).getImId(), chat.getStringExtra("userId"));

        // a tourist who never posted: the lazy-tourist footer
        UserPersonCenterCircleActivity empty = open(UserPersonCenterCircleActivity.createIntent(
                RuntimeEnvironment.getApplication(), CommonVar.getInstance().getUserId(), "小游", null, 5f));
        assertEquals(0, posts(empty).getCount());
        ListView list = ((PullToRefreshListView) empty.findViewById(R.id.user_person_center_list)).getRefreshableView();
        // With no posts, the page adds exactly one footer to the inner list, for the empty-page
        // tip.
        assertEquals(1, list.getFooterViewsCount());
    }

    // ------------------------------------------------------------------ helpers

    private static UserPersonCenterCircleActivity open(Intent intent) throws Exception {
        UserPersonCenterCircleActivity page =
                Robolectric.buildActivity(UserPersonCenterCircleActivity.class, intent).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.user_person_center_list);
        // Loading counts as over only when the loading view is gone and no refresh is running, so
        // a load still in progress after the view hides is not mistaken for done.
        waitUntil("posts", () -> page.findViewById(R.id.loading_empty_view).getVisibility() == View.GONE
                && !ptr.isRefreshing());
        return page;
    }

    private static UserPersonCenterAdapter posts(Activity page) {
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.user_person_center_list)).getRefreshableView();
        // The ListView wraps the page's adapter in a HeaderViewListAdapter. Unwrapping it gives
        // counts of post rows only, without the header or footer views.
        return (UserPersonCenterAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<String> shown(Activity page) {
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.user_person_center_list)).getRefreshableView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < posts(page).getCount(); i++) {
            // Each row is rendered through getView with no view to reuse, and its item_content
            // text is read, giving the shown descriptions in list order.
            shown.add(text(posts(page).getView(i, null, list), R.id.item_content));
        }
        return shown;
    }

    private static List<CircleInfoResponse.TripsInfo> stubPosts(String phone) throws Exception {
        PersonCenterParam param = new PersonCenterParam();
        // phone is the viewer (the logged-in user) and userphone is the person whose posts are
        // fetched. Length 10 is one page.
        param.setPhone(CommonVar.getInstance().getUserId());
        param.setUserphone(phone);
        param.setLength(10);
        // Your own posts and another user's posts come from different APIs, chosen by comparing
        // the phone with the logged-in user id.
        Api api = phone.equals(CommonVar.getInstance().getUserId()) ? Api.PERSON_CENTER_TRIP : Api.OTHER_USER_TRIP;
        return call(api, param, PersonCenterResponse.class).getData().getTrips();
    }

    private static List<String> descriptions(List<CircleInfoResponse.TripsInfo> trips) {
        List<String> d = new ArrayList<>();
        for (CircleInfoResponse.TripsInfo t : trips) {
            // The description is the text the rows show in item_content, so this list compares
            // directly with shown().
            d.add(t.getDescription());
        }
        return d;
    }
}
