/*
 * Walks one account through the stub server with StubSession.call, in an order each step depends
 * on. An SMS code is requested, then registration uses the code the stub recorded. A login
 * follows, whose ticket and login version go into CommonVar for a ticket-checked info request.
 * Finally a wrong password fails, and a second good login makes the stored ticket stale, so the
 * same request gets -10008. loggedOut runs first so no ticket is left over from another test.
 */
package top.talvenia.tourist.model.api.newhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static top.talvenia.tourist.StubSession.call;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import top.talvenia.tourist.StubSession;
import top.talvenia.tourist.crypt.helper.Md5Helper;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.params.GenRegisterSmsCodeParams;
import top.talvenia.tourist.model.api.params.GetPersonalInfoParams;
import top.talvenia.tourist.model.api.params.LoginParams;
import top.talvenia.tourist.model.api.params.RegisterParams;
import top.talvenia.tourist.model.api.response.GenRegisterSmsCodeResponse;
import top.talvenia.tourist.model.api.response.GetPersonalInfoResponse;
import top.talvenia.tourist.model.api.response.LoginResponse;
import top.talvenia.tourist.model.api.response.RegisterResponse;

/**
 * The account job against the in-process stub server, through the app's own HttpRequest:
 * SMS code, register, log in, a ticket-checked call, and a second login elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class StubServerAccountTest {

    private static final String PHONE = "13900000007";

    @Test
    public void registerLoginAndForcedOfflineByLaterLogin() throws Exception {
        StubSession.loggedOut();

        GenRegisterSmsCodeParams sms = new GenRegisterSmsCodeParams();
        sms.setPhone(PHONE);
        assertEquals(0, call(Api.REGIST_SMS_CODE_REGISTER, sms, GenRegisterSmsCodeResponse.class).getCode());

        RegisterParams register = new RegisterParams();
        register.setPhone(PHONE);
        register.setPswd(Md5Helper.getMd5(PHONE + "secret"));
        // Reads back the code the stub generated for the SMS request above, so registration can
        // succeed.
        register.setSmscode(StubServer.lastSmsCode(PHONE));
        register.setName("小李");
        RegisterResponse registered = call(Api.USER_REGIST, register, RegisterResponse.class);
        assertEquals(0, registered.getCode());
        assertNotNull(registered.getData().getTicket());

        LoginResponse login = login("secret");
        assertEquals(0, login.getCode());
        // HttpRequest attaches the ticket and login version kept in CommonVar, so the info call
        // needs both from this login.
        CommonVar.getInstance().setTicket(login.getData().getTicket());
        CommonVar.getInstance().setLoginVersion(login.getData().getUser().getLogin_version());

        GetPersonalInfoParams info = new GetPersonalInfoParams();
        info.setPhone(PHONE);
        GetPersonalInfoResponse person = call(Api.GET_PERSON_INFO, info, GetPersonalInfoResponse.class);
        assertEquals(0, person.getCode());
        assertEquals("小李", person.getData().getUser().getName());

        // A wrong password is rejected. The next good login then replaces the session the stored
        // ticket belongs to.
        assertNotEquals(0, login("wrong").getCode());
        assertEquals(0, login("secret").getCode());
        GetPersonalInfoParams stale = new GetPersonalInfoParams();
        stale.setPhone(PHONE);
        // CommonVar still holds the first login's ticket, which the stub now answers with -10008.
        assertEquals(-10008, call(Api.GET_PERSON_INFO, stale, GetPersonalInfoResponse.class).getCode());
    }

    /**
     * Hashes the phone and password together with MD5 the same way registration did, so the stub's
     * stored hash matches. The ticket is empty and the type is 0.
     */
    private static LoginResponse login(String password) throws Exception {
        LoginParams params = new LoginParams();
        params.setPhone(PHONE);
        params.setPswd(Md5Helper.getMd5(PHONE + password));
        params.setTicket("");
        params.setType(0);
        return call(Api.LOG_IN, params, LoginResponse.class);
    }
}
