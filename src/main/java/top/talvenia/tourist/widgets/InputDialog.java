/*
 * Title-less dialog holding a title, a text field and two buttons. The button with id submit
 * passes the trimmed text to an InputCallBack and closes the dialog, and the button with id cancel
 * only closes it. Callers set the title, optional starting text and the callback before showing
 * it.
 */
package top.talvenia.tourist.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import top.talvenia.tourist.R;
import top.talvenia.tourist.utils.ToastUtil;

/**
 * 输入对话框，用于需要输入的地方
 */
public class InputDialog extends Dialog implements View.OnClickListener{

    private EditText mEditText;

    // 标题
    private TextView mTitle;

    // 确定提交按钮，取消按钮
    private View btnSubmit, btnCancel;

    private View rootView;

    private Context mContext;

    private InputCallBack mInputCallBack;

    public InputDialog(Context context) {
        super(context);
        mContext = context;
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        rootView = mLayoutInflater.inflate(R.layout.input_dialog_layout, (ViewGroup) null);

        // Buttons are looked up by id, and onClick dispatches on those same ids, so the
        // R.id.cancel view dismisses and the R.id.submit view submits whichever field holds it.
        mTitle = (TextView) rootView.findViewById(R.id.title);
        // 取消按钮，确定按钮
        btnSubmit = rootView.findViewById(R.id.cancel);
        btnSubmit.setTag("submit");
        btnCancel = rootView.findViewById(R.id.submit);
        btnCancel.setTag("cancel");
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        mEditText = (EditText) rootView.findViewById(R.id.dialog_input);
        //去掉activity的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Comes after requestWindowFeature, since window features must be requested before content
        // is set.
        setContentView(rootView);
    }

    /**
     * 设置标题
     *
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * 设置输入框内容
     * @param content 默认内容
     */
    public void setContent(String content) {
        mEditText.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                this.dismiss();
                break;
            case R.id.submit:
                // Without a callback, the submit button just dismisses and skips the empty check.
                if(mInputCallBack != null) {
                    String input = mEditText.getText().toString().trim();
                    // Whitespace-only input such as "  " trims to empty, so the dialog stays open
                    // and shows a toast instead of calling back.
                    if("".equals(input)) {
                        ToastUtil.showShortToast(mContext,"输入不能为空！");
                        return;
                    }
                    mInputCallBack.callBack(mEditText.getText().toString().trim());
                }
                this.dismiss();
                break;
        }
    }

    public void setInputCallBack(InputCallBack callBack) {
        mInputCallBack = callBack;
    }

    /**
     * 处理回调函数
     */
    public static interface InputCallBack {
        void callBack(String input);
    }
}
