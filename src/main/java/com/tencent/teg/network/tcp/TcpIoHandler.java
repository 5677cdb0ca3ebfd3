/*
 * Performs the byte-level IO for one TcpConnection. write() drains the staging queue into
 * writeStream and flushes it through writeBuffer, or through httpWriteBuffer wrapped in HTTP POST
 * framing. read() pulls socket bytes through readBuffer into readStream, stripping any HTTP
 * framing, lets the data handler parse responses, matches them to pending requests and posts them
 * to the dispatchers. The three request collections belong to the connection's TcpRequestQueue and
 * are shared with it; finishing a request also releases others waiting under its cache key.
 */
package com.tencent.teg.network.tcp;

import com.tencent.teg.network.error.NUnexpectedDataError;
import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.network.request.Priority;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.response.CResponse;
import com.tencent.teg.network.stream.StreamBuffer;
import com.tencent.teg.util.ConstantUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.Logger;
import com.tencent.teg.util.StringUtil;

import java.io.InputStream;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

final class TcpIoHandler {

    private StreamBuffer readStream;
    private ByteBuffer writeBuffer;
    private byte[] readBytes;
    /**
     * Raw socket bytes; the bytes of an incomplete HTTP frame stay at its front between reads, so
     * the next socket read appends after them.
     */
    private ByteBuffer readBuffer;
    /**
     * It is 250 bytes larger than writeBuffer, leaving room for the HTTP header that flushWrite
     * puts before each chunk.
     */
    private ByteBuffer httpWriteBuffer;
    private StreamBuffer writeStream;
    private byte[] writeBytes;
    final TcpConnection connection;
    private PriorityBlockingQueue<Request<?>> sendingQueue;
    private Queue<Request<?>> pendingQueue;
    private Map<String, Queue<Request<?>>> waitingRequests;

    public TcpIoHandler(TcpConnection tcpConnection) {
        this.connection = tcpConnection;
        this.readBuffer = ByteBuffer.allocateDirect(ConstantUtil.INSTANTCE.getReadBufferSize());
        this.readStream = new StreamBuffer(ConstantUtil.INSTANTCE.getReadBufferSize(), false);
        this.readBytes = new byte[ConstantUtil.INSTANTCE.getReadBufferSize()];
        this.writeBuffer = ByteBuffer.allocateDirect(ConstantUtil.INSTANTCE.getWriteBufferSize());
        this.httpWriteBuffer = ByteBuffer.allocateDirect(ConstantUtil.INSTANTCE.getWriteBufferSize() + 250);
        this.writeStream = new StreamBuffer(-1, false);
        this.writeBytes = new byte[ConstantUtil.INSTANTCE.getWriteBufferSize()];
        // These collections come from requestManager, so attach must have run on the connection
        // first.
        this.sendingQueue = tcpConnection.requestManager.getStaging();
        this.pendingQueue = tcpConnection.requestManager.getPending();
        this.waitingRequests = tcpConnection.requestManager.getInFlight();
        // Both write buffers start flipped, empty and in read mode, because flushWrite compacts
        // before filling and write() treats remaining() as unsent bytes.
        this.writeBuffer.flip();
        this.httpWriteBuffer.flip();
    }

    /**
     * Copies length bytes from the buffer's position into readStream; compact followed by flip
     * leaves the unread bytes at the front in read mode, so parsing continues from position 0.
     */
    private void transferToReadStream(int length) throws Exception {
        this.readBuffer.get(this.readBytes, 0, length);
        this.readStream.getOutputStream().write(this.readBytes, 0, length);
        this.readBuffer.compact();
        this.readBuffer.flip();
        if (ConstantUtil.isDebug()) {
            Logger.info("TCP reading inBytesLength:" + length + " content:" + StringUtil.toHexString(Arrays.copyOf(this.readBytes, length)));
        }
    }

    /**
     * Clears and refills sb with the bytes before a CR (13), skips the one byte after it, and
     * returns the text; bytes A, B, CR, LF give "AB". It throws NUnexpectedDataError when no CR is
     * found or the CR is the last byte, leaving the position advanced for the caller's catch to
     * rewind.
     */
    private static String readLine(StringBuilder sb, ByteBuffer byteBuffer) throws Exception {
        int length = sb.length();
        sb.delete(0, length);
        int value = 0;
        while (byteBuffer.hasRemaining()) {
            value = byteBuffer.get();
            if (value == 13) {
                break;
            }
            sb.append((char) value);
        }
        boolean hasRemaining = byteBuffer.hasRemaining();
        if (!hasRemaining || value != 13) {
            throw new NUnexpectedDataError("http length is not enough!");
        }
        byteBuffer.get();
        if (ConstantUtil.isDebug()) {
            Logger.info("TCP reading Http header:" + sb.toString());
        }
        return sb.toString();
    }

