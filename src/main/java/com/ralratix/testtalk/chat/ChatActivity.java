package com.ralratix.testtalk.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;

import com.ralratix.testtalk.R;
import com.ralratix.testtalk.ToastUtil;
import com.ralratix.testtalk.chat.bean.IMUserInfo;
import com.ralratix.testtalk.chat.helper.NewMessageRecoder;
import com.ralratix.testtalk.chat.utils.image.ImageProcessor;
import com.ralratix.testtalk.chat.utils.image.PhotoUtil;
import com.ralratix.testtalk.chat.utils.image.PhotosStore;
import com.ralratix.testtalk.widget.AppTitleBar;
import com.ralratix.testtalk.widget.EaseChatMessageList;
import com.tencent.android.talk.IMCloudCallback;
import com.tencent.android.talk.IMCloudManager;
import com.tencent.android.talk.IMMessage;
import com.tencent.android.talk.VoiceResult;
import com.tencent.android.talk.voice.VoiceRecorder;

import java.util.List;

/**
 * 和一个用户的聊天界面：历史消息，发文字、相册图片、按住说话的语音，失败消息点状态图标重发，
 * 打开期间收到的消息直接显示
 */
public class ChatActivity extends Activity implements EaseChatMessageList.MessageListItemClickListener {

    private static final String EXTRA_USER_ID = "userId";

    private static final int REQUEST_CODE_LOCAL = 3;

    /** 图片上传时的压缩比例（0-100） */
    private static final int COMPRESS_PERCENT = 70;

    private static final int PAGE_LENGTH = 8;

    /** 打开着的聊天界面，收到的消息交给它显示 */
    private static ChatActivity sCurrentChat;

    private String toChatUsername;
    private IMUserInfo toChatUserInfo;
    private EaseChatMessageList messageList;
    private EditText mEditText;
    private Button mSpeakButton;
    private VoiceRecorder voiceRecorder;
    private boolean haveMoreData = true;

    public static void activityStart(Context context, String userId) {
        if (context != null) {
            context.startActivity(createInent(context, userId));
        }
    }

    /**
     * @param userId 对方的IM id
     */
    public static Intent createInent(Context context, String userId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        return intent;
    }

