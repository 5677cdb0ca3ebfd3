/*
 * Builds the body of the client's connect frame: msgId as 8 bytes, appId as 4 bytes, then appKey
 * and userId, each as a 2-byte length and UTF-8 bytes. The base class toBytes puts the first byte
 * and the remaining length in front of it. For example, appKey "ab" and userId "u1" give a 20-byte
 * body (8+4+2+2+2+2) and a 22-byte frame starting 0x10.
 */
package com.tencent.android.tpush.im.protocol.wire;

import com.tencent.android.tpush.im.protocol.MqttException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The connect pack (type 1): msgId, appId, appKey, userId.
 */
public class MqttConnect extends MqttWireMessage {

    private static final long serialVersionUID = 7431209744125081536L;
    public String appKey;
    public String userId;

    public MqttConnect(long msgId, int appId, String appKey, String userId) {
        super(MESSAGE_TYPE_CONNECT);
        this.msgId = msgId;
        this.appId = appId;
        this.appKey = appKey;
        this.userId = userId;
    }

    protected byte getMessageInfo() {
        return 0;
    }

    /**
     * A null key or user id is written as an empty string, and a string over 65535 bytes throws
     * MqttException.
     */
    protected byte[] getVariableHeader() throws MqttException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        try {
            dataStream.writeLong(this.msgId);
            dataStream.writeInt(this.appId);
            encodeUTF8(dataStream, this.appKey);
            encodeUTF8(dataStream, this.userId);
            dataStream.flush();
            return byteStream.toByteArray();
        } catch (IOException e) {
            throw new MqttException(e);
        }
    }

    public String toString() {
        return super.toString() + " userId = " + this.userId;
    }
}
