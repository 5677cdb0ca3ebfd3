/*
 * Dialog helpers. Each instance owns at most one progress dialog, which is replaced on each show
 * and cleared on hide, and a static method builds a two-button alert.
 */
package top.talvenia.tourist.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框工具：进度框(每个实例一个)和确认框
 */
public class DialogUtils {

    private ProgressDialog mProgressDialog;

    public void showProgressDialog(Context context, String title, String message) {
        // Closing the old dialog first means two shows in a row leave only one dialog on screen.
        hideProgressDialog();
        // Indeterminate and not cancelable, so the user cannot dismiss it; it stays until
        // hideProgressDialog runs.
        mProgressDialog = ProgressDialog.show(context, title, message, true, false);
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Nulled even when the dialog was not showing, so a second hide does nothing.
        mProgressDialog = null;
    }

    public static void showAlertDialog(Context context, String title, String message, String positive, String negative,
                                       DialogInterface.OnClickListener positiveListener,
                                       DialogInterface.OnClickListener negativeListener) {
        // A null listener for a button just closes the dialog when that button is pressed.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .show();
    }
}
