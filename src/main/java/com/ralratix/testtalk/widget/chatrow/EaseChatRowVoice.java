package com.ralratix.testtalk.widget.chatrow;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralratix.testtalk.R;
import com.tencent.android.talk.IMMessage;
import com.tencent.android.talk.VoiceMessage;

/**
 * 语音消息：显示时长，点击播放/停止
 */
public class EaseChatRowVoice extends EaseChatRow {

    private ImageView voiceImageView;
    private TextView voiceLengthView;

    public EaseChatRowVoice(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.type == IMMessage.TYPE_RECEIVED ?
                R.layout.ease_row_received_voice : R.layout.ease_row_sent_voice, this);
    }

    @Override
    protected void onFindViewById() {
        voiceImageView = (ImageView) findViewById(R.id.iv_voice);
        voiceLengthView = (TextView) findViewById(R.id.tv_length);
    }

    @Override
    protected void onSetUpView() {
        int len = message instanceof VoiceMessage ? ((VoiceMessage) message).voiceTime : 0;
        voiceLengthView.setText(len + "\"");

        // 正在播放的这条显示动画，其余显示静态图标
        String playMsgId = EaseChatRowVoicePlayClickListener.playMsgId;
        if (EaseChatRowVoicePlayClickListener.isPlaying && playMsgId != null
                && playMsgId.equals(message.msgId + "")) {
            voiceImageView.setImageResource(message.type == IMMessage.TYPE_RECEIVED ?
                    R.drawable.voice_from_icon : R.drawable.voice_to_icon);
            ((AnimationDrawable) voiceImageView.getDrawable()).start();
        } else {
            voiceImageView.setImageResource(message.type == IMMessage.TYPE_RECEIVED ?
                    R.drawable.ease_chatfrom_voice_playing : R.drawable.ease_chatto_voice_playing);
        }
        handleSendMessage();
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
        if (!(message instanceof VoiceMessage)) {
            return;
        }
        // 没有"已听"标记可显示，读状态图标传null
        new EaseChatRowVoicePlayClickListener(message, voiceImageView, null, adapter, activity)
                .onClick(bubbleLayout);
    }
}
