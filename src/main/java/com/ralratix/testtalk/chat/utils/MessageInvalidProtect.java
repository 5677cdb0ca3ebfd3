package com.ralratix.testtalk.chat.utils;

import android.content.Context;

import com.tencent.android.talk.IMMessage;
import com.tencent.android.talk.ImageMessage;
import com.tencent.android.talk.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 去掉聊天界面显示不了的消息：空消息、未知的内容类型、图片/语音消息不是ImageMessage/VoiceMessage的
 */
public class MessageInvalidProtect {

    public static List<IMMessage> getValidMessage(Context context, List<IMMessage> messages) {
        if (messages == null) {
            return null;
        }
        List<IMMessage> valid = new ArrayList<IMMessage>();
        for (IMMessage message : messages) {
            if (message == null) {
                continue;
            }
            if (message.contentType == IMMessage.MESSAGE_CONTENT_TEXT
                    || (message.contentType == IMMessage.MESSAGE_CONTENT_IMAGE && message instanceof ImageMessage)
                    || (message.contentType == IMMessage.MESSAGE_CONTENT_VOICE && message instanceof VoiceMessage)) {
                valid.add(message);
            }
        }
        return valid;
    }
}
