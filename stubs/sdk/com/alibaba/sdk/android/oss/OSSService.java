// Stand-in for the old Aliyun OSS SDK's OSSService: holds the settings (token generator, client
// configuration, clock offset) and makes buckets and files; uploads go to the system property
// oss.endpoint instead of the host id (see storage.OSSFile).
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public class OSSService {

    private TokenGenerator tokenGenerator;
    private ClientConfiguration conf = new ClientConfiguration();
    // 服务器时间与本机时间之差(毫秒)
    private long timeOffsetMillis;

    OSSService() {
    }

    // 上传不需要 Context; 地址取自 oss.endpoint 而非 host id; 只有一种签名方式
    public void setApplicationContext(Context context) {
    }

    public void setGlobalDefaultHostId(String hostId) {
    }

    public void setAuthenticationType(AuthenticationType authenticationType) {
    }

    public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) {
        this.tokenGenerator = tokenGenerator;
    }

    public void setCustomStandardTimeWithEpochSec(long epochSec) {
        timeOffsetMillis = epochSec * 1000 - System.currentTimeMillis();
    }

    public void setClientConfiguration(ClientConfiguration conf) {
        this.conf = conf;
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(bucket, objectKey, tokenGenerator, conf, timeOffsetMillis);
    }
}
