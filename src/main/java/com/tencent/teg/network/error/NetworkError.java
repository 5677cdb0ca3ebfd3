package com.tencent.teg.network.error;

/**
 * A failed request or connection; code is the report code (e.g. 10100 network not reachable), 0
 * when none was given.
 */
public class NetworkError extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;

    /**
     * Leaves code 0, which means no report code.
     */
    public NetworkError(String message) {
        super(message);
        this.code = 0;
    }

    public NetworkError(String message, Throwable cause) {
        super(message, cause);
        this.code = 0;
    }

    /**
     * With no message given, getMessage() returns the cause's toString(), or null when cause is
     * null.
     */
    public NetworkError(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public NetworkError(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
