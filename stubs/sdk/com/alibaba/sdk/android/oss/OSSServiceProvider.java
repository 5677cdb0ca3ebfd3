// Stand-in for the old Aliyun OSS SDK's OSSServiceProvider: hands out the one OSSService.
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

    private static final OSSService SERVICE = new OSSService();

    public static OSSService getService() {
        return SERVICE;
    }
}
