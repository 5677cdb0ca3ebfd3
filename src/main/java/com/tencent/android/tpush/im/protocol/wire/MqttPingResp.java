/*
 * Heartbeat reply that createWireMessage builds for type 13.
 */
package com.tencent.android.tpush.im.protocol.wire;

/**
 * The server's answer to a heartbeat (type 13), empty body.
 */
public class MqttPingResp extends MqttAck {

    private static final long serialVersionUID = -2493471637291442109L;

    /**
     * Both info and data are ignored, so any body bytes sent with the reply are dropped.
     */
    public MqttPingResp(byte info, byte[] data) {
        super(MESSAGE_TYPE_PINGRESP);
    }

    protected byte getMessageInfo() {
        return 0;
    }

    protected byte[] getVariableHeader() {
        return new byte[0];
    }

    public boolean isMessageIdRequired() {
        return false;
    }
}
