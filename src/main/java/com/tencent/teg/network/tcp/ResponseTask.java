/*
 * Runnable that hands one parsed response to the connection's data handler; TcpIoHandler.read
 * posts one per parsed message on the control delivery, so handleCResponse runs there.
 */
package com.tencent.teg.network.tcp;

import com.tencent.teg.network.response.CResponse;

final class ResponseTask implements Runnable {

    private final CResponse response;

    final TcpIoHandler ioHandler;

    ResponseTask(TcpIoHandler tcpIoHandler, CResponse cResponse) {
        this.ioHandler = tcpIoHandler;
        this.response = cResponse;
    }

    @Override
    public final void run() {
        this.ioHandler.connection.dataHandler.handleCResponse(this.response);
    }
}
