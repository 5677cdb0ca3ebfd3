// Stand-in for the old Aliyun OSS SDK's AuthenticationType: how requests are signed. The only kind
// used is ORIGIN_AKSK, a signature made by the app's TokenGenerator.
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
    ORIGIN_AKSK
}