    /**
     * Requests with command 0 go to the control (worker) delivery and all others to the data
     * (main) delivery.
     */
    private void deliverError(Request<?> request, NetworkError networkError) {
        request.addEvent("tcp-receive-complete");
        request.addEvent("tcp-parse-complete");
        request.respHandled();
        if (request.getCommand() == 0) {
            this.connection.controlDispatcher.postError(request, networkError);
        } else {
            this.connection.dataDispatcher.postError(request, networkError);
        }
    }

    /**
     * Reads lines until an empty one. Each line is split at ": " ("Content-Length: 12" maps to
     * "12"); lines without that separator are dropped, a later duplicate name replaces the earlier
     * one, and names keep their case, so only an exact "Content-Length" is found later.
     */
    private static Map<String, String> readHeaders(StringBuilder sb, ByteBuffer byteBuffer) throws Exception {
        Map<String, String> hashMap = new HashMap<>();
        while (true) {
            String line = readLine(sb, byteBuffer);
            if ("".equals(line)) {
                return hashMap;
            }
            String[] split = line.split(": ");
            if (split.length > 1 && split[0] != null && split[1] != null) {
                hashMap.put(split[0], split[1]);
            }
        }
    }

    private void deliverResponse(Request<?> request, CResponse<?> cResponse) {
        request.addEvent("tcp-receive-complete");
        request.addEvent("tcp-parse-complete");
        request.respHandled();
        if (request.getCommand() == 0) {
            this.connection.controlDispatcher.postResponse(request, cResponse);
        } else {
            this.connection.dataDispatcher.postResponse(request, cResponse);
        }
    }

    /**
     * Removes the request from the pending queue and delivers the response, then delivers the same
     * response to every request waiting under the same cache key and drops that entry; the map
     * lock keeps others from adding waiters while they are released.
     */
    private void finishWithResponse(Request<?> request, CResponse<?> cResponse) {
        this.pendingQueue.remove(request);
        deliverResponse(request, cResponse);
        synchronized (this.waitingRequests) {
            String cacheKey = request.getCacheKey();
            Queue<Request<?>> remove = this.waitingRequests.remove(cacheKey);
            if (remove != null) {
                for (Request<?> request2 : remove) {
                    deliverResponse(request2, cResponse);
                }
                Logger.info("Releasing %d waiting requests for cacheKey=%s.", Integer.valueOf(remove.size()), cacheKey);
            }
        }
    }

    /**
     * Same flow as finishWithResponse, but it delivers the error to the request and to its
     * waiters.
     */
    public final void finishWithError(Request<?> request, NetworkError networkError) {
        this.pendingQueue.remove(request);
        deliverError(request, networkError);
        synchronized (this.waitingRequests) {
            String cacheKey = request.getCacheKey();
            Queue<Request<?>> remove = this.waitingRequests.remove(cacheKey);
            if (remove != null) {
                for (Request<?> request2 : remove) {
                    deliverError(request2, networkError);
                }
                Logger.info("Releasing %d waiting requests for cacheKey=%s.", Integer.valueOf(remove.size()), cacheKey);
            }
        }
    }

