package com.ralratix.testtalk.chat.utils;

import com.tencent.android.talk.IMMessage;

import java.util.Comparator;

/**
 * 聊天列表排序：最近的消息（utime大的）在前
 */
public class CompareObjectUtil implements Comparator<IMMessage> {

    @Override
    public int compare(IMMessage lhs, IMMessage rhs) {
        if (lhs.utime == rhs.utime) {
            return 0;
        }
        return lhs.utime > rhs.utime ? -1 : 1;
    }
}
