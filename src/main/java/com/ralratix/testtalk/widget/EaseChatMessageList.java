package com.ralratix.testtalk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralratix.testtalk.chat.adapter.EaseMessageAdapter;
import com.tencent.android.talk.IMMessage;

/**
 * 聊天消息列表：一个ListView和它的EaseMessageAdapter，先init再使用
 */
public class EaseChatMessageList extends RelativeLayout {

    protected Context context;
    protected ListView listView;
    protected EaseMessageAdapter messageAdapter;

    public EaseChatMessageList(Context context) {
        super(context);
        init(context);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        // 新消息到来时，列表在底部才滚到底
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 初始化：创建adapter并加载与toChatUsername的最近一页历史消息
     *
     * @param toChatUsername 对方的IM id
     * @param chatType       IMMessage.MESSAGE_TYPE_NORMAL/MESSAGE_TYPE_GROUP
     */
    public void init(String toChatUsername, int chatType) {
        messageAdapter = new EaseMessageAdapter(context, toChatUsername, chatType, listView);
        messageAdapter.setShowAvatar(true);
        listView.setAdapter(messageAdapter);
        refreshSelectLast();
    }

    /**
     * 刷新列表并滚到最后一条
     */
    public void refreshSelectLast() {
        messageAdapter.refreshSelectLast();
    }

    /**
     * 刷新列表并滚到position
     */
    public void refreshSeekTo(int position) {
        messageAdapter.refreshSeekTo(position);
    }

    public ListView getListView() {
        return listView;
    }

    public EaseMessageAdapter getAdapter() {
        return messageAdapter;
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        messageAdapter.setItemClickListener(listener);
    }

    public interface MessageListItemClickListener {
        /**
         * 点击气泡
         *
         * @return true表示已处理，row自己的点击处理（如播放语音）不再执行
         */
        boolean onBubbleClick(IMMessage message);

        void onBubbleLongClick(IMMessage message);

        /**
         * 点击发送失败的状态图标
         */
        void onResendClick(IMMessage message);
    }
}
