/*
 * Checks the help and law screens with one table-driven helper. Each table row gives a title and a
 * url, and the screen's list must hold exactly that many rows in that order. assertRows builds the
 * screen, idles the stub session so the list is filled, and checks the title bar. It then clicks
 * each row and compares the WebViewActivity intent that row started, its url_key and title_key,
 * with the table.
 */
package top.talvenia.tourist.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import top.talvenia.tourist.R;
import top.talvenia.tourist.StubSession;
import top.talvenia.tourist.controller.activity.HelpActivity;
import top.talvenia.tourist.controller.activity.LawActivity;
import top.talvenia.tourist.controller.activity.WebViewActivity;
import top.talvenia.tourist.widgets.AppTitleBar;

/**
 * The help and law pages: each row opens its web page under the row's title.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    @Test
    public void eachHelpRowOpensItsWebPage() {
        assertRows(HelpActivity.class, "帮助", new String[][]{
                {"使用场景", "http://www.rabbitpre.com/m/rUBeUBu6b"},
                {"新手指南", "http://www.rabbitpre.com/m/6mFnNIJBQ"},
                {"常见问题", "http://tourguide.example/info/QA.html"},
                {"收费标准", "http://tourguide.example/info/billing.html"},
                {"支付方式", "http://tourguide.example/info/payment.html"},
                {"如何获得优惠券", "http://tourguide.example/info/treatment.html"}});
    }

    @Test
    public void eachLawRowOpensItsWebPage() {
        assertRows(LawActivity.class, "法律条款", new String[][]{
                {"版权声明", "http://guide-app.example/info/copyright.html"},
                {"使用条款", "http://guide-app.example/info/conditions.html"},
                {"软件许可协议", "http://guide-app.example/info/software.html"},
                {"隐私政策", "http://guide-app.example/info/policy.html"}});
    }

    /**
     * Rows are given as pairs of title, then url, in list order.
     */
    private static void assertRows(Class<? extends Activity> page, String title, String[][] rows) {
        Activity activity = Robolectric.buildActivity(page).setup().get();
        // Runs pending work so the fragment's list is filled before its count is read.
        StubSession.idle();
        assertEquals(title, ((AppTitleBar) activity.findViewById(R.id.title_bar)).getTitle());
        ListView list = (ListView) activity.findViewById(R.id.lv_base_fragment);
        // The count must match exactly, so an added or missing row fails here before any click.
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            // Clicks each row's laid-out child view, with both position and id set to the index.
            list.performItemClick(list.getChildAt(i), i, i);
            // Read right after each click, so the intent checked for row i is the one row i
            // started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(rows[i][1], started.getStringExtra("url_key"));
            assertEquals(rows[i][0], started.getStringExtra("title_key"));
        }
    }
}
