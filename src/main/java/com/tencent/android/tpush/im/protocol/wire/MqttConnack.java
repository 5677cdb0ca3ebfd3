/*
 * Decodes and encodes the connect acknowledgement body: one returnCode byte, then an 8-byte
 * big-endian serverTime as DataInputStream and DataOutputStream read and write them, 9 bytes in
 * all.
 */
package com.tencent.android.tpush.im.protocol.wire;

import com.tencent.android.tpush.im.protocol.MqttException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The server's answer to the connect pack (type 2): returnCode (0 = accepted), server time in ms.
 */
public class MqttConnack extends MqttAck {

    private static final long serialVersionUID = -5617356391850712458L;
    public long serverTime;

    /**
     * The info byte is not read. Data shorter than 9 bytes raises EOFException, which is rethrown
     * as MqttException.
     */
    public MqttConnack(byte info, byte[] data) throws MqttException {
        super(MESSAGE_TYPE_CONNACK);
        DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
        try {
            this.returnCode = dataStream.readByte();
            this.serverTime = dataStream.readLong();
        } catch (IOException e) {
            throw new MqttException(e);
        }
    }

    protected byte getMessageInfo() {
        return 0;
    }

    /**
     * Writes the same layout the constructor reads, so encoding then decoding gives back both
     * fields.
     */
    protected byte[] getVariableHeader() throws MqttException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        try {
            dataStream.writeByte(this.returnCode);
            dataStream.writeLong(this.serverTime);
            dataStream.flush();
            return byteStream.toByteArray();
        } catch (IOException e) {
            throw new MqttException(e);
        }
    }

    /**
     * Connack carries no message id.
     */
    public boolean isMessageIdRequired() {
        return false;
    }

    public String toString() {
        return super.toString() + " serverTime = " + this.serverTime;
    }
}
