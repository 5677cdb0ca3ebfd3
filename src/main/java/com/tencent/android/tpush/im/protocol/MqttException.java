package com.tencent.android.tpush.im.protocol;

/**
 * Thrown when a wire message cannot be encoded or decoded.
 */
public class MqttException extends Exception {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds.
     */
    private static final long serialVersionUID = 300L;

    public MqttException(String reason) {
        super(reason);
    }

    public MqttException(Throwable cause) {
        super(cause);
    }
}
