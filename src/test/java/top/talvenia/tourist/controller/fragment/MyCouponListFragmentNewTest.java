/*
 * Drives the coupon screen through Robolectric against the stub server. In the first case, a new
 * user's two current coupons appear and are cached in the local table, the rule row starts a web
 * page, and the list footer switches to the expired coupons with their own paging footer. Back
 * then pops to the current list. In the second case, a first visit caches the coupons, UserSession
 * pays an ended order with both of them, and the next visit ends with an empty list and an empty
 * table. rows and shownTitles read the ListView without counting the footer.
 */
package top.talvenia.tourist.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.StubSession;
import top.talvenia.tourist.controller.activity.EndedOrder;
import top.talvenia.tourist.controller.activity.MyCouponListActivity;
import top.talvenia.tourist.controller.activity.WebViewActivity;
import top.talvenia.tourist.model.datebase.ormlite.BaseDaoObject;
import top.talvenia.tourist.model.datebase.tables.MyCouponListInfo;

/**
 * My coupons: a new user's current coupons (cached), the rule page, the expired page behind the footer, and a
 * later visit after the coupons were used.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCouponListFragmentNewTest {

    @Before
    public void setUp() {
        // UserSession.start starts the stub server once and clears DatabaseHelper's static
        // instance, so each test opens a fresh local database and cached coupons from another test
        // cannot show up.
        UserSession.start();
    }

    @Test
    public void showsTheNewUsersCouponsAndTheExpiredPage() throws Exception {
        String phone = StubSession.newUser("领券人");
        Activity activity = Robolectric.buildActivity(MyCouponListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView_my_coupon_list);
        // Two coupon rows, not counting the footer: the adapter count includes the footer, and
        // rows subtracts it.
        idleUntil(() -> rows(list) == 2);
        StubSession.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.loading_empty_view).getVisibility());
        List<String> titles = shownTitles(list);
        assertTrue(titles.toString(), titles.contains("<新用户红包>"));
        assertTrue(titles.toString(), titles.contains("<游圈优惠券>"));
        // The cache is queried by the user's phone; its two entries match the two rows shown.
        assertEquals(2, new BaseDaoObject(activity, MyCouponListInfo.class).queryForAllEq("phone", phone).size());

        // the rule page
        activity.findViewById(R.id.rl_coupon_rule).performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so later
        // calls see only newer starts.
        Intent rule = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rule.getComponent().getClassName());
        assertEquals("http://tourguide.example/rule/info.html", rule.getStringExtra("url_key"));

        // the footer opens the expired coupons: the stub's ended holiday red packet
        list.performItemClick(null, 2, 2);
        StubSession.idle();
        ListView expired = (ListView) activity.findViewById(R.id.listView_my_coupon_list);
        // The expired page is a different ListView from list, so the condition waits both for that
        // swap and for its single expired title.
        idleUntil(() -> expired != list && shownTitles(expired).equals(listOf("<端午红包>")));
        View row = expired.getChildAt(0);
        // The status text is stacked one character per line.
        assertEquals("已\n过\n期", ((TextView) row.findViewById(R.id.tv_coupon_status)).getText().toString());
        TextView footer = (TextView) activity.findViewById(R.id.tv_footer_coupon_list);
        assertEquals("查看更多", footer.getText().toString());

        // 查看更多 asks for the next page; there is none, so the one row stays
        expired.performItemClick(null, 1, 1);
        // start 1 is the offset after the one row already shown.
        idleUntil(() -> StubSession.lastRequest("/user/get_expired_coupon").get("start").getAsInt() == 1);
        // idleFor both runs the main looper and sleeps the same real time, so the empty reply can
        // arrive and be applied before the rows are compared.
        UserSession.idleFor(300);
        assertEquals(listOf("<端午红包>"), shownTitles(expired));

        // back returns to the current coupons
        // (what the platform's Activity.onBackPressed does first; Robolectric's shadow only finishes)
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        StubSession.idle();
        ListView back = (ListView) activity.findViewById(R.id.listView_my_coupon_list);
        idleUntil(() -> rows(back) == 2);
    }

    @Test
    public void anEmptyAnswerClearsTheCachedCoupons() throws Exception {
        // The order's phone is the user whose cached coupons are counted below.
        EndedOrder order = EndedOrder.create(3600);
        // a first visit caches the two coupons
        ActivityController<MyCouponListActivity> first = Robolectric.buildActivity(MyCouponListActivity.class).setup();
        ListView list = (ListView) first.get().findViewById(R.id.listView_my_coupon_list);
        idleUntil(() -> rows(list) == 2);
        // The first screen is torn down before the second visit, so only one coupon screen is
        // live.
        first.pause().stop().destroy();
        assertEquals(2, new BaseDaoObject(first.get(), MyCouponListInfo.class).queryForAllEq("phone", order.phone).size());

        // the order is paid with both coupons, so none is left
        UserSession.payWithCoupons(order.phone, order.orderId);
        // the next visit shows the cache, then the stub's empty answer replaces it
        Activity activity = Robolectric.buildActivity(MyCouponListActivity.class).setup().get();
        ListView again = (ListView) activity.findViewById(R.id.listView_my_coupon_list);
        TextView footer = (TextView) activity.findViewById(R.id.tv_footer_coupon_list);
        // The footer switches to the empty message once the stub's empty answer is applied.
        idleUntil(() -> footer.getText().toString().startsWith("无可用优惠券"));
        StubSession.idle();
        assertEquals(0, rows(again));
        // Minus one for the footer, which is the only child left after the rows are cleared.
        assertEquals(0, again.getChildCount() - 1);
        // The empty answer also deletes the cached rows for that phone.
        assertEquals(0, new BaseDaoObject(activity, MyCouponListInfo.class).queryForAllEq("phone", order.phone).size());
    }

    private static int rows(ListView list) {
        // A null adapter counts as zero rows; otherwise footers are subtracted, e.g. 3 adapter
        // items with 1 footer gives 2.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static List<String> shownTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The footer has no tv_coupon_title, so it yields null and is skipped; only laid-out
            // children are read.
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_coupon_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Returns an ArrayList so List.equals compares it with shownTitles element by element, in
     * order.
     */
    private static List<String> listOf(String... items) {
        List<String> list = new ArrayList<>();
        for (String item : items) {
            list.add(item);
        }
        return list;
    }
}
