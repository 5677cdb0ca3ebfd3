/*
 * Exercises the TCP request queue and its MQTT data handler against the stub server's IM port,
 * with a raw socket logged in as a second user. setUp starts the queue under a unique user id,
 * waits for the CONNACK that the handler's listener puts on `received`, then logs the peer in.
 * Each request's listener puts its response or error on `results`, so tests poll that queue with a
 * timeout. The static readFrame(Socket) reads one frame from any socket, and the chat screen test
 * uses it as well.
 */
package com.tencent.teg.network.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.android.tpush.im.protocol.wire.MqttConnack;
import com.tencent.android.tpush.im.protocol.wire.MqttConnect;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;
import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.network.request.Priority;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.request.mqtt.MqttDataHandler;
import com.tencent.teg.network.response.CResponse;
import com.tencent.teg.util.AndroidUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The real TcpRequestQueue(new TcpConnection(new MqttDataHandler())) against the stub server's IM port;
 * the other user is a plain socket speaking the same frames.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpRequestQueueTest {

    /**
     * Filled from the connection's thread by the handler's listener; next() takes from it and
     * drops messages of other types.
     */
    private final BlockingQueue<MqttWireMessage> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * nanoTime makes both ids unique to each test, so state left on the server by an earlier test
     * does not match.
     */
    private final String me = "u" + System.nanoTime();
    private final String peerId = "p" + System.nanoTime();
    private TcpRequestQueue queue;
    private Socket peer;

    @Before
    public void setUp() throws Exception {
        StubServer.startOnce();
        AndroidUtil.context = RuntimeEnvironment.getApplication();
        MqttDataHandler handler = new MqttDataHandler();
        handler.setUserId(me);
        handler.setAppId(7);
        handler.setAppKey("key");
        handler.setMessageListener(received::add);
        queue = new TcpRequestQueue(new TcpConnection(handler));
        queue.start();
        // next() gives up after 10 s and returns null, which fails this assertion.
        assertTrue(next(MqttConnack.class) != null);

        peer = new Socket("127.0.0.1", Integer.getInteger("stub.im.port", 18081));
        // The peer logs in with the same appId 7 and key as the handler.
        peer.getOutputStream().write(new MqttConnect(1, 7, "key", peerId).toBytes());
        assertTrue(readFrame() instanceof MqttConnack);
    }

    @After
    public void tearDown() throws Exception {
        queue.stop();
        peer.close();
    }

    @Test
    public void publishIsAckedByIdAndPeerPublishArrives() throws Exception {
        long id = System.nanoTime();
        // The request id is the publish's msgId, and the answer's ack must carry that same id.
        queue.add(publish(id, "你好"));
        Object answer = results.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(answer), answer instanceof CResponse);
        assertEquals(id, ((MqttPubAck) ((CResponse<?>) answer).getData()).getMessageId());
        // The server also forwards the publish to the peer.
        assertEquals("你好", ((MqttPublish) readFrame()).content);

        MqttPublish back = new MqttPublish(me);
        back.msgId = id + 1;
        back.appId = 7;
        back.from = peerId;
        back.to = me;
        back.content = "hi";
        peer.getOutputStream().write(back.toBytes());
        // The first frame the peer reads is the PUBACK for its own publish, with the same msgId;
        // the listener then gets the publish itself.
        assertEquals(id + 1, ((MqttPubAck) readFrame()).getMessageId());
        MqttPublish in = next(MqttPublish.class);
        assertEquals("hi", in.content);
        assertEquals(peerId, in.from);

        // the ack of a publish whose id is 0 reads back field by field
        MqttPubAck zero = (MqttPubAck) MqttWireMessage.createWireMessage(new MqttPubAck(new MqttPublish(me), 5L).toBytes());
        assertEquals(0L, zero.getMessageId());
        assertEquals(me, zero.useId);
        assertEquals(5L, zero.msgAckid);
    }

    @Test
    public void timedOutPublishIsResentWithSameIdAndFinishedOnce() throws Exception {
        // The server ignores the first publish, so the queue has to time out and send again.
        StubServer.dropNextPublishAcks(1);
        long id = System.nanoTime();
        queue.add(publish(id, "again"));
        Object answer = null;
        // 30 s of real time: the first send times out after 5 s, then the resend is answered
        for (long end = System.currentTimeMillis() + 30000; answer == null && System.currentTimeMillis() < end; ) {
            // Each round idles the looper 500 ms of simulated time, then waits up to 500 ms of
            // real time for a result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            answer = results.poll(500, TimeUnit.MILLISECONDS);
        }
        assertTrue(String.valueOf(answer), answer instanceof CResponse);
        assertEquals(id, ((CResponse<?>) answer).getMessageId());
        assertEquals("again", ((MqttPublish) readFrame()).content);
        // No second result within a second, and the peer gets no second frame (null on its 1 s
        // timeout): the request finished once and the peer saw the content once.
        assertNull(results.poll(1, TimeUnit.SECONDS));
        peer.setSoTimeout(1000);
        assertNull(readFrame());
    }

    private Request<Object> publish(long id, String content) throws Exception {
        MqttPublish p = new MqttPublish(peerId);
        p.msgId = id;
        p.appId = 7;
        p.from = me;
        p.to = peerId;
        p.content = content;
        p.time = System.currentTimeMillis();
        // Success and failure both land on results, so a test can tell them apart by type.
        return new Request<Object>(null, id, p.toBytes(), Priority.NORMAL, new Request.Listener<Object>() {
            @Override
            public void onResponse(Request<Object> request, CResponse<Object> response) {
                results.add(response);
            }

            @Override
            public void onError(Request<Object> request, NetworkError error) {
                results.add(error);
            }
        });
    }

    private <T extends MqttWireMessage> T next(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Each poll waits only for what is left of the 10 s; null once time is up.
        for (MqttWireMessage m; (m = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (type.isInstance(m)) {
                return type.cast(m);
            }
        }
        return null;
    }

    private MqttWireMessage readFrame() throws Exception {
        // A 10 s timeout is set only when none is, so the 1 s set in the resend test stays; a
        // timeout returns null instead of throwing.
        if (peer.getSoTimeout() == 0) {
            peer.setSoTimeout(10000);
        }
        try {
            return readFrame(peer);
        } catch (SocketTimeoutException e) {
            return null;
        }
    }

    /** One frame from a peer socket: header byte, remaining length, body. */
    public static MqttWireMessage readFrame(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // The header bytes are copied into the buffer too, because createWireMessage decodes a
        // whole frame.
        frame.write(in.readUnsignedByte());
        int length = 0;
        int digit;
        int multiplier = 1;
        // Same decoding as createWireMessage, low 7 bits first: bytes 0xC8 0x01 give 72 + 1 * 128
        // = 200.
        do {
            digit = in.readUnsignedByte();
            frame.write(digit);
            length += (digit & 0x7f) * multiplier;
            multiplier *= 128;
        } while ((digit & 0x80) != 0);
        byte[] body = new byte[length];
        // readFully blocks until the whole body has arrived and throws if the socket closes first.
        in.readFully(body);
        frame.write(body);
        return MqttWireMessage.createWireMessage(frame.toByteArray());
    }
}
