/*
 * Text view styled as a centred grey 15sp hint for lists without data, showing a default tip
 * unless text was already given.
 */
package top.talvenia.tourist.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import top.talvenia.tourist.R;

/**
 * 没有数据时的提示文字
 */
public class EmptyView extends TextView {

    public EmptyView(Context context) {
        super(context);
        init();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#999999"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // init runs after the super constructor, so text from XML attributes is already set, and
        // only missing or empty text gets the default string.
        if (getText() == null || getText().length() == 0) {
            setText(R.string.empty_view_tip);
        }
    }

    public void setTip(String tip) {
        setText(tip);
    }
}
