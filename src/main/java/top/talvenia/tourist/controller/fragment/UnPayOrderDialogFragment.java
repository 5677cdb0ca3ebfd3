/*
 * Shows an untitled dialog about an unpaid order that the back key and outside touches cannot
 * close. onCreateView requests no title, inflates the layout, then runs initEnv, initData and
 * initView in that order. initData takes the user id from settings and the order id from the
 * fragment arguments. If the order id is missing, it shows a short toast and dismisses the dialog
 * straight away. The cancel button dismisses the dialog.
 */
package top.talvenia.tourist.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import top.talvenia.tourist.R;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.ToastUtil;

/**
 * 对话框-未支付订单提醒
 */
public class UnPayOrderDialogFragment extends DialogFragment {

    /**
     * Argument key under which the caller must store the order id as a String.
     */
    private static final String KEY_ORDER_ID = "key_order_id";

    private Button mBtnCancel;
    private Button mBtnEnsure;
    private String mUserId;
    private String mOrderId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A window feature must be requested before the dialog's content is set, so this call
        // comes before the view is inflated and returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.dialog_fragment_share_coupon, container, false);

        initEnv();
        initData();
        initView(v);

        return v;
    }

    private void initData() {
        mUserId = SettingUtil.getUserId(getActivity());
        // get returns an Object, so the cast assumes a String was stored; any other type would
        // throw ClassCastException here.
        if (getArguments() != null && getArguments().get(KEY_ORDER_ID) != null) {
            mOrderId = (String) getArguments().get(KEY_ORDER_ID);
        } else {
            ToastUtil.showShortToast(getActivity(), "获取订单号失败");
            dismiss();
        }
    }

    private void initEnv() {

    }

    private void initView(View v) {
        // With this off, the user can only leave through the dialog's own buttons.
        setCancelable(false);

        mBtnCancel = (Button) v.findViewById(R.id.btnCancelDialogFragmentShare);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mBtnEnsure = (Button) v.findViewById(R.id.btnYesDialogFragmentShare);
        mBtnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
