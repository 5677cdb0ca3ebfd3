package com.tencent.teg.network.request.mqtt;

import com.tencent.android.tpush.im.protocol.MqttException;
import com.tencent.android.tpush.im.protocol.wire.MqttConnack;
import com.tencent.android.tpush.im.protocol.wire.MqttConnect;
import com.tencent.android.tpush.im.protocol.wire.MqttPingReq;
import com.tencent.android.tpush.im.protocol.wire.MqttPingResp;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;
import com.tencent.teg.network.RequestQueue;
import com.tencent.teg.network.error.NParseError;
import com.tencent.teg.network.request.Priority;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.response.CResponse;
import com.tencent.teg.network.tcp.IAckHandler;
import com.tencent.teg.network.tcp.IDataHandler;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.Logger;

import java.io.InputStream;

/**
 * The MQTT-style codec of one connection (frame layout: MqttWireMessage). Builds the connect and
 * heartbeat packs, cuts the read stream into frames, answers the connect ack to the connection,
 * acks every publish the server pushes, and hands every parsed message to the listener.
 * The user id, appId and appKey go into the connect pack each time it is sent, so set them
 * before connecting (or reconnect after changing them).
 */
public class MqttDataHandler implements IDataHandler<Object> {

    /** Tag of a message the server pushed, so it never answers a pending request. */
    public static final String TAG_PUSH = "push";

    /** Gets every message parsed from the server, on the connection's worker thread. */
    public interface MessageListener {
        void onMessage(MqttWireMessage msg);
    }

    /**
     * Volatile so a setter's value is seen by whichever thread builds the next connect pack.
     */
    private volatile int appId;
    private volatile String appKey = "";
    private volatile String userId = "";
    private volatile MessageListener listener;
    private volatile IAckHandler ackHandler;
    /** The queue the connect pack was added to: the one the connection sends through. */
    private volatile RequestQueue sendQueue;
    private boolean success = false;
    private CResponse<Object> result;

