package com.tencent.android.tpush.im.protocol.wire;

import com.tencent.android.tpush.im.protocol.MqttException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Base of every wire message. Byte layout of one frame (all numbers big-endian, as DataOutputStream
 * writes them):
 *
 * <pre>
 * byte 0      (type << 4) | (getMessageInfo() & 0x0F)
 * 1-4 bytes   remaining length = length of the body, 7 bits per byte, low bits first,
 *             high bit set = another length byte follows (the MQTT variable-length encoding)
 * body        getVariableHeader() + getPayload()
 *
 * str  = encodeUTF8: u16 byte length + UTF-8 bytes (null is written as "")
 * ids  = i64, appId = i32
 *
 * type  name        direction        info nibble   body
 *  1    CONNECT     client->server   0             msgId:i64 | appId:i32 | appKey:str | userId:str
 *  2    CONNACK     server->client   0             returnCode:i8 (0 = accepted) | serverTime:i64
 *  3    PUBLISH     both ways        0x08 = resent msgId:i64 | appId:i32 | type:u8 | topic:str | from:str | to:str
 *                                                  | msgType:i32 | contentType:i32 | time:i64 | content:str
 *                                                  (topic = the receiving user's id; type 0 = chat message)
 *  4    PUBACK      both ways        1             ackType:u8 | msgId:i64 | appId:i32 | userId:str | returnCode:i8
 *                                                  | msgAckid:i64 | time:i64
 * 12    PINGREQ     client->server   0             empty
 * 13    PINGRESP    server->client   0             empty
 * 15    EXPAND      client->server   0             msgId:i64 | appId:i32 | command:u8 | [returnCode:i8 when the
 *                                                  command is even] | payload: UTF-8 bytes to the frame's end
 * </pre>
 *
 * The server acks a PUBLISH with a PUBACK carrying the same msgId, and the client acks a PUBLISH
 * it receives with a PUBACK built from it.
 */
public abstract class MqttWireMessage implements Serializable {

    private static final long serialVersionUID = 4069522478713437011L;

    public static final byte MESSAGE_TYPE_CONNECT = 1;
    public static final byte MESSAGE_TYPE_CONNACK = 2;
    public static final byte MESSAGE_TYPE_PUBLISH = 3;
    public static final byte MESSAGE_TYPE_PUBACK = 4;
    public static final byte MESSAGE_TYPE_PINGREQ = 12;
    public static final byte MESSAGE_TYPE_PINGRESP = 13;
    public static final byte MESSAGE_TYPE_EXPAND = 15;

    private byte type;
    public int appId;
    public long msgId;

    public MqttWireMessage(byte type) {
        this.type = type;
        this.msgId = 0L;
    }

    /** The low nibble of the first byte. */
    protected abstract byte getMessageInfo();

    protected abstract byte[] getVariableHeader() throws MqttException;

    public byte[] getPayload() throws MqttException {
        return new byte[0];
    }

    public boolean isMessageIdRequired() {
        return true;
    }

    public byte getType() {
        return this.type;
    }

    public long getMessageId() {
        return this.msgId;
    }

    /** The whole frame: first byte, remaining length, variable header and payload. */
    public byte[] toBytes() throws MqttException {
        try {
            byte[] header = getVariableHeader();
            byte[] payload = getPayload();
            if (header == null) {
                header = new byte[0];
            }
            if (payload == null) {
                payload = new byte[0];
            }
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeByte(((this.type & 0x0F) << 4) | (getMessageInfo() & 0x0F));
            dataStream.write(encodeMBI(header.length + payload.length));
            dataStream.write(header);
            dataStream.write(payload);
            dataStream.flush();
            return byteStream.toByteArray();
        } catch (IOException e) {
            throw new MqttException(e);
        }
    }

    /** The remaining length as 1-4 bytes, 7 bits each, low bits first. */
    public static byte[] encodeMBI(long number) {
        int numBytes = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        do {
            byte digit = (byte) (number % 128);
            number = number / 128;
            if (number > 0) {
                digit |= 0x80;
            }
            bos.write(digit);
            numBytes++;
        } while ((number > 0) && (numBytes < 4));
        return bos.toByteArray();
    }

    protected void encodeUTF8(DataOutputStream dos, String stringToEncode) throws MqttException {
        try {
            byte[] encodedString = (stringToEncode == null ? "" : stringToEncode).getBytes("UTF-8");
            if (encodedString.length > 0xFFFF) {
                throw new MqttException("string too long: " + encodedString.length + " bytes");
            }
            dos.writeShort(encodedString.length);
            dos.write(encodedString);
        } catch (IOException e) {
            throw new MqttException(e);
        }
    }

    protected String decodeUTF8(DataInputStream input) throws MqttException {
        try {
            int encodedLength = input.readUnsignedShort();
            byte[] encodedString = new byte[encodedLength];
            input.readFully(encodedString);
            return new String(encodedString, "UTF-8");
        } catch (IOException e) {
            throw new MqttException(e);
        }
    }

    /**
     * Decodes one whole frame (as toBytes gives it). Bytes after the frame's remaining length are
     * ignored; a frame shorter than its remaining length, or of a type this side never receives,
     * throws.
     */
    public static MqttWireMessage createWireMessage(byte[] bytes) throws MqttException {
        if (bytes == null || bytes.length < 2) {
            throw new MqttException("frame too short");
        }
        int first = bytes[0] & 0xFF;
        byte type = (byte) (first >> 4);
        byte info = (byte) (first & 0x0F);
        long remaining = 0;
        int multiplier = 1;
        int pos = 1;
        byte digit;
        do {
            if (pos >= bytes.length || pos > 4) {
                throw new MqttException("bad remaining length");
            }
            digit = bytes[pos++];
            remaining += (digit & 0x7F) * multiplier;
            multiplier *= 128;
        } while ((digit & 0x80) != 0);
        if (bytes.length - pos < remaining) {
            throw new MqttException("frame shorter than its remaining length " + remaining);
        }
        byte[] data = new byte[(int) remaining];
        System.arraycopy(bytes, pos, data, 0, data.length);
        try {
            switch (type) {
                case MESSAGE_TYPE_CONNACK:
                    return new MqttConnack(info, data);
                case MESSAGE_TYPE_PUBLISH:
                    return new MqttPublish(info, data);
                case MESSAGE_TYPE_PUBACK:
                    return new MqttPubAck(info, data);
                case MESSAGE_TYPE_PINGRESP:
                    return new MqttPingResp(info, data);
                default:
                    throw new MqttException("unsupported message type " + type);
            }
        } catch (MqttException e) {
            throw e;
        } catch (Exception e) {
            throw new MqttException(e);
        }
    }

    public String toString() {
        return getClass().getSimpleName() + " type = " + this.type + " msgId = " + this.msgId + " appId = " + this.appId;
    }
}
