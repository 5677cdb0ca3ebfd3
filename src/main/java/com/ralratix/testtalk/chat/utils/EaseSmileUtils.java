package com.ralratix.testtalk.chat.utils;

import android.content.Context;
import android.text.Spannable;

/**
 * 表情文字转换；模块里没有表情图片，文字原样返回
 */
public class EaseSmileUtils {

    public static Spannable getSmiledText(Context context, CharSequence text) {
        return Spannable.Factory.getInstance().newSpannable(text);
    }
}
