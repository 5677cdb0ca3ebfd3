package com.ralratix.testtalk.widget.chatrow;

import android.content.Context;
import android.text.Spannable;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralratix.testtalk.R;
import com.ralratix.testtalk.chat.utils.EaseSmileUtils;
import com.tencent.android.talk.IMMessage;

/**
 * 文字消息
 */
public class EaseChatRowText extends EaseChatRow {

    private TextView contentView;

    public EaseChatRowText(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.type == IMMessage.TYPE_RECEIVED ?
                R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void onSetUpView() {
        Spannable span = EaseSmileUtils.getSmiledText(context, message.content);
        contentView.setText(span, TextView.BufferType.SPANNABLE);
        handleSendMessage();
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
    }
}
