/*
 * Robolectric tests of ChangePwdActivity against the stub server. setUp registers a fresh phone
 * with the password old123 through direct API calls, as if on another device. Each test then fills
 * the screen's fields, waits for the toast the app shows, and checks which password
 * StartActivityTest.logIn now accepts. The screen uses the register form's ids, so the test also
 * checks that the agreement box and nickname field are hidden and that the button reads 修改密码.
 */
package top.talvenia.tourist.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.call;
import static top.talvenia.tourist.StubSession.idleUntil;
import static top.talvenia.tourist.controller.activity.RegisterActivityTest.type;
import static top.talvenia.tourist.controller.activity.StartActivityTest.logIn;
import static top.talvenia.tourist.controller.activity.StartActivityTest.nextStarted;

import android.view.View;
import android.widget.Button;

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
import top.talvenia.tourist.crypt.helper.Md5Helper;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.params.GenRegisterSmsCodeParams;
import top.talvenia.tourist.model.api.params.RegisterParams;
import top.talvenia.tourist.model.api.response.GenRegisterSmsCodeResponse;
import top.talvenia.tourist.model.api.response.RegisterResponse;

/**
 * Changing the password with its SMS code, then logging in with the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

    /**
     * 137 followed by a random number from 10000000 to 99999998 gives an 11-digit phone, new for
     * each test instance, so it does not clash with accounts earlier tests left on the stub.
     */
    private final String phone = "137" + (10000000 + new Random().nextInt(89999999));

    @Before
    public void setUp() throws Exception {
        // The stub is started and no session is left from an earlier test.
        StubSession.loggedOut();
        // an account made on another phone
        GenRegisterSmsCodeParams sms = new GenRegisterSmsCodeParams();
        sms.setPhone(phone);
        // The SMS code has to be requested before registering; lastSmsCode then reads it back from
        // the stub.
        assertEquals(0, call(Api.REGIST_SMS_CODE_REGISTER, sms, GenRegisterSmsCodeResponse.class).getCode());
        RegisterParams register = new RegisterParams();
        register.setPhone(phone);
        // The password is sent as the MD5 of the phone followed by the plain password, the same
        // form StubSession uses.
        register.setPswd(Md5Helper.getMd5(phone + "old123"));
        register.setSmscode(StubServer.lastSmsCode(phone));
        register.setName("老用户");
        register.setDevice(0);
        assertEquals(0, call(Api.USER_REGIST, register, RegisterResponse.class).getCode());
    }

    @Test
    public void changeThePasswordWithItsSmsCodeThenLogInWithTheNewOne() throws Exception {
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        assertEquals(View.GONE, change.findViewById(R.id.cb_agree_rule).getVisibility());
        assertEquals(View.GONE, change.findViewById(R.id.et_user_nickname).getVisibility());
        Button button = (Button) change.findViewById(R.id.btnRegister);
        assertEquals("修改密码", button.getText().toString());

        type(change, R.id.et_user_phone, phone);
        change.findViewById(R.id.btn_gen_sms_code).performClick();
        // The code can be read from the stub only after the change screen's SMS request has
        // answered, which the success toast shows.
        idleUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.verificationCode, StubServer.lastSmsCode(phone));
        type(change, R.id.password, "new456");
        button.performClick();
        idleUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful change closes the screen.
        assertTrue(change.isFinishing());

        logIn(phone, "old123");
        idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // With the old password refused, the login screen starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        logIn(phone, "new456");
        nextStarted(MainActivityNew.class);
    }

    @Test
    public void aWrongSmsCodeLeavesThePasswordAsItWas() throws Exception {
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(change, R.id.et_user_phone, phone);
        // No code was requested in this test, so 000000 cannot match one the stub issued.
        type(change, R.id.verificationCode, "000000");
        type(change, R.id.password, "new456");
        change.findViewById(R.id.btnRegister).performClick();
        idleUntil(() -> "修改失败，验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong code the screen stays open for another try.
        assertTrue(!change.isFinishing());

        // The old password still logs in, which shows the failed change altered nothing.
        logIn(phone, "old123");
        nextStarted(MainActivityNew.class);
    }
}
