package com.tencent.teg.network.error;

/**
 * Bytes that could not be parsed as a message. Not an IOException, so the select thread reports it apart from socket errors.
 */
public class NParseError extends NetworkError {
    private static final long serialVersionUID = 1L;

    /**
     * The code is always 0 for this error; no report code is attached.
     */
    public NParseError(String message) {
        super(message);
    }
}
