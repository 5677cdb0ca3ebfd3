package com.ralratix.testtalk.chat.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralratix.testtalk.chat.bean.IMUserInfo;

/**
 * 记录每个聊天对象的未读消息数（key为对方的IM id）：收到消息时加一，打开和对方的聊天时清零
 */
public class NewMessageRecoder {

    private static final String PREFS_NAME = "im_new_message_num";

    public static synchronized int getNewMessageNum(Context context, IMUserInfo info) {
        return getPreferences(context).getInt(info.getImId(), 0);
    }

    /**
     * 收到info发来的一条消息
     */
    public static synchronized void addNewMessageNum(Context context, IMUserInfo info) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putInt(info.getImId(), preferences.getInt(info.getImId(), 0) + 1).commit();
    }

    /**
     * 和info的消息都已读
     */
    public static synchronized void clearNewMessageNum(Context context, IMUserInfo info) {
        getPreferences(context).edit().remove(info.getImId()).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
