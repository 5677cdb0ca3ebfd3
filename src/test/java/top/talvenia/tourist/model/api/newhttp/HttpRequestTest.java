/*
 * Runs HttpRequest.executorAsyncRequest against a JDK HttpServer on a free loopback port. One
 * context records the request body and returns a fixed JSON reply. Another answers 500 with no
 * body. The success test decrypts the recorded body to check the phone and the ticket joined with
 * the login version, then checks the parsed reply. The failure test checks that the 500 reaches
 * onFail. The callback writes into result, which both tests poll with waitUntil.
 */
package top.talvenia.tourist.model.api.newhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static top.talvenia.tourist.StubSession.waitUntil;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import top.talvenia.tourist.crypt.helper.AESHelper;
import top.talvenia.tourist.crypt.utils.Base64;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.params.GetPersonalInfoParams;
import top.talvenia.tourist.model.api.response.GetPersonalInfoResponse;

/**
 * The API client against a JDK HttpServer playing the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private HttpServer server;
    private String root;
    /**
     * Written by the server's handler thread and read by the test thread, hence volatile.
     */
    private volatile String received;
    /**
     * Slot 0 holds the parsed reply from onSuccess, and slot 1 holds "fail" from onFail. Both stay
     * null until a callback runs.
     */
    private final Object[] result = new Object[2];

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back when building root.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/user/get_personal_infomation", exchange -> {
            received = read(exchange.getRequestBody());
            byte[] reply = ("{\"code\":0,\"msg\":\"ok\",\"data\":{\"user\":{\"name\":\"小王\","
                    + "\"phone\":\"13800000001\",\"scoresum\":9,\"scorenum\":2}}}").getBytes("UTF-8");
            // The content length equals the reply's byte count, so the client gets the whole
            // fixed-length body.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.createContext("/api/broken", exchange -> {
            // A length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void sendsEncryptedParamsWithTicketAndParsesReply() throws Exception {
        // With ticket "tk" and login version 3, the request must carry "tk3", as checked below.
        CommonVar.getInstance().setTicket("tk");
        CommonVar.getInstance().setLoginVersion(3);
        GetPersonalInfoParams params = new GetPersonalInfoParams();
        params.setPhone("13800000001");

        HttpRequest.getInstance().executorAsyncRequest(context(), root + "/user/get_personal_infomation",
                params, callBack());
        // Waits for either callback, so a failure does not hang the test before the asserts show
        // it.
        waitUntil("the answer", () -> result[0] != null || result[1] != null);

        JSONObject body = new JSONObject(received);
        // The body holds only the encrypted field, with no plain parameters beside it.
        assertEquals(1, body.length());
        // Base64-decodes the field and then AES-decrypts it with the client's key to recover the
        // parameter JSON.
        JSONObject inner = new JSONObject(AESHelper.decrypt(Base64.decode(body.getString("sec")), "TvLrukRdtOzr2366"));
        assertEquals("13800000001", inner.getString("phone"));
        assertEquals("tk3", inner.getString("ticket"));

        GetPersonalInfoResponse reply = (GetPersonalInfoResponse) result[0];
        assertEquals(0, reply.getCode());
        assertEquals("小王", reply.getData().getUser().getName());
        assertEquals(9, reply.getData().getUser().getScoresum());
    }

    @Test
    public void httpErrorReachesOnFail() throws Exception {
        HttpRequest.getInstance().executorAsyncRequest(context(), root + "/broken",
                new GetPersonalInfoParams(), callBack());
        waitUntil("the answer", () -> result[0] != null || result[1] != null);
        // A 500 produces no parsed reply, only the fail callback.
        assertEquals("fail", result[1]);
        assertNull(result[0]);
    }

    private HttpCallBack<GetPersonalInfoResponse> callBack() {
        return new HttpCallBack<GetPersonalInfoResponse>(GetPersonalInfoResponse.class) {
            @Override
            public void onSuccess(GetPersonalInfoResponse obj) {
                result[0] = obj;
            }

            @Override
            public void onFail(Object obj) {
                result[1] = "fail";
            }
        };
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads until read returns -1 at end of stream and decodes the bytes as UTF-8, so the
     * Chinese-free JSON body and any UTF-8 text come back whole.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
