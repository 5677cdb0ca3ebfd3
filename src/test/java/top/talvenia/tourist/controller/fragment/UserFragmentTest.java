/*
 * Hosts UserFragment in a bare Activity for the stub's seeded user and checks what the tab loads
 * and where its rows lead. The first case waits for the name, the default rating and the
 * downloaded avatar, then follows the new-message dot. The dot shows while the stub's messages are
 * not stored, hides when the message centre opens, stays hidden across a resume, and returns after
 * the stub adds a message. The second case checks only the intents the rows start.
 */
package top.talvenia.tourist.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import top.talvenia.tourist.R;
import top.talvenia.tourist.StubSession;
import top.talvenia.tourist.controller.activity.HelpActivity;
import top.talvenia.tourist.controller.activity.MessageCenterActivity;
import top.talvenia.tourist.controller.activity.MyCouponListActivity;
import top.talvenia.tourist.controller.activity.MyHistoryOrderActivity;
import top.talvenia.tourist.controller.activity.SettingsActivity;
import top.talvenia.tourist.controller.activity.SettingsExtraActivity;
import top.talvenia.tourist.controller.activity.WebViewActivity;
import top.talvenia.tourist.model.datebase.tables.MessageCenterInfo;

/**
 * The user tab (main tab 3) for the stub's seeded user: profile, the new-message dot and the rows.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    /**
     * The controller is kept so the host can be paused and resumed, which makes the tab run its
     * message check again.
     */
    private ActivityController<Activity> host;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        UserSession.start();
        StubSession.logInSeeded();
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        // The fragment is added straight into android.R.id.content of a plain Activity, so only
        // its views are on screen.
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, UserFragment.newInstance()).commit();
        // Idles so the commit and the first loads can run.
        StubSession.idle();
    }

    @Test
    public void showsTheUserAndTheDotForANewMessage() throws Exception {
        // The expected name comes from the stub, the same source the tab reads.
        String name = UserSession.stubUser(StubSession.SEEDED).getName();
        TextView tvName = (TextView) activity.findViewById(R.id.tv_user_name);
        idleUntil(() -> name.equals(tvName.getText().toString()));
        // no rating yet: the app shows five stars
        assertEquals(5.0f, ((RatingBar) activity.findViewById(R.id.rb_user_score)).getRating(), 0f);
        // the stub's 64x64 avatar replaces the placeholder
        ImageView avatar = (ImageView) activity.findViewById(R.id.iv_user_avater);
        idleUntil(() -> {
            Drawable d = avatar.getDrawable();
            // A width of 64 tells the stub's avatar apart from the placeholder.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
        });

        // nothing of the stub's messages is stored yet, so the dot shows
        View dot = activity.findViewById(R.id.ll_red_point);
        idleUntil(() -> dot.getVisibility() == View.VISIBLE);

        // opening the message centre hides it and stores the messages, so back on the tab there is nothing new
        activity.findViewById(R.id.ll_message_center).performClick();
        // Hidden at once on click, before the message centre has run.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), started.getComponent().getClassName());
        Activity messages = Robolectric.buildActivity(MessageCenterActivity.class, started).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.lv_message_center);
        // Waits for at least one message besides the footer.
        idleUntil(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
        // Item 0 is taken as the newest message's time.
        String newest = ((MessageCenterInfo) list.getAdapter().getItem(0)).getTime();
        host.pause().resume();
        // Waits until the last /comm/aes_test request carries that time; String.valueOf copes with
        // a null before any request.
        idleUntil(() -> String.valueOf(StubSession.lastRequest("/comm/aes_test")).contains(newest));
        // Fifty rounds of 20 ms, about a second, during each of which the dot must stay hidden.
        for (int i = 0; i < 50; i++) {
            UserSession.idleFor(20);
            assertEquals(View.INVISIBLE, dot.getVisibility());
        }

        // a new message arrives: the dot shows on the next visit of the tab
        StubServer.control("/stub/message?title=%E6%96%B0%E6%B6%88%E6%81%AF&content=hi&phone=" + StubSession.SEEDED);
        host.pause().resume();
        idleUntil(() -> dot.getVisibility() == View.VISIBLE);
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        assertOpens(R.id.ll_my_info, SettingsActivity.class);
        assertOpens(R.id.ll_my_history, MyHistoryOrderActivity.class);
        assertOpens(R.id.ll_my_coupon, MyCouponListActivity.class);
        assertOpens(R.id.ll_message_center, MessageCenterActivity.class);
        assertOpens(R.id.ll_settings, SettingsExtraActivity.class);
        assertOpens(R.id.ll_help, HelpActivity.class);
        Intent recruit = assertOpens(R.id.ll_guide_recruit, WebViewActivity.class);
        // The recruit row passes both a url and a title to the web page.
        assertEquals("http://www.guide-portal.example/register/h5/step1.cgi", recruit.getStringExtra("url_key"));
        assertEquals("导游招募", recruit.getStringExtra("title_key"));
    }

    /**
     * Same check as the settings test's helper, but clicks rows on the tab's host activity.
     */
    private Intent assertOpens(int row, Class<? extends Activity> screen) {
        activity.findViewById(row).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
