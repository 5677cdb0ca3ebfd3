// Stand-in for the old Aliyun OSS SDK's OSSException: the checked error of a failed upload (I/O
// error, non-2xx answer, or a token that could not be made).
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    public OSSException(String message, Throwable cause) {
        super(message, cause);
    }
}
