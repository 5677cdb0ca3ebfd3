/*
 * Tests RegisterActivity against the stub server, using a random 139 phone for each test instance.
 * The main test asks for an SMS code, reads it back with StubServer.lastSmsCode, registers, then
 * builds MainActivityNew and waits for the IM library to mark itself registered with the new
 * user's info. The other tests cover the order of the form checks and the license link. setUp
 * clears the IM library's CommonVar flags, and tearDown logs out of IM only when a test got that
 * far.
 */
package top.talvenia.tourist.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.idleUntil;
import static top.talvenia.tourist.controller.activity.StartActivityTest.nextStarted;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralratix.testtalk.chat.IMManager;
import com.ralratix.testtalk.chat.bean.IMUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import stubserver.StubServer;
import top.talvenia.tourist.R;
import top.talvenia.tourist.StubSession;
import top.talvenia.tourist.utils.SettingUtil;

/**
 * Registering with the SMS code the stub sends, then the main screen and its IM login.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private Application app;
    /**
     * The suffix lies between 10000000 and 99999998, so the phone is always "139" plus eight
     * digits.
     */
    private final String phone = "139" + (10000000 + new Random().nextInt(89999999));

    @Before
    public void setUp() {
        // let bindService create the IM service as Android would
        System.setProperty("robolectric.bindRealServices", "true");
        StubSession.loggedOut();
        app = RuntimeEnvironment.getApplication();
        // Both IM flags are cleared, so the later wait on isHasRegistered can only end because of
        // this test's IM login.
        com.ralratix.testtalk.chat.CommonVar.getInstance().setHasRegistered(false);
        com.ralratix.testtalk.chat.CommonVar.getInstance().setCurrentMyUserInfo(null);
    }

    @After
    public void tearDown() {
        // Only a test that reached IM login is logged out, and its flag is cleared for the next
        // test.
        if (com.ralratix.testtalk.chat.CommonVar.getInstance().isHasRegistered()) {
            IMManager.getInstace().unLogin(app);
            com.ralratix.testtalk.chat.CommonVar.getInstance().setHasRegistered(false);
        }
    }

    @Test
    public void registerWithTheSmsCodeOpensTheMainScreenAndLogsInToIm() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_user_phone, phone);
        Button sms = (Button) register.findViewById(R.id.btn_gen_sms_code);
        sms.performClick();
        // First the toast for a sent code, then the button counts down with text ending in 秒后重试
        // and is not clickable while it does.
        idleUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        idleUntil(() -> sms.getText().toString().endsWith("秒后重试"));
        assertTrue(!sms.isClickable());

        // The code typed is the one the stub recorded for this phone.
        type(register, R.id.verificationCode, StubServer.lastSmsCode(phone));
        type(register, R.id.et_user_nickname, "新游客");
        type(register, R.id.password, "abc123");
        ((CheckBox) register.findViewById(R.id.cb_agree_rule)).setChecked(true);
        register.findViewById(R.id.btnRegister).performClick();

        // The saved user id must be the phone once the main screen intent is started.
        Intent main = nextStarted(MainActivityNew.class);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, SettingUtil.getUserId(app));

        // The main screen is built from the started intent, and the wait below ends once the IM
        // library reports itself registered.
        Robolectric.buildActivity(MainActivityNew.class, main).setup();
        idleUntil(() -> com.ralratix.testtalk.chat.CommonVar.getInstance().isHasRegistered());
        IMUserInfo me = IMManager.getInstace().getMyUserInfo(app);
        assertEquals(phone, me.getPhone());
        assertEquals("新游客", me.getName());
        // The IM id in the user info must match the current IM id kept in the chat library's
        // CommonVar.
        assertEquals(me.getImId(), com.ralratix.testtalk.chat.CommonVar.getInstance().getCurrentMyImId());
    }

    @Test
    public void theFormIsCheckedBeforeRegistering() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.btn_gen_sms_code).performClick();
        // Asking for a code with no phone is refused at once with its toast.
        assertEquals("请先输入手机号", ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_user_phone, phone);
        // A made-up code that the test expects the server to reject. The phone, code and password
        // are filled so that the checks below stop only on the agreement box and the nickname.
        type(register, R.id.verificationCode, "000000");
        type(register, R.id.password, "abc123");
        register.findViewById(R.id.btnRegister).performClick();
        // The agreement box is checked before the nickname, so this toast comes first.
        assertEquals("请先阅读并同意服务协议", ShadowToast.getTextOfLatestToast());

        ((CheckBox) register.findViewById(R.id.cb_agree_rule)).setChecked(true);
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_user_nickname, "新游客");
        register.findViewById(R.id.btnRegister).performClick();
        // Only a complete form reaches the server, whose answer comes back asynchronously. No
        // screen is started and no user id is saved.
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(TextUtils.isEmpty(SettingUtil.getUserId(app)));
    }

    @Test
    public void theRuleLinkOpensTheLicensePage() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.tv_rule).performClick();
        Intent page = nextStarted(WebViewActivity.class);
        // The license page address is passed in the url_key extra.
        assertEquals("http://tourist-guide.example/license/license.html", page.getStringExtra("url_key"));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
