/*
 * Robolectric tests of the forced-offline path. A user logs in through the app, and then a second
 * login for the same phone goes straight to the stub server. Reopening the main screen must then
 * clear the stored ticket and start ForceOfflineActivity, whose OK button opens the login screen
 * in a new task and kills the process. Quit must kill the process and finish the open activity. A
 * ticket the stub does not know must lead to the login screen without a kill.
 */
package top.talvenia.tourist.controller.receiver.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static top.talvenia.tourist.StubSession.call;
import static top.talvenia.tourist.StubSession.idleUntil;
import static top.talvenia.tourist.controller.activity.StartActivityTest.logIn;
import static top.talvenia.tourist.controller.activity.StartActivityTest.nextStarted;
import static top.talvenia.tourist.controller.activity.StartActivityTest.nextStartedIntent;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import top.talvenia.tourist.StubSession;
import top.talvenia.tourist.crypt.helper.Md5Helper;
import top.talvenia.tourist.controller.activity.LoginActivity;
import top.talvenia.tourist.controller.activity.MainActivityNew;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.params.LoginParams;
import top.talvenia.tourist.model.api.response.LoginResponse;
import top.talvenia.tourist.utils.SettingUtil;

/**
 * The account logged in on another phone: the next request answers -10008, the app shows the forced-offline
 * dialog; a ticket the server does not know (-10000) opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceOfflineActivityTest {

    private static final String PHONE = "13800000001";

    private Application app;

    @Before
    public void setUp() {
        StubSession.loggedOut();
        app = RuntimeEnvironment.getApplication();
        // Clearing the recorded kills makes the wasKilled checks below see only a kill made during
        // this test.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void aLoginElsewhereOpensTheDialogAndOkOpensTheLoginScreen() throws Exception {
        // The app's own login starts MainActivityNew, whose intent is kept so the main screen can
        // be rebuilt after the second login makes the app's ticket stale.
        logIn(PHONE, "123456");
        Intent main = nextStarted(MainActivityNew.class);
        logInOnAnotherPhone();

        // The main screen's requests carry the stale ticket and get -10008. The app then empties
        // the ticket and sets the login version to -1, as asserted below, and starts
        // ForceOfflineActivity.
        Robolectric.buildActivity(MainActivityNew.class, main).setup();
        Intent offline = nextStarted(ForceOfflineActivity.class);
        assertEquals("", SettingUtil.getTicket(app));
        assertEquals(-1, SettingUtil.getLoginVersion(app));

        Robolectric.buildActivity(ForceOfflineActivity.class, offline).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("账号另外一台机器登陆，需要重新登陆？",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();

        // the main screen's other requests got -10008 (the dialog once more) or, sent after the ticket was
        // cleared, -10000 (the login screen from the request itself); the dialog's one comes in a new task
        Intent login;
        // Starts are taken in order until one is LoginActivity with FLAG_ACTIVITY_NEW_TASK set.
        // Repeated offline screens and LoginActivity starts without the flag are skipped.
        do {
            login = nextStartedIntent();
        } while (!login.getComponent().getClassName().equals(LoginActivity.class.getName())
                || (login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0);
        // OK also kills this process, not only the screen.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void quitClosesTheApp() throws Exception {
        Activity main = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Robolectric.buildActivity(ForceOfflineActivity.class).setup();
        Button quit = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("退出", quit.getText().toString());
        quit.performClick();
        // The kill is recorded only after the looper has run what the click posted, so the looper
        // is idled until it shows up before the finishing check.
        idleUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void anUnknownTicketOpensTheLoginScreen() throws Exception {
        // A ticket the stub never issued, so the main screen's first request is answered -10000.
        SettingUtil.setUserId(app, PHONE);
        SettingUtil.setTicket(app, "0123456789abcdef0123456789abcdef");
        SettingUtil.setLoginVersion(app, 1);

        Robolectric.buildActivity(MainActivityNew.class).setup();
        nextStarted(LoginActivity.class);
        // Unlike the -10008 path, this one opens the login screen and leaves the process alive.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Logs in directly through StubSession.call, with the same phone and password and an empty
     * ticket. The stub then holds a newer login, and the ticket the app keeps is rejected. Code 0
     * shows that this login succeeded.
     */
    private static void logInOnAnotherPhone() throws Exception {
        LoginParams params = new LoginParams();
        params.setPhone(PHONE);
        params.setPswd(Md5Helper.getMd5(PHONE + "123456"));
        params.setTicket("");
        params.setType(0);
        params.setDevice(0);
        assertEquals(0, call(Api.LOG_IN, params, LoginResponse.class).getCode());
    }
}