    /**
     * 收到一条消息（IMPushReceiver调用，不在主线程）：是和打开着的聊天对方的就显示出来
     */
    public static void onNewMessage(final IMMessage message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ChatActivity chat = sCurrentChat;
                if (chat != null && chat.toChatUsername.equals(message.fromUser)) {
                    chat.messageList.getAdapter().appendMessages(message);
                    chat.messageList.refreshSelectLast();
                    NewMessageRecoder.clearNewMessageNum(chat, chat.toChatUserInfo);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        toChatUsername = getIntent().getStringExtra(EXTRA_USER_ID);
        toChatUserInfo = IMUserInfo.convertBase64ToIMUserInfo(toChatUsername);
        CommonVar.getInstance().setCurrentToChatUserInfo(toChatUserInfo);
        // 聊天行显示自己的头像要用
        if (CommonVar.getInstance().getCurrentMyUserInfo() == null) {
            CommonVar.getInstance().setCurrentMyUserInfo(IMManager.getInstace().getMyUserInfo(this));
        }

        initTitleBar();
        initMessageList();
        initInputBar();
        // 界面不显示音量，不要振幅回调（handler为null）
        voiceRecorder = VoiceRecorder.getInstance(null, getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从别的聊天回来时，行里显示的对方信息要换回这个人
        CommonVar.getInstance().setCurrentToChatUserInfo(toChatUserInfo);
        sCurrentChat = this;
        NewMessageRecoder.clearNewMessageNum(this, toChatUserInfo);
    }

    @Override
    protected void onDestroy() {
        if (sCurrentChat == this) {
            sCurrentChat = null;
        }
        super.onDestroy();
    }

    private void initTitleBar() {
        AppTitleBar titleBar = (AppTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(toChatUserInfo.getName());
        titleBar.setBarClickListener(new AppTitleBar.TitleBarClick() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    private void initMessageList() {
        messageList = (EaseChatMessageList) findViewById(R.id.message_list);
        messageList.init(toChatUsername, IMMessage.MESSAGE_TYPE_NORMAL);
        messageList.setItemClickListener(this);
        // 滑到顶部时加载更早的一页
        messageList.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && haveMoreData) {
                    loadMoreMessages();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void loadMoreMessages() {
        int loaded = messageList.getAdapter().getCount();
        List<IMMessage> list = IMCloudManager.getHistoryMessagesOfUserId(this, toChatUsername, loaded, PAGE_LENGTH);
        if (list.size() < PAGE_LENGTH) {
            haveMoreData = false;
        }
        if (!list.isEmpty()) {
            messageList.getAdapter().addMessages(list);
            messageList.refreshSeekTo(list.size() - 1);
        }
    }

    private void initInputBar() {
        mEditText = (EditText) findViewById(R.id.et_sendmessage);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mEditText.getText().toString();
                if (!TextUtils.isEmpty(content.trim())) {
                    mEditText.setText("");
                    appendSendingMessage(IMCloudManager.sendTextMessage(ChatActivity.this, toChatUsername,
                            content, IMMessage.MESSAGE_TYPE_NORMAL, mSendCallback));
                }
            }
        });
        findViewById(R.id.btn_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_LOCAL);
            }
        });
        mSpeakButton = (Button) findViewById(R.id.btn_press_to_speak);
        mSpeakButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onPressToSpeak(v, event);
            }
        });
    }

    /**
     * 按住说话：按下开始录音，松开发送，被取消则放弃
     */
    private boolean onPressToSpeak(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (voiceRecorder.startRecording("voice_", 10) == null) {
                    ToastUtil.showShortToast(this, "录音失败，请检查录音权限");
                    return true;
                }
                v.setPressed(true);
                mSpeakButton.setText(R.string.button_release_to_send);
                return true;
            case MotionEvent.ACTION_UP:
                // 按下时没录上
                if (!v.isPressed()) {
                    return true;
                }
                v.setPressed(false);
                mSpeakButton.setText(R.string.button_pushtotalk);
                VoiceResult result = null;
                try {
                    result = voiceRecorder.stopAndGetResult();
                } catch (RuntimeException e) {
                    // 刚开始就松开时MediaRecorder.stop会抛异常
                }
                if (result == null || result.fileAbsolutePath == null || result.timeLen <= 0) {
                    ToastUtil.showShortToast(this, "录音时间太短");
                } else {
                    appendSendingMessage(IMCloudManager.sendVoiceMessage(this, toChatUsername, result,
                            IMMessage.MESSAGE_TYPE_NORMAL, mSendCallback));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                mSpeakButton.setText(R.string.button_pushtotalk);
                voiceRecorder.stopRecording();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOCAL && resultCode == RESULT_OK && data != null && data.getData() != null) {
            sendPicture(getPath(data.getData()));
        }
    }

    /**
     * 相册返回的uri对应的文件路径
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 图片缩到640以内、按EXIF转正后另存到聊天图片目录再发送，相册里的原图不动
     */
    private void sendPicture(String srcPath) {
        Bitmap bmp = ImageProcessor.scaleAndRotate(srcPath, PhotosStore.REQUEST_MAX_HEIGHT_WIDTH);
        String newPath = PhotoUtil.getPhotoPath(this) + System.nanoTime() + ".jpg";
        if (!PhotosStore.getInstance().checkSaveSuccess(newPath, bmp, COMPRESS_PERCENT)) {
            ToastUtil.showShortToast(this, "图片处理失败");
            return;
        }
        appendSendingMessage(IMCloudManager.sendImageMessage(this, toChatUsername, newPath, COMPRESS_PERCENT,
                IMMessage.MESSAGE_TYPE_NORMAL, mSendCallback));
    }

    /**
     * 发送中的消息先显示出来，聊天列表里也换成这条
     */
    private void appendSendingMessage(IMMessage message) {
        messageList.getAdapter().appendMessages(message);
        messageList.refreshSelectLast();
        IMPushReceiver.updateConversationList(getApplicationContext(), message);
    }

    /**
     * 发送结果（主线程）：成功的替换掉发送中的那条，失败的显示重发图标
     */
    private final IMCloudCallback mSendCallback = new IMCloudCallback() {
        @Override
        public void onSuccess(Object msg, int extra) {
            if (msg instanceof IMMessage) {
                messageList.getAdapter().replaceLastMessage((IMMessage) msg);
                messageList.refreshSelectLast();
                IMPushReceiver.updateConversationList(getApplicationContext(), (IMMessage) msg);
            }
        }

        @Override
        public void onFail(Object msg, int extra, String errorMsg) {
            if (msg instanceof IMMessage) {
                messageList.getAdapter().resetMessageFlag((IMMessage) msg, IMMessage.SENT_STATUS_FAILED);
                IMPushReceiver.updateConversationList(getApplicationContext(), (IMMessage) msg);
            }
        }
    };

    @Override
    public boolean onBubbleClick(IMMessage message) {
        // 交给各行自己处理（看大图、播放语音）
        return false;
    }

    @Override
    public void onBubbleLongClick(IMMessage message) {
    }

    @Override
    public void onResendClick(IMMessage message) {
        IMCloudManager.resendMessage(this, message, mSendCallback);
        messageList.getAdapter().resetMessageFlag(message, IMMessage.SENT_STATUS_INPROGRESS);
    }
}
