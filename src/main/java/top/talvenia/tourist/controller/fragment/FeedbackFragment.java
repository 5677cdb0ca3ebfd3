/*
 * Collects feedback text and hands it to an email app through a mailto intent, with the app name
 * in the subject. Empty input and the lack of any email app each produce a toast instead.
 */
package top.talvenia.tourist.controller.fragment;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import top.talvenia.tourist.R;
import top.talvenia.tourist.utils.ToastUtil;

/**
 * 意见反馈：没有反馈接口，内容交给邮件应用发送
 */
public class FeedbackFragment extends Fragment implements View.OnClickListener {

    private EditText mEtFeedback;

    public static Fragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feedback, container, false);
        mEtFeedback = (EditText) v.findViewById(R.id.et_feedback);
        v.findViewById(R.id.btn_send_feedback).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        String content = mEtFeedback.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces counts as empty.
        if ("".equals(content)) {
            ToastUtil.showShortToast(getActivity(), "请输入反馈内容");
            return;
        }
        // The bare mailto URI leaves the recipient empty and limits the choice to apps that handle
        // mailto.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " 意见反馈");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShortToast(getActivity(), "没有可用的邮件应用");
        }
    }
}
