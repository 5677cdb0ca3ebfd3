/*
 * Image view that clips its drawing to the largest circle centred in the view, rebuilding one
 * reused Path on each draw.
 */
package top.talvenia.tourist.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(头像)：按View的内切圆裁剪
 */
public class CircleImage extends ImageView {

    /**
     * Reused across draws to avoid allocating in onDraw; reset before each use.
     */
    private final Path mClipPath = new Path();

    public CircleImage(Context context) {
        super(context);
    }

    public CircleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The size is zero before layout; returning here means nothing is drawn yet.
        if (w == 0 || h == 0) {
            return;
        }
        mClipPath.reset();
        // The radius is half the shorter side, e.g. a 200x100 view gets a circle of radius 50
        // centred at (100, 50).
        mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // Saving and restoring keeps the clip from affecting whatever is drawn on the canvas after
        // this view.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