    public final void read(SocketChannel socketChannel) throws Exception {
        if (this.connection.connAcked || this.connection.immediateSend) {
            Logger.info("TCP reading!");
            // The free space of readStream caps how many bytes the socket read may take.
            fillReadBuffer(socketChannel, this.readStream.getFreeSpace());
            InputStream stream = this.readStream.getInputStream();
            while (true) {
                if (stream.available() <= 0) {
                    break;
                }
                // Each pass parses one message; the loop stops at the first pass the handler does
                // not report as successful, and the unparsed bytes stay in readStream.
                this.connection.dataHandler.read(stream);
                if (!this.connection.dataHandler.isSuccess()) {
                    break;
                }
                CResponse<?> result = (CResponse) this.connection.dataHandler.getResult();
                // Requests already handled are finished. Tagged responses match only by tag, the
                // conn response to the conn request and the heartbeat response to the heartbeat
                // request. Untagged responses match by message id.
                for (Request<?> request : this.pendingQueue) {
                    if (request.isRespHandled()) {
                        request.finish("tcp-respHandled");
                    } else if (!StringUtil.isEmpty(result.getTag())) {
                        if (!Constants.TCP_CONN.equals(result.getTag()) || !Constants.TCP_CONN.equals(request.getTag())) {
                            if (Constants.TCP_HEARTBEAT.equals(result.getTag()) && Constants.TCP_HEARTBEAT.equals(request.getTag())) {
                                finishWithResponse(request, result);
                            }
                        } else {
                            finishWithResponse(request, result);
                        }
                    } else if (result.getMessageId() == request.getMessageId()) {
                        finishWithResponse(request, result);
                        // Within read, only a message-id match re-arms the heartbeat alarm.
                        this.connection.requestManager.getConnection().scheduleHeartbeat();
                    }
                }
                // Every parsed response, matched or not, also goes to the data handler through a
                // ResponseTask on the control delivery.
                this.connection.controlDispatcher.post(result, new ResponseTask(this, result));
            }
        }
        else {
            // Until the ack or an immediate send, nothing is read; the calling thread sleeps 100
            // ms instead.
            Thread.sleep(100);
        }
    }

    /**
     * Moves newly read socket bytes into readStream, reading at most limit bytes in total. For
     * HTTP-framed data the status line and headers are stripped and only the Content-Length bytes
     * of each body are moved. A read of -1 means the peer closed the stream and raises
     * SocketException.
     */
    private void fillReadBuffer(SocketChannel socketChannel, int limit) throws Exception {
        this.readBuffer.limit(limit);
        int read = socketChannel.read(this.readBuffer);
        if (read == -1) {
            throw new SocketException("socket channel read return -1");
        } else if (read > 0) {
            this.readBuffer.flip();
            // data framed as HTTP starts with "HT"
            boolean isHttp = false;
            if (this.readBuffer.remaining() > 1) {
                isHttp = (this.readBuffer.get(0) == 72 && this.readBuffer.get(1) == 84);
            }
            if (isHttp) {
                try {
                    // A lone 'H' left after a frame starts the next one and is kept like any
                    // incomplete frame.
                    while (this.readBuffer.remaining() > 0 && this.readBuffer.get(0) == 72 && (this.readBuffer.remaining() == 1 || this.readBuffer.get(1) == 84)) {
                        StringBuilder sb = new StringBuilder();
                        readLine(sb, this.readBuffer);
                        Map<String, String> headers = readHeaders(sb, this.readBuffer);
                        if (!headers.containsKey("Content-Length")) {
                            throw new NUnexpectedDataError("http length is not enough!");
                        } else {
                            // A frame with Content-Length 20 and 30 bytes after its headers moves
                            // 20 bytes; the loop then checks whether the remaining 10 start
                            // another frame.
                            read = Integer.valueOf(headers.get("Content-Length"));
                            boolean complete = this.readBuffer.remaining() >= read;
                            if (complete) {
                                transferToReadStream(read);
                            } else {
                                throw new NUnexpectedDataError("http length is not enough!");
                            }
                        }
                    }
                } catch (Exception e2) {
                    // On an incomplete HTTP frame the buffered bytes are kept and the next read
                    // appends after them, so the whole buffer is parsed again once more bytes arrive.
                    this.readBuffer.rewind();
                    this.readBuffer.position(this.readBuffer.limit());
                    return;
                }
            }
            // Non-HTTP data, or bytes left after the HTTP frames that do not start another one, is
            // moved as is.
            if (this.readBuffer.remaining() > 0) {
                transferToReadStream(this.readBuffer.remaining());
            }
        }
    }

