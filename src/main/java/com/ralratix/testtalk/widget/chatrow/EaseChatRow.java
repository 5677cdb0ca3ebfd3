/*
 * Base list-row view for one chat message. The constructor inflates the subclass layout and looks
 * up the shared child views; then setUpView binds a message to the row. setUpView stores the
 * message, position and listener, and fills the common parts from the message and the CommonVar
 * singleton: the timestamp, the delivered marker, the avatar, the nickname and the bubble
 * background. It then hands type-specific binding to onSetUpView and attaches click handlers that
 * forward to the listener. Subclasses supply their layout and extra views through the abstract
 * hooks, and updateView reruns onUpdateView on the UI thread.
 */
package com.ralratix.testtalk.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralratix.testtalk.R;
import com.ralratix.testtalk.chat.CommonVar;
import com.ralratix.testtalk.chat.adapter.EaseMessageAdapter;
import com.ralratix.testtalk.chat.bean.IMUserInfo;
import com.ralratix.testtalk.chat.utils.DateUtils;
import top.talvenia.tourist.utils.image.ImageUtil;
import top.talvenia.tourist.utils.LogU;
import com.ralratix.testtalk.widget.EaseChatMessageList;
import com.tencent.android.talk.IMMessage;

import java.util.Date;

/**
 * 聊天列表 row view
 */
public abstract class EaseChatRow extends LinearLayout {

    private static final String LOG_TAG = EaseChatRow.class.getSimpleName();
    protected static final String TAG = EaseChatRow.class.getSimpleName();

    // 发送成功
    public final int SUCCESS = 0;
    // 发送失败
    public final int FAIL = 1;
    // 创建进行中
    public final int CREATE = 2;
    // 发送进行中
    public final int INPROGRESS = 3;
    // 重新发送
    public final int RESEND = 4;
    protected Context context;
    protected IMMessage message;
    protected int position;
    /**
     * Read for the previous message when grouping timestamps, and, when it is an
     * EaseMessageAdapter, for avatar and nick visibility and bubble backgrounds.
     */
    protected BaseAdapter adapter;
    protected Activity activity;
    protected TextView timeStampView;
    protected ImageView userAvatarView;
    protected View bubbleLayout;
    protected TextView usernickView;
    protected TextView ackedView;
    protected TextView deliveredView;
    protected TextView percentageView;
    protected ProgressBar progressBar;
    protected ImageView statusView;
    protected EaseChatMessageList.MessageListItemClickListener itemClickListener;
    protected IMUserInfo mImUserInfo;
    protected LayoutInflater inflater;

    public EaseChatRow(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        // The context must be an Activity or this cast throws ClassCastException; the activity is
        // needed later for runOnUiThread.
        this.activity = (Activity) context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        // The inflater is created before initView so that onInflatView can already use it.
        inflater = LayoutInflater.from(context);
        initView();
    }

    /***************************************************************
     * 初始化 布局
     ****************************************************************/
    private void initView() {
        // The subclass inflates its layout first; findViewById returns null for ids that layout
        // lacks, which is why later code null-checks several of these views.
        onInflatView();
        timeStampView = (TextView) findViewById(R.id.timestamp);
        userAvatarView = (ImageView) findViewById(R.id.iv_userhead);
        bubbleLayout = findViewById(R.id.bubble);
        usernickView = (TextView) findViewById(R.id.tv_userid);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusView = (ImageView) findViewById(R.id.msg_status);
        ackedView = (TextView) findViewById(R.id.tv_ack);
        deliveredView = (TextView) findViewById(R.id.tv_delivered);
        // Runs after the shared views are found, so the subclass can look up its own views in the
        // same layout.
        onFindViewById();
    }

    /**
     * Reassigns message and position, so one row object can be rebound to another message; base
     * binding runs before the subclass hook, and listeners are attached last.
     */
    public void setUpView(IMMessage message, int position,
                          EaseChatMessageList.MessageListItemClickListener itemClickListener) {
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;
        setUpBaseView();
        onSetUpView();
        setClickListener();
    }


