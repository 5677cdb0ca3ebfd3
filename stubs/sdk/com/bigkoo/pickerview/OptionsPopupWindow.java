// Stand-in for the pickerview library's OptionsPopupWindow: a PopupWindow showing the options given
// to setPicker as a plain vertical list built in code; tapping option i dismisses the window and
// calls onOptionsSelect(i, 0, 0) on the listener.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionsPopupWindow extends PopupWindow {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final LinearLayout mList;
    private OnOptionsSelectListener mListener;

    public OptionsPopupWindow(Context context) {
        super(context);
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        setContentView(mList);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setPicker(ArrayList<String> options) {
        mList.removeAllViews();
        int padding = (int) (16 * mList.getResources().getDisplayMetrics().density);
        for (int i = 0; i < options.size(); i++) {
            final int index = i;
            TextView item = new TextView(mList.getContext());
            item.setText(options.get(i));
            item.setTextSize(18);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onOptionsSelect(index, 0, 0);
                    }
                }
            });
            mList.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }
}
