/*
 * Tests the message centre for a new user whose messages are added through the stub server's
 * control path. The first test adds twelve messages and expects a first page of ten. It then
 * scrolls to the end again and again: each load must send the number of rows already shown as
 * offset, until the 已经是全部消息 toast ends the paging. Rows must also be stored in the
 * MessageCenterInfo table, and a tap opens WebViewActivity only for a row with a detail url. The
 * second test checks one row's views, and the helpers act out an end-of-list fling and count rows
 * without the footer.
 */
package top.talvenia.tourist.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import stubserver.StubServer;
import top.talvenia.tourist.R;
import top.talvenia.tourist.StubSession;
import top.talvenia.tourist.controller.activity.MessageCenterActivity;
import top.talvenia.tourist.controller.activity.WebViewActivity;
import top.talvenia.tourist.model.datebase.ormlite.BaseDaoObject;
import top.talvenia.tourist.model.datebase.tables.MessageCenterInfo;
import top.talvenia.tourist.widgets.AppTitleBar;
import top.talvenia.tourist.widgets.listview.PagerIndexListView;

/**
 * The message centre of a user with twelve messages of its own besides the stub's messages for everyone:
 * pages of ten by the server's offset, rows stored, a tap opens the detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterFragmentTest {

    /**
     * The toast shown when the server has nothing more; the paging loop stops on it.
     */
    private static final String ALL_LISTED = "已经是全部消息";

    private String phone;

    @Before
    public void setUp() throws Exception {
        UserSession.start();
        phone = StubSession.newUser("收信人");
    }

    @Test
    public void listsTheStubsMessagesAndPages() throws Exception {
        for (int i = 1; i <= 12; i++) {
            // The Chinese title is URL-encoded for the control request; the contents are c1 to c12
            // for this user's phone.
            StubServer.control("/stub/message?title=" + URLEncoder.encode("通知" + i, "UTF-8")
                    + "&content=c" + i + "&phone=" + phone);
        }
        Activity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        assertEquals("消息中心", ((AppTitleBar) activity.findViewById(R.id.title_bar)).getTitle());
        PagerIndexListView list = (PagerIndexListView) activity.findViewById(R.id.lv_message_center);
        // Twelve own messages exist but only ten rows come in, so the first page holds ten and
        // paging is needed.
        idleUntil(() -> rows(list) == 10);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_empty_view).getVisibility());
        // The table holds exactly the rows shown, ten after the first page.
        assertEquals(10, new BaseDaoObject(activity, MessageCenterInfo.class).queryForAll().size());

        // the user scrolls to the end: the next page comes from the server's offset
        scrollToEnd(list);
        idleUntil(() -> rows(list) > 10);
        // The second request's offset equals the ten rows already shown.
        assertEquals(10, sentOffset());
        // and so on until the server has nothing more, which the app says
        for (int page = 2; !ALL_LISTED.equals(ShadowToast.getTextOfLatestToast()); page++) {
            // The page counter only guards the loop, so a toast that never comes fails the test
            // instead of looping forever.
            assertTrue(page < 20);
            final int shown = rows(list);
            scrollToEnd(list);
            // Waits until more rows arrive or the end toast appears, whichever comes first.
            idleUntil(() -> rows(list) > shown || ALL_LISTED.equals(ShadowToast.getTextOfLatestToast()));
        }
        int all = rows(list);
        // The last request, the one that returned nothing, sent every shown row as its offset, and
        // all of them are stored.
        assertEquals(all, sentOffset());
        assertEquals(all, new BaseDaoObject(activity, MessageCenterInfo.class).queryForAll().size());
        // the user's twelve and the stub's two for everyone, each once
        int own = 0;
        int withDetail = -1;
        int withoutDetail = -1;
        for (int i = 0; i < all; i++) {
            MessageCenterInfo info = item(list, i);
            if (info.getTitle().startsWith("通知")) {
                own++;
            }
            // withoutDetail keeps the last row without a detail url and withDetail the first row
            // with one; each stays -1 if no such row exists.
            if (info.getDetailUrl() == null || info.getDetailUrl().isEmpty()) {
                withoutDetail = i;
            } else if (withDetail < 0) {
                withDetail = i;
            }
        }
        assertEquals(12, own);
        // The twelve own messages plus at least the stub's two for everyone.
        assertTrue(all >= 14);

        // a message with a detail page opens it; one without opens nothing
        list.performItemClick(null, withDetail, withDetail);
        // The row with a detail url must open WebViewActivity with that url as url_key.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(item(list, withDetail).getDetailUrl(), detail.getStringExtra("url_key"));
        list.performItemClick(null, withoutDetail, withoutDetail);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRowShowsTitleTimeAndContent() throws Exception {
        StubServer.control("/stub/message?title=" + URLEncoder.encode("行程提醒", "UTF-8") + "&content=abc&phone=" + phone);
        Activity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        PagerIndexListView list = (PagerIndexListView) activity.findViewById(R.id.lv_message_center);
        idleUntil(() -> rows(list) > 0);
        // Runs pending work again so the list's rows are bound before getChildAt reads them.
        StubSession.idle();
        View row = list.getChildAt(0);
        assertEquals("行程提醒", ((TextView) row.findViewById(R.id.tv_message_title)).getText().toString());
        assertEquals("abc", ((TextView) row.findViewById(R.id.tv_message_content)).getText().toString());
        assertEquals(item(list, 0).getTime(), ((TextView) row.findViewById(R.id.tv_message_time)).getText().toString());
        // With no detail url, the row's detail area and background image are GONE.
        assertEquals(View.GONE, row.findViewById(R.id.ll_message_detail).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_message_bg).getVisibility());
    }

    private static int sentOffset() {
        // Reads the offset from the latest request the stub recorded for /comm/get_msgs.
        return StubSession.lastRequest("/comm/get_msgs").get("offset").getAsInt();
    }

    private static void scrollToEnd(PagerIndexListView list) throws InterruptedException {
        // what the list gets when the user flings it to its last row (the footer is not selectable) and it comes to rest
        list.setSelection(list.getAdapter().getCount() - 2);
        // Lets the selection settle before the idle-scroll callback, which is what asks for the
        // next page.
        UserSession.idleFor(100);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static int rows(PagerIndexListView list) {
        ListAdapter adapter = list.getAdapter();
        // Footer views are left out of the count, and a list with no adapter yet counts as zero
        // rows.
        return adapter == null ? 0 : adapter.getCount() - list.getFooterViewsCount();
    }

    private static MessageCenterInfo item(PagerIndexListView list, int position) {
        return (MessageCenterInfo) list.getAdapter().getItem(position);
    }
}
