/*
 * A text tag that flips between an unselected gray-bordered look and a selected blue-bordered look
 * on each click, reporting its integer tag to an optional AddOrRemove listener. Before a selection
 * the listener may refuse through canAdd, which shows a toast and leaves the state unchanged.
 */
package top.talvenia.tourist.evaluate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import top.talvenia.tourist.R;
import top.talvenia.tourist.utils.ToastUtil;

public class CommentItemView extends TextView implements View.OnClickListener {

    /**
     * Starts false, so the first click tries to select.
     */
    private boolean mIsSelected;

    private AddOrRemove mListener;

    public CommentItemView(Context context) {
        super(context);
        init();
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_rectangle_gray_stroke_5px));
        setTextColor(getResources().getColor(R.color.color_fourteen));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!mIsSelected) {
            if (null != mListener) {
                // The limit lives in the listener; on refusal no add call is made and the view
                // stays unselected.
                if (!mListener.canAdd()) {
                    ToastUtil.showShortToast(getContext(), "最多只能选择3个标签");
                    return;
                } else {
                    // The tag must already hold an Integer, or the cast or unboxing throws; the
                    // same id later goes to remove.
                    mListener.add((int) getTag());
                }
            }
            setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_rectangle_blue_stroke_5px));
            setTextColor(getResources().getColor(R.color.color_fourteen));
            mIsSelected = true;
        } else {
            setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_rectangle_gray_stroke_5px));
            setTextColor(getResources().getColor(R.color.color_two));
            mIsSelected = false;
            // Without a listener, toggling still works, with no limit.
            if (null != mListener) {
                mListener.remove((int) getTag());
            }
        }
    }

    public void setSelectedListener(AddOrRemove listener) {
        this.mListener = listener;
    }

    public interface AddOrRemove {

        void add(int commentId);

        void remove(int commentId);

        boolean canAdd();
    }
}
