/*
 * Draws a movable, pinch-resizable crop frame over the on-screen bounds of a bitmap and dims
 * everything outside the frame. CropActivity supplies the bitmap bounds, the starting frame size
 * and the minimum frame size through the constructor or init. It reads the frame and bounds back
 * through getRectF and getBitmapRectF when saving. Touch handling switches between dragging and
 * pinching by finger count and where the first touch lands, and every change redraws the view.
 */
package top.talvenia.tourist.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressWarnings("deprecation")
public class CropView extends ImageView {
	/**
	 * Last touch point, updated on each drag step so moves are applied as deltas.
	 */
	private float startX;
	private float startY;

	/** 头像框 **/
	private RectF rect0 = new RectF();
	/**
	 * On-screen bounds of the displayed bitmap; the frame is kept inside it.
	 */
	private RectF mRect;
	/**
	 * Current frame size; a pinch changes it, and dragging uses it to clamp the position.
	 */
	private float rectH, rectW;
	/**
	 * Smallest frame size a pinch may produce.
	 */
	private float minRectH, minRectW;

	private final int NONE = 0;
	private int mode = NONE;
	private final int MOVE = 1;
	private final int ZOOM = 2;

	/**
	 * Finger spacing in pixels below which a pinch is ignored, avoiding huge scale jumps from
	 * near-zero distances.
	 */
	private float SPACE = 10f;
	private float zoomDist = 1f;

	public CropView(Context context, RectF rect, float rectH, float rectW,
			float minRectH, float minRectW) {
		super(context);
		init(rect, rectH, rectW, minRectH, minRectW);
	}

	/**
	 * Also used to reset the frame after a rotation; it places the frame centered in the new
	 * bitmap bounds at the given size.
	 */
	public void init(RectF rect, float rectH, float rectW, float minRectH,
			float minRectW) {
		mRect = rect;
        this.rectH = rectH;
        this.rectW = rectW;
        this.minRectH = minRectH;
        this.minRectW = minRectW;
		rect0.left = (mRect.right + mRect.left) / 2 - rectW / 2;
		rect0.top = (mRect.bottom + mRect.top) / 2 - rectH / 2;
		rect0.right = rect0.left + rectW;
		rect0.bottom = rect0.top + rectH;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint mPaint = new Paint();

		/** 镂空选区 **/
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3f);
		mPaint.setColor(Color.RED);
		// filter clamps the rectangle it is given in place, so drawing also pulls rect0 itself
		// back inside mRect.
		canvas.drawRect(filter(rect0), mPaint);

		mPaint.reset();
		/** 阴影部分 **/
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.BLACK);
		mPaint.setAlpha(100);
		// 左

		RectF rect1 = new RectF(mRect);
		rect1.right = rect0.left;
		canvas.drawRect(rect1, mPaint);
		// 上
		RectF rect2 = new RectF(rect0);
		rect2.top = mRect.top;
		rect2.bottom = rect0.top;
		canvas.drawRect(rect2, mPaint);
		// 右
		RectF rect3 = new RectF(mRect);
		rect3.left = rect0.right;
		canvas.drawRect(rect3, mPaint);
		// 下
		RectF rect4 = new RectF(rect0);
		rect4.top = rect0.bottom;
		rect4.bottom = mRect.bottom;
		canvas.drawRect(rect4, mPaint);
	}

	/**
	 * Clamps each edge of the given rectangle to mRect and returns the same object.
	 */
	private RectF filter(RectF rect) {
		if (rect.left < mRect.left)
			rect.left = mRect.left;
		if (rect.top < mRect.top)
			rect.top = mRect.top;
		if (rect.bottom > mRect.bottom)
			rect.bottom = mRect.bottom;
		if (rect.right > mRect.right)
			rect.right = mRect.right;
		return rect;
	}

	// 求两指间距离
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 单指事件
		case MotionEvent.ACTION_DOWN:
			// 存储按下点坐标
			startX = (int) event.getX();
			startY = (int) event.getY();
			
			mode = NONE;
			// A press inside the frame starts a drag; a press elsewhere on the bitmap is still
			// consumed so later moves reach this view, and a press outside both falls through to
			// the default handling.
			if (rect0.contains(startX, startY)) {
				mode = MOVE;
				return true;
			}
			if (mRect.contains(startX, startY)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			mode = NONE;
			break;
		// 多指事件
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger starts a pinch only if the two fingers are more than SPACE apart.
			zoomDist = spacing(event);
			if (zoomDist > SPACE) {
				mode = ZOOM;
				return true;
			}
			break;
		// 多指松开
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		// 移动事件
		case MotionEvent.ACTION_MOVE:
			if (mode == MOVE) {
				float moveX = event.getX();
				float moveY = event.getY();
				// The frame moves by the finger's step since the last event, then is clamped so
				// its full width and height stay inside mRect.
				float left = rect0.left + moveX - startX;
				float top = rect0.top + moveY - startY;
				
				if (left < mRect.left) {
					left = mRect.left;
				} else if (left > mRect.right - rectW) {
					left = mRect.right - rectW;
				}
				
				if (top < mRect.top) {
					top = mRect.top;
				} else if (top > mRect.bottom - rectH) {
					top = mRect.bottom - rectH;
				}
				rect0.offsetTo(left, top);
				
				startX = moveX;
				startY = moveY;
				invalidate();
				return true;
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				// The scale is measured against the distance at the previous event, and that distance
				// is updated during the move.
				float scale = newDist > SPACE ? newDist / zoomDist : 1f;
				if (newDist > SPACE) {
					zoomDist = newDist;
				}
				rectW *= scale;
				rectH *= scale;
				if (rectW < minRectW) {
					rectW = minRectW;
				}
				if (rectH < minRectH) {
					rectH = minRectH;
				}
				// 框的最大范围不大于底图的大小
				float w0 = rectW / (mRect.right - mRect.left);
				float h0 = rectH / (mRect.bottom - mRect.top);
				float r = w0 > h0 ? w0 : h0;
				if (r > 1) {
					rectW /= r;
					rectH /= r;
				}

				/** 缩放框 **/				
				float cenX = (rect0.left + rect0.right) / 2;
				float cenY = (rect0.top + rect0.bottom) / 2;
				rect0.left = cenX - rectW / 2;
				rect0.right = cenX + rectW / 2;
				rect0.top = cenY - rectH / 2;
				rect0.bottom = cenY + rectH / 2;
				
				invalidate();
				return true;
			}
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	public RectF getRectF() {
		return rect0;
	}

	public RectF getBitmapRectF() {
		return mRect;
	}
}
