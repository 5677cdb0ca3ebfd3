// Stand-in for the old Aliyun OSS SDK's ClientConfiguration: the connect and socket (read) timeouts
// are used by uploads; the connection and task limits are accepted and not used.
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {

    private int connectTimeout = 15 * 1000;
    private int socketTimeout = 15 * 1000;

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setMaxConnections(int maxConnections) {
    }

    public void setMaxConcurrentTaskNum(int maxConcurrentTaskNum) {
    }
}
