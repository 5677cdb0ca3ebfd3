/*
 * Drives the login screen through StartActivityTest.logIn against the stub, and setUp resets the
 * session to logged out before each test. A correct phone and password must open MainActivityNew
 * and store the same ticket in SettingUtil, in CommonVar and in the IM user info. A wrong
 * password, an empty field or a link tap must not reach the main screen. Each check reads the
 * latest toast or the next started activity from Robolectric's shadows.
 */
package top.talvenia.tourist.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.idleUntil;
import static top.talvenia.tourist.controller.activity.StartActivityTest.logIn;
import static top.talvenia.tourist.controller.activity.StartActivityTest.nextStarted;

import android.app.Application;
import android.text.TextUtils;

import com.ralratix.testtalk.chat.IMManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import top.talvenia.tourist.R;
import top.talvenia.tourist.StubSession;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.utils.SettingUtil;

/**
 * The login screen against the stub's seeded user.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // Clears any session an earlier test left, so a ticket found later comes only from this
        // test's login and the empty-ticket check after a wrong password can hold.
        StubSession.loggedOut();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void logInWithTheSeededUserOpensTheMainScreen() throws Exception {
        logIn("13800000001", "123456");
        nextStarted(MainActivityNew.class);
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000001", SettingUtil.getUserId(app));
        assertFalse(TextUtils.isEmpty(SettingUtil.getTicket(app)));
        // The saved ticket and the in-memory one must be equal, so both copies come from the same
        // login answer.
        assertEquals(SettingUtil.getTicket(app), CommonVar.getInstance().getTicket());
        assertEquals("13800000001", IMManager.getInstace().getMyUserInfo(app).getPhone());
    }

    @Test
    public void aWrongPasswordShowsTheToastAndStays() throws Exception {
        LoginActivity login = logIn("13800000001", "654321");
        // The failure comes back from the stub asynchronously, so the looper runs until the toast
        // appears; asserting right after logIn could find no toast yet.
        idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The login button is looked up under R.id.btnRegister and must be clickable again once
        // the failed request returns.
        assertTrue("the button works again", login.findViewById(R.id.btnRegister).isClickable());
        assertTrue(TextUtils.isEmpty(SettingUtil.getTicket(app)));
    }

    @Test
    public void emptyFieldsShowTheirToasts() throws Exception {
        // An empty phone is rejected with its own toast before the password is looked at, and the
        // toast is read at once with no waiting.
        logIn("", "123456");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        logIn("13800000001", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Neither rejected form starts any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void linksOpenChangePasswordAndRegister() throws Exception {
        LoginActivity login = logIn("", "");
        login.findViewById(R.id.forgetPsw).performClick();
        // Each link is checked in tap order, and each must open its own screen with no login
        // first.
        nextStarted(ChangePwdActivity.class);
        login.findViewById(R.id.quickRegister).performClick();
        nextStarted(RegisterActivity.class);
    }
}
