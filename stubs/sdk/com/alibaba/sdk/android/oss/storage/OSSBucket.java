// Stand-in for the old Aliyun OSS SDK's OSSBucket: names the bucket files are uploaded into.
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {

    final String bucketName;

    public OSSBucket(String bucketName) {
        this.bucketName = bucketName;
    }
}