    public MqttDataHandler() {
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void init() {
        this.success = false;
        this.result = null;
    }

    /**
     * Returns null when encoding fails, for example an appKey or userId over 65535 UTF-8 bytes.
     */
    private byte[] connectBytes(long msgId) {
        try {
            return new MqttConnect(msgId, appId, appKey, userId).toBytes();
        } catch (MqttException e) {
            Logger.error(e, "encode connect pack failed");
            return null;
        }
    }

    @Override
    public Request<?> getConnPack(IAckHandler ack) {
        // Kept so that the connect ack, parsed later in handleCResponse, can report success or
        // failure to this connection.
        this.ackHandler = ack;
        // The msgId is fixed for the life of this request; rebuild keeps it.
        final long msgId = System.currentTimeMillis();
        return new Request<Object>(Constants.TCP_CONN, msgId, connectBytes(msgId), Priority.IMMEDIATE, null) {
            @Override
            public void setSendQueue(RequestQueue queue) {
                super.setSendQueue(queue);
                // Request's own sendQueue field is private, so this name refers to the handler's
                // field: the queue that pubacks later go through.
                sendQueue = queue;
            }

            @Override
            public byte[] getTcpData() {
                // the current user, also after a change since the pack was built
                return connectBytes(msgId);
            }
        };
    }

    @Override
    public Request<?> getHeartBeatPack() {
        try {
            // A ping frame never changes (C0 00), so its bytes are built once per request, with
            // message id 0.
            return new Request<Object>(Constants.TCP_HEARTBEAT, 0L, new MqttPingReq().toBytes(), Priority.HIGH, null);
        } catch (MqttException e) {
            Logger.error(e, "encode heartbeat pack failed");
            return null;
        }
    }

    /**
     * Takes one whole frame from in. When only part of a frame is there, nothing is taken (the
     * stream is reset to its mark) and isSuccess() is false.
     */
    @Override
    public void read(InputStream in) throws Exception {
        this.success = false;
        this.result = null;
        // The limit is large enough that reset() always returns to the frame start, however many
        // bytes are read first. The stream must support mark and reset.
        in.mark(Integer.MAX_VALUE);
        if (in.read() < 0) {
            return;
        }
        long remaining = 0;
        int multiplier = 1;
        int lengthBytes = 0;
        int digit;
        do {
            digit = in.read();
            // Not all length bytes have arrived yet, so rewind and wait for more data.
            if (digit < 0) {
                in.reset();
                return;
            }
            // This is the same four-byte cap that createWireMessage applies.
            if (++lengthBytes > 4) {
                throw new NParseError("bad remaining length");
            }
            remaining += (digit & 0x7F) * multiplier;
            multiplier *= 128;
        } while ((digit & 0x80) != 0);
        // available() counts what can be read without blocking. If the body is not fully buffered,
        // rewind so the next call starts at the same first byte.
        if (in.available() < remaining) {
            in.reset();
            return;
        }
        // Rewinds to read the first byte and the length bytes again, because createWireMessage
        // parses the whole frame. For example, a first byte, 2 length bytes and a 200-byte body
        // make a 203-byte frame.
        in.reset();
        byte[] frame = new byte[(int) (1 + lengthBytes + remaining)];
        int off = 0;
        while (off < frame.length) {
            int n = in.read(frame, off, frame.length - off);
            if (n < 0) {
                throw new NParseError("stream ended inside a frame");
            }
            off += n;
        }
        MqttWireMessage msg;
        try {
            msg = MqttWireMessage.createWireMessage(frame);
        } catch (MqttException e) {
            throw new NParseError("bad frame: " + e);
        }
        // Connect and heartbeat answers are matched by tag with id 0, and pubacks by msgId with no
        // tag.
        if (msg instanceof MqttConnack) {
            this.result = new CResponse<Object>(Constants.TCP_CONN, 0L, msg);
        } else if (msg instanceof MqttPingResp) {
            this.result = new CResponse<Object>(Constants.TCP_HEARTBEAT, 0L, msg);
        } else if (msg instanceof MqttPubAck) {
            // answers the publish with the same msgId
            this.result = new CResponse<Object>(null, msg.getMessageId(), msg);
        } else {
            this.result = new CResponse<Object>(TAG_PUSH, msg.getMessageId(), msg);
        }
        this.success = true;
    }

    @Override
    public boolean isSuccess() {
        return this.success;
    }

    @Override
    public Object getResult() {
        return this.result;
    }

    @Override
    public void handleCResponse(CResponse<Object> resp) {
        Object data = resp.getData();
        // A non-zero returnCode fails the connection. Without an ackHandler, nothing is reported,
        // but the listener still gets the message.
        if (data instanceof MqttConnack) {
            IAckHandler ack = this.ackHandler;
            if (ack != null) {
                if (((MqttConnack) data).returnCode == 0) {
                    ack.success();
                } else {
                    ack.fail();
                }
            }
        } else if (data instanceof MqttPublish) {
            // The ack is queued before the listener runs, so a slow or throwing listener does not
            // hold it back.
            sendPubAck((MqttPublish) data);
        }
        // Every message is passed on, including connect acks, ping responses and pubacks.
        MessageListener l = this.listener;
        if (l != null && data instanceof MqttWireMessage) {
            l.onMessage((MqttWireMessage) data);
        }
    }

    /** Acks a pushed publish; the server expects no answer to the ack. */
    private void sendPubAck(MqttPublish publish) {
        RequestQueue queue = this.sendQueue;
        // Until a connect pack has been queued there is no queue to send through, so the publish
        // goes unacked.
        if (queue == null) {
            Logger.warn("no queue to ack publish %d", publish.getMessageId());
            return;
        }
        try {
            queue.add(new Request<Object>(Constants.TCP_NOACK, publish.getMessageId(), new MqttPubAck(publish).toBytes(), Priority.NORMAL, null));
        } catch (MqttException e) {
            Logger.error(e, "encode pubAck failed");
        }
    }
}
