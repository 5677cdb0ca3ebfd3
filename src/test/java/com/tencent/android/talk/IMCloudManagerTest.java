/*
 * Robolectric integration tests that drive IMCloudManager against the stub server's IM side. Each
 * test logs in as a fresh random user, and a second user is played by a raw socket that writes and
 * reads frames. Library callbacks go into a shared queue, which next() drains while idling the
 * main looper so posted work can run; each test waits for the library through that pairing. The
 * cases cover sending text and images to the peer, receiving a peer's message through a broadcast
 * receiver, failing and resending while the server is down, and history paging order.
 */
package com.tencent.android.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tencent.android.tpush.im.protocol.wire.MqttConnack;
import com.tencent.android.tpush.im.protocol.wire.MqttConnect;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;
import com.tencent.teg.network.tcp.TcpRequestQueueTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * IMCloudManager as the app calls it, against the stub server's IM side; the other user is a plain
 * socket speaking the frames (the app holds one IM login per process).
 */
@RunWith(RobolectricTestRunner.class)
public class IMCloudManagerTest {

    /**
     * Random per test instance, so each test talks to new ids.
     */
    private final String me = "me-" + UUID.randomUUID();
    private final String peerId = "peer-" + UUID.randomUUID();
    /** {Boolean ok, Object msg} per callback. */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    /**
     * Both outcomes go into results; the extra code and the error text are dropped.
     */
    private final IMCloudCallback callback = new IMCloudCallback() {
        @Override
        public void onSuccess(Object msg, int extra) {
            results.add(new Object[]{true, msg});
        }

        @Override
        public void onFail(Object msg, int extra, String errorMsg) {
            results.add(new Object[]{false, msg});
        }
    };
    private Application app;
    private Socket peer;

    /**
     * Collects broadcast IM messages for a test to poll.
     */
    public static class Receiver extends IMCloudBaseReceiver {
        final BlockingQueue<IMMessage> got = new LinkedBlockingQueue<>();

        @Override
        public void onIMMessage(Context context, IMMessage message) {
            got.add(message);
        }
    }

    @Before
    public void setUp() throws Exception {
        // let bindService create IMCloudRemoteProcessService as Android would
        System.setProperty("robolectric.bindRealServices", "true");
        // startOnce keeps one server across tests; login must succeed and report this user's id
        // before any test body runs.
        StubServer.startOnce();
        app = RuntimeEnvironment.getApplication();
        IMCloudManager.start(app);
        IMCloudManager.login(app, me, me, callback);
        assertEquals(me, next(true));
    }

    @After
    public void tearDown() throws Exception {
        // No callback is passed, so the logout result is not waited for.
        IMCloudManager.unLogin(app, me, null);
        System.clearProperty("robolectric.bindRealServices");
        if (peer != null) {
            peer.close();
        }
    }

    @Test
    public void textReachesPeerAndSenderGetsServerTime() throws Exception {
        connectPeer();
        IMCloudManager.sendTextMessage(app, peerId, "你好", IMMessage.MESSAGE_TYPE_NORMAL, callback);
        IMMessage sent = (IMMessage) next(true);
        // Blocks up to the peer socket's 10 s timeout for the forwarded publish frame.
        MqttPublish in = (MqttPublish) readFrame();
        assertEquals("你好", in.content);
        assertEquals(me, in.from);
        // The sender's message carries the same time as the frame delivered to the peer.
        assertEquals(in.time, sent.utime);
        // History is read from offset 0, up to 8 items; the single message is there and marked
        // sent.
        List<IMMessage> history = IMCloudManager.getHistoryMessagesOfUserId(app, peerId, 0, 8);
        assertEquals(1, history.size());
        assertEquals(IMMessage.SENT_STATUS_SUCCEED, history.get(0).sentFlag);
    }

