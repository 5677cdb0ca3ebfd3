package com.ralratix.testtalk.chat.helper;

import android.content.Context;
import android.content.SharedPreferences;

import top.talvenia.tourist.crypt.utils.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 本地保存key对应的Serializable对象（序列化后Base64存在SharedPreferences里）：
 * 自己的IM id对应聊天列表IMListInfo，"my_im_user_info"对应自己的IMUserInfo
 */
public class DataHelper {

    private static final String PREFS_NAME = "im_data_helper";

    /**
     * 当前登录的IM用户id，IMManager登录前设置
     */
    public static String USER_ID;

    /**
     * @return 保存的对象，没有保存过或读不出来时为null
     */
    public static Object getSettings(Context context, String key) {
        String value = getPreferences(context).getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void putSettings(Context context, String key, Serializable content) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(content);
            out.close();
            getPreferences(context).edit().putString(key, Base64.encode(bytes.toByteArray())).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
