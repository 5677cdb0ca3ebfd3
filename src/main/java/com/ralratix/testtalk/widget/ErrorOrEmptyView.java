package com.ralratix.testtalk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralratix.testtalk.R;

/**
 * 列表为空（或出错）时显示的提示，带一个按钮
 */
public class ErrorOrEmptyView extends LinearLayout {

    private ButtonClickListener mButtonClickListener;

    public ErrorOrEmptyView(Context context) {
        super(context);
        init();
    }

    public ErrorOrEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ErrorOrEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_error_or_empty, this);
        v.findViewById(R.id.btn_error_or_empty).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setButtonClickListener are ignored.
                if (mButtonClickListener != null) {
                    mButtonClickListener.onClick();
                }
            }
        });
    }

    public void setButtonClickListener(ButtonClickListener listener) {
        mButtonClickListener = listener;
    }

    public interface ButtonClickListener {
        void onClick();
    }
}
