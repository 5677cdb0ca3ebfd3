/*
 * Robolectric tests of the app's start flow, each building real activities and following the
 * intents they start instead of launching them. setUp logs the stub session out, so every test
 * begins as a first start and reaches the guide pages unless it logs in itself. Started intents
 * are read through nextStarted and nextStartedIntent, which keep a static oldest-first queue tied
 * to the current Application, so a test sees the starts in the order they happened. Tests that
 * change the stub's reported version put it back to 1 in a finally block, because the other tests
 * expect no update dialog.
 */
package top.talvenia.tourist.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.idle;
import static top.talvenia.tourist.StubSession.idleUntil;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

import stubserver.StubServer;
import top.talvenia.tourist.R;
import top.talvenia.tourist.StubSession;
import top.talvenia.tourist.utils.SettingUtil;

/**
 * The start: splash with the version check, the guide pages, the login-or-register choice, the auto-login of
 * a later start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * The Application of the current test, whose shadow records every activity start.
     */
    private Application app;

    @Before
    public void setUp() {
        // Clears any saved login so the splash treats this run as a first start.
        StubSession.loggedOut();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstStartGoesThroughTheGuidePagesToLoginOrRegister() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent guide = nextStarted(FirstEntryPageActivity.class);

        FirstEntryPageActivity entry = Robolectric.buildActivity(FirstEntryPageActivity.class, guide).setup().get();
        ViewPager pager = (ViewPager) entry.findViewById(R.id.guidance_pager);
        // The guide has four pages, indices 0 to 3, and opens on the first.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        entry.onBackPressed();
        // On the guide, back does not finish the activity, so it cannot be used to skip the pages.
        assertTrue("Back does not leave the guide", !entry.isFinishing());
        // Moves page by page without smooth scrolling and lets the main looper run after each
        // change; reaching index 3, the last page, is what starts the login-or-register screen.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page, false);
            idle();
        }
        Intent choose = nextStarted(LoginOrRegisterActivity.class);
        // The guide closes itself as it hands over.
        assertTrue(entry.isFinishing());
        // dragging on past the last page opens nothing more
        pager.beginFakeDrag();
        pager.fakeDragBy(-40);
        pager.endFakeDrag();
        // Null here means the drag past the last page started no further activity after the one
        // taken above.
        assertNull(shadowOf(app).getNextStartedActivity());

        LoginOrRegisterActivity choice = Robolectric.buildActivity(LoginOrRegisterActivity.class, choose).setup().get();
        // Each button starts its own screen, and nextStarted checks the class of each start in
        // turn.
        choice.findViewById(R.id.btn_login).performClick();
        nextStarted(LoginActivity.class);
        choice.findViewById(R.id.btn_register).performClick();
        nextStarted(RegisterActivity.class);
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndLaterGoesOn() throws Exception {
        // Makes the stub report version 2, newer than the app, so the splash shows the update
        // dialog instead of moving on.
        StubServer.control("/stub/version?version=2");
        try {
            Robolectric.buildActivity(StartActivity.class).setup();
            AlertDialog dialog = updateDialog();
            // The title carries the version the stub reported.
            assertEquals("发现新版本:2", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
            assertNull("nothing goes on while the dialog shows", shadowOf(app).getNextStartedActivity());

            Button later = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            assertEquals("下次再说", later.getText().toString());
            // Declining the update resumes the normal first-start path to the guide pages.
            later.performClick();
            nextStarted(FirstEntryPageActivity.class);
        } finally {
            // Restores version 1 even when an assertion fails, so later tests see no update.
            StubServer.control("/stub/version?version=1");
        }
    }

    @Test
    public void updateNowDownloadsTheStubsPackageAndOpensTheInstaller() throws Exception {
        // Version 3 here; the downloaded file's name is checked against it below.
        StubServer.control("/stub/version?version=3");
        try {
            Robolectric.buildActivity(StartActivity.class).setup();
            Button now = updateDialog().getButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals("立即更新", now.getText().toString());
            now.performClick();

            // The installer intent has an action and a MIME type but no component, so it is read
            // with nextStartedIntent, which does not check a class.
            Intent install = nextStartedIntent();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File(install.getData().getPath());
            // The name ends with the version the stub reported, 3, followed by .apk.
            assertTrue(apk.getName().endsWith("3.apk"));
            assertTrue("the stub's package was saved", apk.length() > 0);
        } finally {
            StubServer.control("/stub/version?version=1");
        }
    }

    @Test
    public void secondStartLogsInByItselfToTheMainScreen() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        nextStarted(FirstEntryPageActivity.class);
        // Logging in on this first start saves the session that the second start below relies on.
        logIn("13800000001", "123456");
        nextStarted(MainActivityNew.class);

        // A second StartActivity finds the saved login, logs in with it and goes straight to the
        // main screen.
        Activity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        nextStarted(MainActivityNew.class);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000001", SettingUtil.getUserId(second));
    }

    @Test
    public void aStaleSavedLoginGoesToLoginOrRegister() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        nextStarted(FirstEntryPageActivity.class);
        // Writes a user id and a ticket by hand, with no login against the stub, so the second
        // start finds saved credentials the stub rejects.
        SettingUtil.setUserId(app, "13800000001");
        SettingUtil.setTicket(app, "0123456789abcdef0123456789abcdef");

        Activity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        nextStarted(LoginOrRegisterActivity.class);
        // The rejected auto-login is reported by toast, and the splash closes as it hands over.
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(second.isFinishing());
    }

    @Test
    public void theSplashClosesWhenItHandsOverToTheGuidePagesOrTheMainScreen() throws Exception {
        Activity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        nextStarted(FirstEntryPageActivity.class);
        // back from the guide pages does not come back to the splash
        assertTrue(first.isFinishing());
        logIn("13800000001", "123456");
        nextStarted(MainActivityNew.class);

        Activity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        nextStarted(MainActivityNew.class);
        // The splash closes on the auto-login path too, so back from the main screen does not
        // return to it.
        assertTrue(second.isFinishing());
    }

    /** Types the phone and password into the login screen and presses its button. */
    public static LoginActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Pressing only starts the login; callers use nextStarted to wait for where it leads.
        login.findViewById(R.id.btnRegister).performClick();
        return login;
    }

    /**
     * Waits until the latest dialog is a showing AlertDialog, since the version check answers
     * asynchronously and the dialog appears only once its reply has been handled.
     */
    private static AlertDialog updateDialog() throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (AlertDialog) dialog;
    }

    /** Idles the main looper, its clock going with real time, until the app starts an activity of the class. */
    public static Intent nextStarted(Class<? extends Activity> expected) throws Exception {
        Intent intent = nextStartedIntent();
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The activities started and not yet looked at, oldest first (Robolectric hands out the newest first). */
    private static final Deque<Intent> sStarted = new ArrayDeque<>();
    /**
     * The Application that sStarted belongs to; each test gets a new one, so a change marks
     * intents left over from an earlier test.
     */
    private static Application sStartedBy;

    public static Intent nextStartedIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A queue filled under another Application holds only an earlier test's starts, so it is
        // emptied before use.
        if (sStartedBy != app) {
            sStarted.clear();
            sStartedBy = app;
        }
        // Each pass drains every start recorded so far, then reports whether any is waiting;
        // idleUntil keeps running the looper until it is true.
        idleUntil(() -> {
            Deque<Intent> newestFirst = new ArrayDeque<>();
            // Each call hands out one recorded start and drops it from the shadow's record, so the
            // loop ends once none is left, having collected them newest first.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                newestFirst.addLast(intent);
            }
            // Taking from the back of newestFirst reverses it: for starts A then B, newestFirst is
            // [B, A] and sStarted receives A, then B.
            while (!newestFirst.isEmpty()) {
                sStarted.addLast(newestFirst.pollLast());
            }
            return !sStarted.isEmpty();
        });
        // Returns the oldest start not yet looked at, leaving later ones queued for the next call.
        return sStarted.pollFirst();
    }
}
