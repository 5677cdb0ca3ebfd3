/*
 * Holds app-wide flags, request codes, key strings and server addresses. The API host is read once
 * from the tourist.api.host system property when the class is initialized, with a default host if
 * the property is unset. SERVER_ROOT and then API_ROOT are built from it.
 */
package top.talvenia.tourist;

/**
 * 常量类
 */
public class Constant {
    public static final int LOCATION_INTERNAL = 2000;

    public static final boolean IS_PLAY_MEDIA = true;
    // 是否展示调试标记
    public static final boolean IS_SHOW_BUGTAGS = true;
    public static final boolean IS_TEST_MONEY = false;
    public static final int MAX_LAT = 1000;
    public static final int ACCURACY = 9;

    /**
     * Not a compile-time constant, so it is resolved only at class initialization. Setting the
     * property after this class has loaded changes neither this value nor the roots derived from
     * it.
     */
    public static final String OFFICIAL_IP = System.getProperty("tourist.api.host", "guideapp.example");

    /**
     * Must stay below OFFICIAL_IP, because static fields initialize in textual order and this line
     * reads it.
     */
    public static final String SERVER_ROOT = String.format("http://%s", OFFICIAL_IP);
    /**
     * API
     */
    public static final String API_ROOT = SERVER_ROOT + "/api";

    // H5根目录
    public static final String H5_API_ROOT = "http://203.0.113.200";
    // H5跳转  要求用户注册为领队
    public static final String GUIDE_REGISTER_URL = "http://www.guideapp-site.example/register/h5/step1.cgi";

    // 是否加密登陆密码
    public static final boolean IS_CRYPT_PSW = true;

    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String CITY = "city";
    public static final String PHONE = "phone";
    public static final int REQUEST_CITY_CODE = 0;

    public static final int ANDROID_DEVICE_UA = 0;

}
