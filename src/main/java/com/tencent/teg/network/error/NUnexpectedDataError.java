package com.tencent.teg.network.error;

/**
 * Data of a kind or size the client did not expect. Not an IOException, so the select thread reports it apart from socket errors.
 */
public class NUnexpectedDataError extends NetworkError {
    private static final long serialVersionUID = 1L;

    /**
     * The code is always 0 for this error; no report code is attached.
     */
    public NUnexpectedDataError(String message) {
        super(message);
    }
}
