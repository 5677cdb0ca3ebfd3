package com.tencent.android.tpush.im.protocol.wire;

/**
 * Sent by the client before it closes the connection (type 14), empty body.
 */
public class MqttDisconnect extends MqttWireMessage {

    private static final long serialVersionUID = 1773560239480212865L;

    public MqttDisconnect() {
        super(MESSAGE_TYPE_DISCONNECT);
    }

    public MqttDisconnect(byte info, byte[] data) {
        super(MESSAGE_TYPE_DISCONNECT);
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
