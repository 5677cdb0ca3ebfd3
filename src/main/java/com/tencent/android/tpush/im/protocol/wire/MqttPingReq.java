/*
 * Heartbeat frame with no body; toBytes gives the two bytes 0xC0 0x00, type 12 in the high nibble
 * and remaining length zero.
 */
package com.tencent.android.tpush.im.protocol.wire;

/**
 * The heartbeat pack (type 12), empty body.
 */
public class MqttPingReq extends MqttWireMessage {

    private static final long serialVersionUID = 8519664291785302937L;

    public MqttPingReq() {
        super(MESSAGE_TYPE_PINGREQ);
    }

    protected byte getMessageInfo() {
        return 0;
    }

    protected byte[] getVariableHeader() {
        return new byte[0];
    }

    /**
     * No msgId is carried, so getMessageId stays 0.
     */
    public boolean isMessageIdRequired() {
        return false;
    }
}