    @Test
    public void textFromPeerArrivesThroughReceiver() throws Exception {
        Receiver receiver = new Receiver();
        // Registered before the peer sends, so the broadcast cannot arrive first.
        app.registerReceiver(receiver, new IntentFilter("com.tencent.android.talk.action.IM_PUSH_MESSAGE"));
        connectPeer();
        MqttPublish back = new MqttPublish(me);
        back.msgId = 42;
        back.from = peerId;
        back.to = me;
        back.content = "到了吗";
        peer.getOutputStream().write(back.toBytes());
        IMMessage got = null;
        // Polls like next(): the main looper is idled so the broadcast can reach the receiver.
        for (long end = deadline(); got == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            got = receiver.got.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(got);
        assertEquals("到了吗", got.content);
        assertEquals(peerId, got.fromUser);
        assertEquals(IMMessage.TYPE_RECEIVED, got.type);
        // The received message is also stored in the history with this peer.
        assertEquals("到了吗", IMCloudManager.getHistoryMessagesOfUserId(app, peerId, 0, 8).get(0).content);
    }

    @Test
    public void imageArrivesAtPeerAsImageMessage() throws Exception {
        File file = new File(app.getFilesDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // A real 64x48 JPEG file on disk gives the image send something to read.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // the device is on Wi-Fi (PicUploader picks its slice size by the network's type name)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so the field is set directly.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        connectPeer();
        IMCloudManager.sendImageMessage(app, peerId, file.getPath(), 50, IMMessage.MESSAGE_TYPE_NORMAL, callback);
        ImageMessage sent = (ImageMessage) next(true);
        assertEquals(file.getPath(), sent.localImageUrl);
        MqttPublish in = (MqttPublish) readFrame();
        assertEquals(IMMessage.MESSAGE_CONTENT_IMAGE, in.contentType);
        assertEquals(me, in.from);
        // The content doubles as the failure message; the check only needs the quoted key small in
        // it.
        assertTrue(in.content, in.content.contains("\"small\""));
    }

    @Test
    public void sendWhileServerDownFailsAndResendSucceeds() throws Exception {
        // startOnce hands back the running server, which is stopped here to cut the link.
        StubServer server = StubServer.startOnce();
        assertNotNull(server);
        server.stop();
        IMMessage failed;
        try {
            IMCloudManager.sendTextMessage(app, peerId, "离线", IMMessage.MESSAGE_TYPE_NORMAL, callback);
            // The failure callback may take the library's send timeout to come, which the 30 s
            // deadline covers.
            failed = (IMMessage) next(false);
            List<IMMessage> history = IMCloudManager.getHistoryMessagesOfUserId(app, peerId, 0, 8);
            assertEquals(IMMessage.SENT_STATUS_FAILED, history.get(0).sentFlag);
            assertEquals(failed.seqId, history.get(0).seqId);
        } finally {
            // In finally, so the server is up again for later tests even if an assertion above
            // fails.
            StubServer.startOnce();
        }
        IMCloudManager.resendMessage(app, failed, callback);
        // The resend keeps the message's seqId, and history still holds one entry, now marked
        // sent.
        assertEquals(failed.seqId, ((IMMessage) next(true)).seqId);
        List<IMMessage> history = IMCloudManager.getHistoryMessagesOfUserId(app, peerId, 0, 8);
        assertEquals(1, history.size());
        assertEquals(IMMessage.SENT_STATUS_SUCCEED, history.get(0).sentFlag);
    }

    @Test
    public void historyPagesNewestFirst() throws Exception {
        for (int i = 1; i <= 10; i++) {
            IMCloudManager.sendTextMessage(app, peerId, "m" + i, IMMessage.MESSAGE_TYPE_NORMAL, callback);
            // Each send is waited on, so messages are stored in order.
            next(true);
        }
        // Offset 0 gives the newest 8, m3 to m10, oldest first; offset 8 gives the other two, m1
        // then m2.
        List<IMMessage> page = IMCloudManager.getHistoryMessagesOfUserId(app, peerId, 0, 8);
        assertEquals(8, page.size());
        assertEquals("m3", page.get(0).content);
        assertEquals("m10", page.get(7).content);
        page = IMCloudManager.getHistoryMessagesOfUserId(app, peerId, 8, 8);
        assertEquals(2, page.size());
        assertEquals("m1", page.get(0).content);
    }

    /** Idles the main looper until a callback comes, checks its kind, returns its msg. */
    private Object next(boolean ok) throws InterruptedException {
        for (long end = deadline(); System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Object[] r = results.poll(50, TimeUnit.MILLISECONDS);
            if (r != null) {
                // The msg is the assertion text, so a wrong outcome shows what came back.
                assertEquals(String.valueOf(r[1]), ok, r[0]);
                return r[1];
            }
        }
        throw new AssertionError("no callback");
    }

    /**
     * When a wait gives up: 30 s of real time whatever the machine's speed, well past the library's 5 s send
     * timeout, after which a send over a dropped link is marked failed.
     */
    private static long deadline() {
        return System.currentTimeMillis() + 30000;
    }

    private void connectPeer() throws Exception {
        // The IM port comes from the stub.im.port system property, 18081 if unset.
        peer = new Socket("127.0.0.1", Integer.getInteger("stub.im.port", 18081));
        // With a 10 s read timeout, readFrame fails instead of hanging when no frame comes.
        peer.setSoTimeout(10000);
        // The peer logs in under its id with a connect frame and must get a connack before any
        // test uses it.
        peer.getOutputStream().write(new MqttConnect(1, 0, "", peerId).toBytes());
        assertTrue(readFrame() instanceof MqttConnack);
    }

    private MqttWireMessage readFrame() throws Exception {
        // Frame parsing is shared with the TCP request queue tests.
        return TcpRequestQueueTest.readFrame(peer);
    }
}
