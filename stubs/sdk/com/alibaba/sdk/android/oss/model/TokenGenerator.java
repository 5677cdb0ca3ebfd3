// Stand-in for the old Aliyun OSS SDK's TokenGenerator: makes the Authorization header of a request
// from its method, Content-MD5, Content-Type, Date, canonical OSS headers and resource
// ("/bucket/objectKey").
package com.alibaba.sdk.android.oss.model;

public interface TokenGenerator {

    String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource);
}
