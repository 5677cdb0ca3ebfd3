/*
 * Stores and reads small pieces of app state (login nickname, user id, ticket, login version, pay
 * amount, order id and channel) as key/value pairs in one private SharedPreferences file. Each
 * public setter or getter is tied to one key constant and calls a private typed helper. Every
 * helper opens the file again on each call, and every write uses commit(), which saves
 * synchronously before it returns. String reads give null for a key that was never set, and int
 * reads give 0.
 */
package top.talvenia.tourist.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingUtil {

    /**
     * Name of the single preferences file that every helper opens; MODE_PRIVATE keeps it to this
     * app.
     */
    private static final String settingName = "Settings";
    private static final String loginNickname = "login_nickname";
    private static final String USER_ID = "user_id";
    private static final String TICKET = "ticket";
    private static final String LOGIN_VERSION = "login_version";
    /**
     * The pay amount is kept as an int, so it goes through the int helpers and never the string
     * ones.
     */
    private static final String amountPayMoney = "amount_pay_money";
    private static final String loginUsername = "login_nickname";
    private static final String orderId = "order_id";
    private static final String CHANNEL = "channel";

    private static void setPreferences(Context context, String key, String value) {
        SharedPreferences share = context.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(key, value);
        // commit() blocks until the write is done, so a get made right after this call sees the
        // new value.
        editor.commit();
    }

    private static void setPreferences(Context context, String key, int value) {
        SharedPreferences share = context.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private static String getPreferences(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        // A missing key gives null, so callers of the string getters must handle null.
        String value = share.getString(key, null);
        return value;
    }

    private static void setBooleanPreferences(Context context, String key, boolean value) {
        SharedPreferences share = context.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static Boolean getBooleanPreferences(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        // A missing key reads as false.
        return share.getBoolean(key, false);
    }

    /**
     * The caller chooses the value returned for a missing key.
     */
    private static Boolean getBooleanPreferences(Context context, String key, Boolean value) {
        SharedPreferences share = context.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        return share.getBoolean(key, value);
    }

    private static void setIntPreferences(Context context, String key, int value) {
        SharedPreferences share = context.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private static int getIntPreferences(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        // A missing key reads as 0, so an unset value cannot be told apart from a stored 0.
        return share.getInt(key, 0);
    }

    public static void setLoginNickname(Context context, String nickname) {
        setPreferences(context, loginNickname, nickname);
    }

    public static String getLoginNickname(Context context) {
        return getPreferences(context, loginNickname);
    }

    public static void setUserId(Context context, String msg) {
        setPreferences(context, USER_ID, msg);
    }

    public static String getUserId(Context context) {
        return getPreferences(context, USER_ID);
    }

    public static void setTicket(Context context, String msg) {
        setPreferences(context, TICKET, msg);
    }

    public static String getTicket(Context context) {
        return getPreferences(context, TICKET);
    }

    /**
     * Written through the int overload of setPreferences and read back through getIntPreferences,
     * so both sides use putInt and getInt; a string stored under this key would make getInt throw
     * ClassCastException.
     */
    public static void setLoginVersion(Context context, int msg) {
        setPreferences(context, LOGIN_VERSION, msg);
    }

    public static int getLoginVersion(Context context) {
        return getIntPreferences(context, LOGIN_VERSION);
    }

    public static void setAmount(Context context, int msg) {
        setIntPreferences(context, amountPayMoney, msg);
    }

    public static int getAmount(Context context) {
        return getIntPreferences(context, amountPayMoney);
    }

    public static void setOrderId(Context context, String msg) {
        setPreferences(context, orderId, msg);
    }

    public static String getOrderId(Context context) {
        return getPreferences(context, orderId);
    }

    public static void setChannel(Context context, String msg) {
        setPreferences(context, CHANNEL, msg);
    }

    public static String getChannel(Context context) {
        return getPreferences(context, CHANNEL);
    }

}
