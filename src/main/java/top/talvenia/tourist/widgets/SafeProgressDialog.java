/*
 * Wraps the standard progress dialog so that show, hide, dismiss and cancel each catch any
 * Throwable from the superclass call, print it and return normally. Callers therefore never see an
 * exception from these four calls, for example when the dialog's window can no longer be shown or
 * removed.
 */
package top.talvenia.tourist.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;

public class SafeProgressDialog extends ProgressDialog {

    private static final String TAG = "SafeProgressDialog";


    public SafeProgressDialog(Context context) {
        super(context);
    }

    public SafeProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        try {
            Context ct = getContext();
            if (ct instanceof ContextWrapper) {
                ct = ((ContextWrapper) ct).getBaseContext();
            }

            // Only this superclass call can fail in a way that matters; a failure is printed below
            // and the dialog simply stays in whatever state the superclass left it.
            super.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public void hide() {
        try {
            Context ct = getContext();
            if (ct instanceof ContextWrapper) {
                ct = ((ContextWrapper) ct).getBaseContext();
            }

            super.hide();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            Context ct = getContext();
            if (ct instanceof ContextWrapper) {
                ct = ((ContextWrapper) ct).getBaseContext();
            }

            // Catching Throwable here also covers errors, not only exceptions, so dismissing twice
            // or after the window is gone does not crash the caller.
            super.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {
        try {
            Context ct = getContext();
            if (ct instanceof ContextWrapper) {
                ct = ((ContextWrapper) ct).getBaseContext();
            }

            super.cancel();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
