package com.tencent.teg.network.tcp;

/**
 * Told by the data handler whether the server accepted the connect packet.
 */
public interface IAckHandler {
    /**
     * The server accepted the connect packet; fail() means it refused.
     */
    void success();

    void fail();
}
