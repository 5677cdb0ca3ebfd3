/*
 * Common acknowledgement base: adds the returnCode byte to MqttWireMessage and appends it to
 * toString.
 */
package com.tencent.android.tpush.im.protocol.wire;

/**
 * Base of the acknowledgements; returnCode 0 means accepted.
 */
public abstract class MqttAck extends MqttWireMessage {

    private static final long serialVersionUID = -1512163651582932543L;
    public byte returnCode;

    public MqttAck(byte type) {
        super(type);
    }

    public String toString() {
        return super.toString() + " returnCode = " + this.returnCode;
    }
}
