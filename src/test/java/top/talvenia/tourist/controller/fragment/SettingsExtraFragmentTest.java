/*
 * Exercises the settings screen and the pages it opens for a new stub user created in setUp. Each
 * page is started on its own through Robolectric. A click is checked through assertOpens by the
 * intent the activity asked to start, not by running the next screen, except where a page is built
 * from that intent. The cases cover log out, feedback validation, both about pages, the contact
 * web page and the invite share dialog. The share checks read IWXAPI.lastReq, a static field that
 * is reset at the start of that test.
 */
package top.talvenia.tourist.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import top.talvenia.tourist.R;
import top.talvenia.tourist.StubSession;
import top.talvenia.tourist.controller.activity.AboutActivity;
import top.talvenia.tourist.controller.activity.AboutUsActivity;
import top.talvenia.tourist.controller.activity.ContactUsActivity;
import top.talvenia.tourist.controller.activity.FeedbackActivity;
import top.talvenia.tourist.controller.activity.InviteFriendActivity;
import top.talvenia.tourist.controller.activity.LawActivity;
import top.talvenia.tourist.controller.activity.LoginOrRegisterActivity;
import top.talvenia.tourist.controller.activity.SettingsActivity;
import top.talvenia.tourist.controller.activity.SettingsExtraActivity;
import top.talvenia.tourist.controller.activity.WebViewActivity;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.widgets.AppTitleBar;

/**
 * The settings screen (log out and its rows) and the small pages behind it: feedback, about with the law
 * page, contact, the invite page, and the never-started about-us page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsExtraFragmentTest {

    /**
     * Expected both in the contact row's WebViewActivity intent and in ContactUsFragment's web
     * view.
     */
    private static final String CONTACT_URL = "http://guide-contact.example/contact.html";

    /**
     * The application context is used to read SettingUtil values and string resources.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        UserSession.start();
        app = RuntimeEnvironment.getApplication();
        StubSession.newUser("设置者");
    }

    @Test
    public void logOutReturnsToTheLoginOrRegisterScreen() {
        Activity settings = Robolectric.buildActivity(SettingsExtraActivity.class).setup().get();
        settings.findViewById(R.id.btn_exit_login).performClick();

        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginOrRegisterActivity.class.getName(), started.getComponent().getClassName());
        // The login screen is started with FLAG_ACTIVITY_NEW_TASK, and the settings activity
        // finishes.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(settings.isFinishing());
        // Empty user id and ticket and a login version of -1 are the stored values after log out.
        assertEquals("", SettingUtil.getUserId(app));
        assertEquals("", SettingUtil.getTicket(app));
        assertEquals(-1, SettingUtil.getLoginVersion(app));
    }

    @Test
    public void rowsOpenProfileFeedbackContactAndAbout() {
        Activity settings = Robolectric.buildActivity(SettingsExtraActivity.class).setup().get();
        assertEquals("设置", ((AppTitleBar) settings.findViewById(R.id.title_bar)).getTitle());
        assertOpens(settings, R.id.ll_settings_personal_info, SettingsActivity.class);
        assertOpens(settings, R.id.ll_settings_feedback, FeedbackActivity.class);
        // The contact row opens the generic WebViewActivity with the contact url, while
        // ContactUsActivity is checked on its own below.
        Intent contact = assertOpens(settings, R.id.ll_settings_contact_us, WebViewActivity.class);
        assertEquals(CONTACT_URL, contact.getStringExtra("url_key"));
        assertOpens(settings, R.id.ll_settings_about_us, AboutActivity.class);
    }

    @Test
    public void feedbackGoesToTheMailAppAndEmptyTextIsRefused() {
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.btn_send_feedback).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // Empty text is refused with a toast, and no intent is queued.
        assertNull(shadowOf(feedback).getNextStartedActivity());

        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("地图上的导游太少");
        feedback.findViewById(R.id.btn_send_feedback).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        // A SENDTO intent with the mailto scheme hands the text, carried in EXTRA_TEXT, to a mail
        // app.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("地图上的导游太少", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsNameAndVersionAndOpensTheLawPage() {
        // Both about activities must pass the same checks; the loop iterates a raw Class array.
        for (Class<? extends Activity> page : new Class[]{AboutActivity.class, AboutUsActivity.class}) {
            Activity about = Robolectric.buildActivity(page).setup().get();
            assertEquals("关于我们", ((AppTitleBar) about.findViewById(R.id.title_bar)).getTitle());
            assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_about_app_name)).getText().toString());
            assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
            assertOpens(about, R.id.ll_about_law, LawActivity.class);
        }
    }

    @Test
    public void contactUsShowsTheContactPage() {
        Activity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // Idles first so the fragment has loaded its url before the web view is read.
        StubSession.idle();
        assertEquals("联系我们", ((AppTitleBar) contact.findViewById(R.id.title_bar)).getTitle());
        // Reads the fragment's mWebView field directly from the fragment in R.id.container.
        WebView web = ((ContactUsFragment) contact.getFragmentManager().findFragmentById(R.id.container)).mWebView;
        assertEquals(CONTACT_URL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void inviteFriendRowOpensThePageThatSharesTheAppThroughTheShareDialog() {
        // Clears the static last request so a request from another test cannot pass the assertions
        // below.
        IWXAPI.lastReq = null;
        Activity settings = Robolectric.buildActivity(SettingsExtraActivity.class).setup().get();
        Intent started = assertOpens(settings, R.id.ll_settings_invite_friend, InviteFriendActivity.class);
        Activity invite = Robolectric.buildActivity(InviteFriendActivity.class, started).setup().get();
        invite.findViewById(R.id.btn_invite_friend).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());

        share.findViewById(R.id.ll_share_to_qzone).performClick();
        // The Qzone option only shows a toast and sends no WeChat request.
        assertEquals("正在努力开发中", ShadowToast.getTextOfLatestToast());
        assertNull(IWXAPI.lastReq);

        // Opens the dialog again and takes the newest one.
        invite.findViewById(R.id.btn_invite_friend).performClick();
        share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.ll_share_to_timeline).performClick();
        // Sharing to the timeline dismisses the dialog and leaves a request with the timeline
        // scene and the app name as title.
        assertTrue(!share.isShowing());
        SendMessageToWX.Req req = IWXAPI.lastReq;
        assertNotNull(req);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(app.getString(R.string.app_name), req.message.title);
    }

    /**
     * Clicks the row, takes and consumes the next started intent, checks its target class, and
     * returns it so callers can check extras.
     */
    private static Intent assertOpens(Activity activity, int row, Class<? extends Activity> screen) {
        activity.findViewById(row).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