    /***************************************************************
     * set view data
     ****************************************************************/
    private void setUpBaseView() {
        // 时间戳处理
        TextView timestamp = (TextView) findViewById(R.id.timestamp);
        if (timestamp != null) {
            // The first row always shows its timestamp because it has no predecessor to compare
            // with.
            if (position == 0) {
                timestamp.setText(DateUtils.getTimestampString(new Date(
                        message.utime)));
                timestamp.setVisibility(View.VISIBLE);
            } else {
                // show time stamp unless close enough to the last message
                IMMessage prevMessage = (IMMessage) adapter.getItem(position - 1);
                if (prevMessage == null
                        || !DateUtils.isCloseEnough(message.utime,
                        prevMessage.utime)) {
                    timestamp.setText(DateUtils.getTimestampString(new Date(
                            message.utime)));
                    timestamp.setVisibility(View.VISIBLE);
                } else {
                    timestamp.setVisibility(View.GONE);
                }
            }
        }

        // 设置发送状态
        if (deliveredView != null) {
            // A sentFlag of 0, which equals SUCCESS above, shows the delivered marker; any other
            // value hides it.
            if (message.sentFlag == 0) {
                deliveredView.setVisibility(View.VISIBLE);
            } else {
                deliveredView.setVisibility(View.GONE);
            }
        }

        // 设置头像
        if (CommonVar.getInstance().getCurrentMyUserInfo() != null) {
            // Type 1 shows the current user's avatar; every other type shows the chat partner's
            // avatar and name.
            if (message.type == 1) {
                String avaterUrl;
                // Avatar values not starting with "http:" are treated as relative and get a fixed
                // host prefix, so "/a.png" becomes that prefix followed by "/a.png".
                if (CommonVar.getInstance().getCurrentMyUserInfo().getAvater().startsWith("http:")) {
                    avaterUrl = CommonVar.getInstance().getCurrentMyUserInfo().getAvater();
                } else {
                    avaterUrl = "http://media-store.example" + CommonVar.getInstance().getCurrentMyUserInfo().getAvater();
                }
                ImageUtil.loadHeadImage(avaterUrl, userAvatarView);
            } else {
                String avaterUrl;
                if (CommonVar.getInstance().getCurrentToChatUserInfo().getAvater().startsWith("http:")) {
                    avaterUrl = CommonVar.getInstance().getCurrentToChatUserInfo().getAvater();
                } else {
                    avaterUrl = "http://media-store.example" + CommonVar.getInstance().getCurrentToChatUserInfo().getAvater();
                }
                ImageUtil.loadHeadImage(avaterUrl, userAvatarView);
                if (usernickView != null) {
                    usernickView.setText(CommonVar.getInstance().getCurrentToChatUserInfo().getName());
                    usernickView.setVisibility(View.VISIBLE);
                }
            }

            // These adapter options override the visibility set above, so a nickname just made
            // visible is hidden again when isShowUserNick is false.
            if (adapter instanceof EaseMessageAdapter) {
                if (((EaseMessageAdapter) adapter).isShowAvatar())
                    userAvatarView.setVisibility(View.VISIBLE);
                else
                    userAvatarView.setVisibility(View.GONE);
                if (usernickView != null) {
                    if (((EaseMessageAdapter) adapter).isShowUserNick()) {
                        usernickView.setVisibility(View.VISIBLE);
                    } else {
                        usernickView.setVisibility(View.GONE);
                    }
                }
                // The background is replaced only when the adapter supplies a drawable; otherwise,
                // and for types other than 1 and 0, the layout's default stays.
                if (message.type == 1) { // 设置自己气泡背景
                    if (((EaseMessageAdapter) adapter).getMyBubbleBg() != null) {
                        bubbleLayout.setBackgroundDrawable(((EaseMessageAdapter) adapter).getMyBubbleBg());
                    }
                } else if (message.type == 0) { // 设置其他人气泡背景
                    if (((EaseMessageAdapter) adapter).getOtherBuddleBg() != null) {
                        bubbleLayout.setBackgroundDrawable(((EaseMessageAdapter) adapter).getOtherBuddleBg());
                    }
                }
            }
        }
    }

    /***************************************************************
     * set click listener
     ****************************************************************/
    private void setClickListener() {
        if (bubbleLayout != null) {
            bubbleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogU.d(LOG_TAG, "onClick bubbleLayout");
                    // A listener returning false from onBubbleClick lets the row run its own
                    // onBubbleClick; returning true consumes the click. With no listener, neither
                    // runs.
                    if (itemClickListener != null
                            && !itemClickListener.onBubbleClick(message)) {
                        // 消息
                        onBubbleClick();
                    }
                }
            });
            bubbleLayout
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            LogU.d(LOG_TAG, "onLongClick bubbleLayout");
                            if (itemClickListener != null) {
                                itemClickListener.onBubbleLongClick(message);
                            }
                            // Always returns true, so the long press is consumed and no ordinary
                            // click follows it.
                            return true;
                        }
                    });
        }

        // The status icon asks the listener to resend; handleSendMessage shows it only when the
        // send has failed.
        if (statusView != null) {
            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogU.d(LOG_TAG, "onClick statusView");
                    if (itemClickListener != null) {
                        itemClickListener.onResendClick(message);
                    }
                }
            });
        }

        userAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogU.d(LOG_TAG, "onClick userAvatarView");
                if (itemClickListener != null && message.type == 1) {
                }
            }
        });
    }

    protected void updateView() {
        // May be called from any thread; onUpdateView is always posted to the UI thread through
        // the activity.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                onUpdateView();
            }
        });
    }

    /**
     * 自己发的消息：发送中显示进度，失败显示可点击重发的状态图标
     */
    protected void handleSendMessage() {
        // Only sent messages get progress and status handling; other rows are left untouched.
        if (message.type != IMMessage.TYPE_SENT) {
            return;
        }
        // sentFlag 3 (INPROGRESS) shows the progress bar and 1 (FAIL) shows the retry icon; any
        // other value hides both. Both views must exist in sent-row layouts.
        progressBar.setVisibility(message.sentFlag == INPROGRESS ? View.VISIBLE : View.GONE);
        statusView.setVisibility(message.sentFlag == FAIL ? View.VISIBLE : View.GONE);
    }

    /***************************************************************
     * abstract method
     ****************************************************************/
    protected abstract void onInflatView();

    /**
     * Called after the shared lookups in initView, for the views only the subclass layout has.
     */
    protected abstract void onFindViewById();

    /**
     * Called from setUpView after the base views are bound and before the click listeners are set.
     */
    protected abstract void onSetUpView();

    /**
     * Always invoked on the UI thread by updateView.
     */
    protected abstract void onUpdateView();

    /**
     * Fallback for bubble clicks that the item listener does not consume.
     */
    protected abstract void onBubbleClick();

}
