/*
 * Encodes and decodes a chat message. The first constructor is for sending and sets only the
 * topic, with msgId and the rest left at defaults until the caller assigns them. The second one
 * parses a received body. getVariableHeader writes the fields in exactly the order the parsing
 * constructor reads them, so the two must change together. The fixed part of a body is 37 bytes,
 * and the UTF-8 bytes of topic, from, to and content come on top of that.
 */
package com.tencent.android.tpush.im.protocol.wire;

import com.tencent.android.tpush.im.protocol.MqttException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A chat message (type 3), sent by the client and pushed by the server. The topic is the receiving
 * user's id; a re-sent message sets bit 0x08 of the info nibble.
 */
public class MqttPublish extends MqttWireMessage {

    private static final long serialVersionUID = -1829519429512380524L;
    /** 0 chat message. */
    public int type;
    public boolean isResent;
    private String topicName;
    public String from;
    public String to;
    /** 0 normal, 1 group. */
    public int msgType;
    /** 0 text, 1 image, 2 voice. */
    public int contentType;
    /** Epoch ms. */
    public long time;
    public String content;

    public MqttPublish(String topicName) {
        super(MESSAGE_TYPE_PUBLISH);
        this.topicName = topicName;
    }

    /**
     * A body cut short throws an EOFException from DataInputStream, rethrown as MqttException, and
     * bytes after content are ignored.
     */
    public MqttPublish(byte info, byte[] data) throws MqttException {
        super(MESSAGE_TYPE_PUBLISH);
        // Only bit 0x08 is tested, so info 0x08 and 0x09 both mean resent.
        this.isResent = (info & 0x08) == 0x08;
        DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
        try {
            this.msgId = dataStream.readLong();
            this.appId = dataStream.readInt();
            // It is read unsigned, so a received type is always 0-255, matching the single byte
            // getVariableHeader writes.
            this.type = dataStream.readUnsignedByte();
            this.topicName = decodeUTF8(dataStream);
            this.from = decodeUTF8(dataStream);
            this.to = decodeUTF8(dataStream);
            this.msgType = dataStream.readInt();
            this.contentType = dataStream.readInt();
            this.time = dataStream.readLong();
            this.content = decodeUTF8(dataStream);
        } catch (IOException e) {
            throw new MqttException(e);
        }
    }

    public String getTopicName() {
        return this.topicName;
    }

    protected byte getMessageInfo() {
        // Sets the low nibble of the first byte, so a resent frame starts 0x38 instead of 0x30.
        return (byte) (this.isResent ? 0x08 : 0);
    }

    protected byte[] getVariableHeader() throws MqttException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        try {
            dataStream.writeLong(this.msgId);
            dataStream.writeInt(this.appId);
            dataStream.writeByte(this.type);
            encodeUTF8(dataStream, this.topicName);
            encodeUTF8(dataStream, this.from);
            encodeUTF8(dataStream, this.to);
            dataStream.writeInt(this.msgType);
            dataStream.writeInt(this.contentType);
            dataStream.writeLong(this.time);
            encodeUTF8(dataStream, this.content);
            dataStream.flush();
            return byteStream.toByteArray();
        } catch (IOException e) {
            throw new MqttException(e);
        }
    }

    public String toString() {
        return super.toString() + " isResent = " + this.isResent + " topic = " + this.topicName + " from = " + this.from
                + " to = " + this.to + " contentType = " + this.contentType + " content = " + this.content;
    }
}
