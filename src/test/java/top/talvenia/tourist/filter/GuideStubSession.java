package top.talvenia.tourist.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import java.util.Random;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import top.talvenia.tourist.R;
import top.talvenia.tourist.crypt.helper.Md5Helper;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBack;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.BaseParams;
import top.talvenia.tourist.model.api.params.GenRegisterSmsCodeParams;
import top.talvenia.tourist.model.api.params.LoginParams;
import top.talvenia.tourist.model.api.params.RegisterParams;
import top.talvenia.tourist.model.api.response.BaseResponse;
import top.talvenia.tourist.model.api.response.GenRegisterSmsCodeResponse;
import top.talvenia.tourist.model.api.response.LoginResponse;
import top.talvenia.tourist.model.api.response.RegisterResponse;
import top.talvenia.tourist.pulltorefresh.PullToRefreshListView;

/**
 * What the guide list and guide page tests share: a new tourist logged in on the stub server and
 * standing at 天安门 in 北京 (the map's city), the stub's 北京 guides as seeded, and bounded waits.
 */
public final class GuideStubSession {

    public static final double LAT = 39.9087;
    public static final double LON = 116.3975;

    private GuideStubSession() {
    }

    public static String loginInBeijing() throws Exception {
        StubServer.startOnce();
        // the seeded 北京 guides where they start (other tests may have moved them)
        StubServer.control("/stub/guide/move?phone=13900000001&latitude=39.9163&longtitude=116.3972&status=11");
        StubServer.control("/stub/guide/move?phone=13900000002&latitude=39.9289&longtitude=116.3883&status=11");
        StubServer.control("/stub/guide/move?phone=13900000003&latitude=39.999&longtitude=116.2755&status=10");

        CommonVar cv = CommonVar.getInstance();
        cv.setTicket(null);
        cv.setLoginVersion(-1);
        String phone = "137" + String.format("%08d", new Random().nextInt(100000000));
        GenRegisterSmsCodeParams sms = new GenRegisterSmsCodeParams();
        sms.setPhone(phone);
        assertEquals(0, call(Api.REGIST_SMS_CODE_REGISTER, sms, GenRegisterSmsCodeResponse.class).getCode());
        RegisterParams register = new RegisterParams();
        register.setPhone(phone);
        register.setPswd(Md5Helper.getMd5(phone + "secret"));
        register.setSmscode(StubServer.lastSmsCode(phone));
        register.setName("游客");
        assertEquals(0, call(Api.USER_REGIST, register, RegisterResponse.class).getCode());
        LoginParams login = new LoginParams();
        login.setPhone(phone);
        login.setPswd(Md5Helper.getMd5(phone + "secret"));
        login.setTicket("");
        login.setType(0);
        LoginResponse loggedIn = call(Api.LOG_IN, login, LoginResponse.class);
        assertEquals(0, loggedIn.getCode());

        cv.setUserId(phone);
        cv.setTicket(loggedIn.getData().getTicket());
        cv.setLoginVersion(loggedIn.getData().getUser().getLogin_version());
        cv.setLat(LAT);
        cv.setLon(LON);
        cv.setCurrentCity("北京");
        cv.setCurrentProvince("北京");
        cv.setCurrentMapCity("北京");
        cv.setCurrentMapCityId("1");
        return phone;
    }

    /** The params the app last sent to an API path, as the stub server got them. */
    public static JsonObject lastRequest(String path) {
        JsonObject reply = JsonParser.parseString(StubServer.control("/stub/request?path=" + path)).getAsJsonObject();
        return reply.get("params").isJsonNull() ? null : reply.getAsJsonObject("params");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** The home screen's guide-list tab, loaded. */
    public static View homeTab() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FilterFragmentView tab = new FilterFragmentView(host);
        host.setContentView(tab);
        waitLoaded(tab);
        return tab;
    }

    /** A request went out (loading shown) and its list is in: the loading view is gone. */
    public static void waitLoaded(View screen) throws Exception {
        View loading = screen.findViewById(R.id.loading_empty_view);
        waitUntil("guide list", () -> loading.getVisibility() == View.GONE);
    }

    public static ListView list(View screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.result_list)).getRefreshableView();
    }

    public static int count(View screen) {
        ListAdapter adapter = list(screen).getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Row i as the list draws it. */
    public static View row(View screen, int i) {
        ListView list = list(screen);
        return list.getAdapter().getView(i, null, list);
    }

    public static List<String> names(View screen) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count(screen); i++) {
            names.add(text(row(screen, i), R.id.name));
        }
        return names;
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The guide's average score as the stub holds it now, one decimal. */
    public static float guideScore(String phone) {
        JsonObject g = JsonParser.parseString(StubServer.control("/stub/guide/move?phone=" + phone))
                .getAsJsonObject().getAsJsonObject("guide");
        return Math.round(g.get("scoresum").getAsFloat() * 10 / g.get("scorenum").getAsFloat()) / 10f;
    }

    private static <T extends BaseResponse> T call(Api api, BaseParams params, Class<T> clazz) throws Exception {
        final Object[] result = new Object[1];
        HttpRequest.getInstance().executorAsyncRequest(RuntimeEnvironment.getApplication(), api.url, params,
                new HttpCallBack<T>(clazz) {
                    @Override
                    public void onSuccess(T obj) {
                        result[0] = obj;
                    }

                    @Override
                    public void onFail(Object obj) {
                        result[0] = "fail";
                    }
                });
        waitUntil(api.name(), () -> result[0] != null);
        return clazz.cast(result[0]);
    }
}
