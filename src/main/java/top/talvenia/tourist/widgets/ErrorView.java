/*
 * Builds in code a vertical, centred layout holding a grey tip line and a retry button beneath it.
 * Button clicks are forwarded to a listener that can be set at any time after construction.
 */
package top.talvenia.tourist.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import top.talvenia.tourist.R;

/**
 * 加载出错时的提示，带一个重试按钮
 */
public class ErrorView extends LinearLayout {

    /**
     * Null until setRetryListener is called; the click handler reads it on each click, so
     * replacing or clearing it takes effect at once.
     */
    private RetryClickListener mRetryListener;

    public ErrorView(Context context) {
        super(context);
        init();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        TextView tip = new TextView(getContext());
        tip.setText(R.string.error_view_tip);
        tip.setTextColor(Color.parseColor("#999999"));
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        Button retry = new Button(getContext());
        // A fixed resource id lets code outside this class find the button through findViewById.
        retry.setId(R.id.error_view_retry);
        retry.setText(R.string.error_view_retry);
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 没有设置监听时点击无效
                if (mRetryListener != null) {
                    mRetryListener.onRetryClick();
                }
            }
        });
        addView(retry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Passing null makes the retry button do nothing again.
     */
    public void setRetryListener(RetryClickListener listener) {
        mRetryListener = listener;
    }

    public interface RetryClickListener {
        void onRetryClick();
    }
}
