/*
 * A full-width dialog pinned to the bottom of the screen that offers four share rows. Tapping any
 * row closes the dialog and passes the tapped view to the listener given at construction. The
 * public constructor delegates to the private themed one, which inflates the layout, registers
 * this dialog as the click listener of all four rows and sets the content. onCreate then resizes
 * the window. The listener has to be non-null, because onClick calls it without a check.
 */
package top.talvenia.tourist.controller.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import top.talvenia.tourist.R;

/**
 * 分享到好友 dialog
 *
 */
public class ShareToFriendDialog extends Dialog implements View.OnClickListener{

    /**
     * Assigned only after the themed constructor returns. It is read on every row click.
     */
    private ShareToFriendDialogListener mListener;

    /**
     * The implementer receives the tapped row view and can tell which share target was chosen from
     * its id.
     */
    public interface ShareToFriendDialogListener {
        void onShareToFriendDialog(View v);
    }

    public ShareToFriendDialog(Context context, ShareToFriendDialogListener l) {
        this(context, R.style.dialog_share_to_friend);
        this.mListener = l;
    }
    
    /**
     * Inflating with a null parent drops the root layout params. Width and gravity are therefore
     * set on the window in onCreate instead.
     */
    @SuppressLint("InflateParams")
	private ShareToFriendDialog(Context context, int theme) {
        super(context, theme);
        View contentView = getLayoutInflater().inflate(
                R.layout.dialog_share_to_friend_list, null);
        contentView.findViewById(R.id.ll_share_to_wechat).setOnClickListener(this);
        contentView.findViewById(R.id.ll_share_to_timeline).setOnClickListener(this);
        contentView.findViewById(R.id.ll_share_to_qq_friend).setOnClickListener(this);
        contentView.findViewById(R.id.ll_share_to_qzone).setOnClickListener(this);
        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(contentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anchors the dialog to the bottom edge. Height still comes from the theme and the layout.
        getWindow().setGravity(Gravity.BOTTOM);
        // 获取window的WindowManager
        WindowManager wm = getWindow().getWindowManager();
        Display d = wm.getDefaultDisplay();

        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Sets the width in pixels to the default display's width, so the dialog spans the screen.
        p.width = d.getWidth(); // 宽度设置为屏幕宽度

        getWindow().setAttributes(p);
    }

    private void initView() {

    }

    @Override
    public void onClick(View v) {
       // The dialog is dismissed before the listener is notified, so the listener runs with the
       // dialog already closing.
       dismiss();
       mListener.onShareToFriendDialog(v);
    }
}
