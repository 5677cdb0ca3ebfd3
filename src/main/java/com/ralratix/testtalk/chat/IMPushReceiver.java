package com.ralratix.testtalk.chat;

import android.content.Context;
import android.content.Intent;

import com.ralratix.testtalk.AppConstant;
import com.ralratix.testtalk.DemoUtil;
import com.ralratix.testtalk.chat.bean.IMListInfo;
import com.ralratix.testtalk.chat.bean.IMUserInfo;
import com.ralratix.testtalk.chat.helper.DataHelper;
import com.ralratix.testtalk.chat.helper.NewMessageRecoder;
import com.tencent.android.talk.IMCloudBaseReceiver;
import com.tencent.android.talk.IMMessage;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 收到的IM消息（com.tencent.android.talk.action.IM_PUSH_MESSAGE）：更新聊天列表和未读数，
 * 发通知，通知聊天列表刷新，交给打开着的ChatActivity。onIMMessage不在主线程。
 */
public class IMPushReceiver extends IMCloudBaseReceiver {

    @Override
    public void onIMMessage(Context context, IMMessage message) {
        // null: unknown content type or content that could not be parsed
        if (message == null) {
            return;
        }
        updateConversationList(context, message);

        IMUserInfo fromUser = IMUserInfo.convertBase64ToIMUserInfo(message.fromUser);
        NewMessageRecoder.addNewMessageNum(context, fromUser);
        DemoUtil.showNotifation(context, message, fromUser.getName(), message.fromUser);

        context.sendBroadcast(new Intent("com.qq.imdemo.activity.IM_LISTVIEW"));
        ChatActivity.onNewMessage(message);
    }

    /**
     * 聊天列表（DataHelper中自己的IM id对应的IMListInfo）每个对方只留最新的一条消息
     */
    public static synchronized void updateConversationList(Context context, IMMessage message) {
        String peer = message.type == IMMessage.TYPE_RECEIVED ? message.fromUser : message.toUser;
        Object object = DataHelper.getSettings(context, AppConstant.NAME);
        IMListInfo listInfo = object != null ? (IMListInfo) object : new IMListInfo();
        ArrayList<IMMessage> userAll = listInfo.getUserAll();

        Iterator<IMMessage> iterator = userAll.iterator();
        while (iterator.hasNext()) {
            IMMessage msg = iterator.next();
            if (peer.equals(msg.type == IMMessage.TYPE_RECEIVED ? msg.fromUser : msg.toUser)) {
                iterator.remove();
            }
        }
        userAll.add(message);
        DataHelper.putSettings(context, AppConstant.NAME, listInfo);
    }
}