    /**
     * Moves as much of writeStream as fits into the matching write buffer and writes it; the
     * buffer keeps whatever the socket did not accept, ahead of the next chunk.
     */
    private void flushWrite(SocketChannel socketChannel, boolean weak, boolean http) throws Exception {
        if (this.writeStream.available() > 0) {
            int length = this.writeStream.available();
            if (!http) {
                this.writeBuffer.compact();
                int remaining = this.writeBuffer.remaining();
                // With an 8192-byte buffer still holding 3000 unsent bytes and 10000 bytes
                // waiting, 5192 bytes are copied.
                if (remaining < length) {
                    length = remaining;
                }
                if (length > 0) {
                    int read = this.writeStream.getInputStream().read(this.writeBytes, 0, length);
                    this.writeBuffer.put(this.writeBytes, 0, read);
                }
                this.writeBuffer.flip();
                // The socket may take only part of the buffer; the rest stays and is compacted to
                // the front at the next flush.
                socketChannel.write(this.writeBuffer);
            } else {
                this.httpWriteBuffer.compact();
                // 250 bytes stay free for the HTTP header
                int size = this.httpWriteBuffer.remaining() - 250;
                if (size >= length) {
                    size = length;
                }
                // When 250 bytes or fewer are free, no new chunk is added, and only what is
                // already buffered is written.
                if (size > 0) {
                    int read = this.writeStream.getInputStream().read(this.writeBytes, 0, size);
                    byte[] bytes = "\r\n".getBytes(Constants.ENCODING);
                    // Content-Length counts the chunk plus the trailing CRLF, so a 1000-byte chunk
                    // gives 1002.
                    byte[] bytes2 = String.format(TcpConnection.httpHeaderTemplate, TcpConnection.host, Integer.valueOf(bytes.length + read)).getBytes(Constants.ENCODING);
                    this.httpWriteBuffer.put(bytes2);
                    this.httpWriteBuffer.put(this.writeBytes, 0, read);
                    this.httpWriteBuffer.put(bytes);
                }
                this.httpWriteBuffer.flip();
                socketChannel.write(this.httpWriteBuffer);
            }
            Logger.info("TCP writing ,  networkQualityMode : " + (weak ? "weak" : "normal") + ",protocalMode : " + (http ? "http" : "mqtt"));
        }
    }

    /**
     * Returns true while bytes are still waiting in writeBuffer, httpWriteBuffer or writeStream, so the caller can
     * keep watching for write readiness.
     */
    public final boolean write(SocketChannel socketChannel) throws Exception {
        // Both modes are read once per call, so a change takes effect from the next call.
        boolean weak = TcpConnection.weakNetwork;
        boolean http = TcpConnection.httpProtocol;
        // Incoming bytes are also pulled in each time the channel is serviced for writing.
        fillReadBuffer(socketChannel, this.readStream.getFreeSpace());
        while (true) {
            Request<?> peek = this.sendingQueue.peek();
            if (peek == null) {
                break;
            }
            Request<?> take;
            // After the ack every queued request is taken; before it, only an IMMEDIATE request at
            // the head is taken, and any other head ends the pass.
            if (this.connection.connAcked) {
                take = this.sendingQueue.take();
            } else if (Priority.IMMEDIATE != peek.getPriority()) {
                break;
            } else {
                take = this.sendingQueue.take();
                // Sending an immediate request before the ack sets immediateSend, which lets
                // read() start parsing and lets tryHeartbeat count as sent.
                this.connection.immediateSend = true;
            }
            // Cancelled requests and requests without data are finished without writing any bytes.
            if (take.isCanceled()) {
                take.finish("tcp-discard-cancelled");
            } else if (take.getTcpData() == null) {
                take.finish("tcp-data-null");
            } else {
                take.addEvent("tcp-sendingReqs-take");
                this.writeStream.getOutputStream().write(take.getTcpData());
                take.addEvent("tcp-send-complete");
                // Requests with a no-ack tag are finished as soon as their bytes are queued, so no
                // response is matched to them later.
                if (Constants.TCP_NOACK.equals(take.getTag()) || Constants.TCP_ONEWAY.equals(take.getTag()) || Constants.TCP_FIRE_AND_FORGET.equals(take.getTag())) {
                    take.finish("tcp-send-noAck-close");
                }
                // In weak or HTTP mode each request is flushed as its own chunk, so in HTTP mode
                // each gets its own POST header.
                if (weak || http) {
                    flushWrite(socketChannel, weak, http);
                }
            }
        }
        // In normal mode everything queued in this pass is flushed once, together with any bytes
        // left from earlier partial writes.
        if (!weak && !http) {
            flushWrite(socketChannel, weak, http);
        } else if (http && this.httpWriteBuffer.hasRemaining()) {
            // what a partial write left is sent once the socket is writable again
            socketChannel.write(this.httpWriteBuffer);
        }
        return this.writeBuffer.remaining() > 0 || this.httpWriteBuffer.remaining() > 0 || this.writeStream.available() > 0;
    }

    /**
     * Returns the buffers to their constructor state: readBuffer empty in write mode and both
     * write buffers empty in read mode. connect calls it before each attempt on a reused handler.
     */
    public final void reset() {
        this.readBuffer.clear();
        this.readStream.reset();
        this.writeBuffer.clear();
        this.httpWriteBuffer.clear();
        this.writeStream.reset();
        this.writeBuffer.flip();
        this.httpWriteBuffer.flip();
    }
}
