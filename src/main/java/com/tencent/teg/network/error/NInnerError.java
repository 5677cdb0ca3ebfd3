package com.tencent.teg.network.error;

/**
 * An error inside the client itself. Not an IOException, so the select thread reports it apart from socket errors.
 */
public class NInnerError extends NetworkError {
    private static final long serialVersionUID = 1L;

    /**
     * The code is always 0 for this error; only NetworkError's code constructors set one.
     */
    public NInnerError(String message) {
        super(message);
    }
}
