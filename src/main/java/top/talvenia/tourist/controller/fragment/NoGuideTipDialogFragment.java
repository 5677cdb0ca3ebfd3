/*
 * A title-less dialog with two buttons, both of which dismiss it. Only the cancel button then
 * calls the ContinueCallBack given to setOnContinueCallBack, and nothing is called if none was
 * set.
 */
package top.talvenia.tourist.controller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import top.talvenia.tourist.R;

public class NoGuideTipDialogFragment extends DialogFragment {

    private static final String LOG_TAG = NoGuideTipDialogFragment.class.getSimpleName();

    private Context mContext;

    private Button mBtnEnsure;
    private Button mBtnCancle;


    private ContinueCallBack mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title must be removed here, before the layout is inflated and becomes the dialog's
        // content, because window features cannot be requested once content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_fragment_no_guide_tip, container, false);
        initData();
        initView(v);
        return v;
    }

    private void initData() {
        mContext = getActivity();
    }

    private void initView(View v) {
        mBtnEnsure = (Button) v.findViewById(R.id.btn_ensure_no_guide_tip);
        mBtnCancle = (Button) v.findViewById(R.id.btn_cancel_no_guide_tip);

        mBtnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoGuideTipDialogFragment.this.dismiss();
            }
        });

        mBtnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoGuideTipDialogFragment.this.dismiss();
                if (mListener != null) {
                    mListener.onContinueCallBack();
                }
            }
        });
    }

    /**
     * Takes effect only if set before the cancel tap. A later call replaces the earlier listener,
     * and passing null clears it.
     */
    public void setOnContinueCallBack(ContinueCallBack listener) {
        mListener = listener;
    }

    /**
     * Implemented by the host to learn that the user pressed the cancel button.
     */
    public interface ContinueCallBack {
        public void onContinueCallBack();
    }
}
