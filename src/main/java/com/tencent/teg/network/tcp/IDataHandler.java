package com.tencent.teg.network.tcp;

import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.response.CResponse;

import java.io.InputStream;

/**
 * The protocol of one connection: builds the connect and heartbeat packets and parses the byte
 * stream into responses.
 */
public interface IDataHandler<T> {
    /** Called before each connect, to drop the state of the previous connection. */
    void init();

    /** The connect packet; the handler reports the server's answer to ack. */
    Request<?> getConnPack(IAckHandler ack);

    /**
     * The packet sent for each heartbeat; unlike getConnPack it takes no ack handler.
     */
    Request<?> getHeartBeatPack();

    /**
     * Parses at most one whole message from in; a partial message is left unread for the next
     * call.
     */
    void read(InputStream in) throws Exception;

    /** Whether the last read() parsed a whole message. */
    boolean isSuccess();

    /** The message parsed by the last successful read(), as a CResponse. */
    T getResult();

    /** Runs on the worker delivery for every parsed message, matched to a request or not. */
    void handleCResponse(CResponse<T> resp);
}
