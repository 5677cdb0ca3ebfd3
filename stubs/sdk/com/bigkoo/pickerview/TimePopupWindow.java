// Stand-in for the pickerview library's TimePopupWindow: a PopupWindow built in code with a year
// NumberPicker (the setRange years) and a month NumberPicker (1-12) above a "确定" button; the
// button dismisses the window and hands the first day (00:00) of the picked month to the listener.
// YEAR_MONTH is the only type.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.Calendar;
import java.util.Date;

public class TimePopupWindow extends PopupWindow {

    public enum Type {
        YEAR_MONTH
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private OnTimeSelectListener mListener;

    public TimePopupWindow(Context context, Type type) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        mYear = new NumberPicker(context);
        mYear.setWrapSelectorWheel(false);
        mMonth = new NumberPicker(context);
        mMonth.setMinValue(1);
        mMonth.setMaxValue(12);
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        wheels.addView(mYear, half);
        wheels.addView(mMonth, new LinearLayout.LayoutParams(half));
        root.addView(wheels);

        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.set(mYear.getValue(), mMonth.getValue() - 1, 1);
                    mListener.onTimeSelect(calendar.getTime());
                }
            }
        });
        root.addView(confirm);

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
        setRange(1900, Calendar.getInstance().get(Calendar.YEAR));
    }

    public void setRange(int startYear, int endYear) {
        mYear.setMinValue(startYear);
        mYear.setMaxValue(endYear);
    }

    // 年份超出范围时取最近的一端 (NumberPicker 自己会绕回另一端)
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date == null ? new Date() : date);
        int year = calendar.get(Calendar.YEAR);
        mYear.setValue(Math.max(mYear.getMinValue(), Math.min(mYear.getMaxValue(), year)));
        mMonth.setValue(calendar.get(Calendar.MONTH) + 1);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        setTime(date);
        showAtLocation(parent, gravity, x, y);
    }
}
