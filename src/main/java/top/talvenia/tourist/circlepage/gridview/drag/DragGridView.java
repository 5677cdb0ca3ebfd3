/*
 * Adds long-press drag reordering to a GridView. A down touch in dispatchTouchEvent records local
 * and screen coordinates, finds the touched child and schedules createDragRunnable after
 * captureDrayTiming; moving off that child first cancels it. When the runnable fires, it snapshots
 * the child into a bitmap, hides the child, shows a translucent ImageView window that follows the
 * finger, and registers a pre-draw listener. Each move repositions that window and posts
 * onDragRunnable, which asks the listener to move the item; the pre-draw listener then animates
 * the shifted cells. Up or cancel runs checkResetDrag, which removes the window, shows every cell
 * again and notifies the listener.
 */
package top.talvenia.tourist.circlepage.gridview.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.List;

import top.talvenia.tourist.circlepage.gridview.GridViewAdapter;
import top.talvenia.tourist.utils.DensityUtil;

/**
 * 
 * 长按拖框
 * 
 */
public class DragGridView extends GridView {
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowLayoutParams;

	private int downXOffset2ItemView; // 点击时X轴与itemView的偏移量
	private int downYOffset2ItemView; // 点击时Y轴与itemView的偏移量
	private int gridViewOffset2T; // 点击时Y轴与gridView与Row之间的偏移量
	private int gridViewOffset2L; // 点击时X轴与gridView与Row之间的偏移量
	private int statusHeight;// 获取状态栏高度

	private int mDownRowX; // 点击时的X坐标（相对于手机）
	private int mDownRowY; // 点击时的Y坐标（相对于手机）

	/**
	 * Delay in milliseconds between the down touch and createDragRunnable; 200 unless changed
	 * through the setter.
	 */
	private long captureDrayTiming = 200; // 长按多久时间启动拖动事件
	private int mDownX;// 点击时的X坐标（相对于gridView）
	private int mDownY;// 点击时的Y坐标（相对于gridView）
	private int moveX;
	private int moveY;

	private int mNumColumns;

	private GridViewAdapter mAdapter;
	private ImageView targetDragImageView; // 拖动显示的imageView

	private View currDragView; // 当前需要拖动的View
	private View firstDragView; // 最原始的拖动View
	/**
	 * Lags behind toDragViewPosition until onPreDrawListener animates the move and copies the new
	 * value here, so the two differ only while a reorder is waiting to be animated.
	 */
	private int currDragViewPosition; // 目前拖动View的位置（会变化）
	private int toDragViewPosition; // 改变View到的位置
	/**
	 * Fallback position the item is sent back to when the finger leaves every cell.
	 */
	private int firstDragViewPosition; // 最原始的拖动View位置（不会变化）

	private volatile boolean isDrag = false;// 是否开始拖动Item
	/**
	 * False while a reorder animation runs; onDragRunnable skips further swaps until it is true
	 * again, so moves do not stack up mid-animation.
	 */
	private volatile boolean mAnimationEnd = true; // 是否动画结束

	/**
	 * A Handler built with no Looper argument posts to the looper of the thread that constructs
	 * this view.
	 */
	private Handler mHandler = new Handler();

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		statusHeight = DensityUtil.getStatusHeight(context);
	}

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private GridViewAdapter getGridAdapter() {
		// The first GridViewAdapter found is kept in mAdapter and returned on later calls without
		// checking getAdapter() again; null when there is no adapter or it is of another type.
		if (mAdapter == null && getAdapter() != null && getAdapter() instanceof GridViewAdapter) {
			mAdapter = (GridViewAdapter) getAdapter();
		}
		return mAdapter;
	}

	public void setCaptureDrayTiming(long captureDrayTiming) {
		this.captureDrayTiming = captureDrayTiming;
	}

	private void catchTargetDragView(final int x, final int y) {
		try {
			currDragView = null;
			firstDragView = null;
			final int targetPosition = pointToPosition(x, y);
			// pointToPosition returns -1 for a point on no item, the same value as
			// INVALID_POINTER_ID, so this skips touches between or outside cells.
			if (targetPosition != MotionEvent.INVALID_POINTER_ID) {
				final int firstVisiblePosition = getFirstVisiblePosition();
				// getChildAt indexes only the visible children, so the adapter position is
				// shifted; position 9 with first visible 6 gives child 3.
				final int relativePosition = targetPosition - firstVisiblePosition;
				currDragView = getChildAt(relativePosition);
				firstDragView = currDragView;
				toDragViewPosition = targetPosition;
				currDragViewPosition = targetPosition;
				firstDragViewPosition = targetPosition;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void dragViewParams() {
		gridViewOffset2T = 0;
		gridViewOffset2L = 0;
		downXOffset2ItemView = 0;
		downYOffset2ItemView = 0;
		if (currDragView != null) {
			// Screen minus local coordinates gives the grid's on-screen origin; raw x 300 with
			// local x 100 puts the grid's left edge at 200.
			gridViewOffset2L = mDownRowX - mDownX;
			gridViewOffset2T = mDownRowY - mDownY;
			// Finger offset inside the item, so the drag image keeps the same grip point instead
			// of jumping its corner to the finger.
			downXOffset2ItemView = mDownX - currDragView.getLeft();
			downYOffset2ItemView = mDownY - currDragView.getTop();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Clears any leftover drag state and window before a new long-press timer starts.
			checkResetDrag();
			// Posted before the target is found; the runnable checks currDragView, so a down on no
			// item does nothing.
			mHandler.postDelayed(createDragRunnable, captureDrayTiming);
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
			mDownRowX = (int) ev.getRawX();
			mDownRowY = (int) ev.getRawY();
			catchTargetDragView(mDownX, mDownY);
			dragViewParams();
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mHandler.removeCallbacks(createDragRunnable);
			cancelDragAction();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();
			// 如果移动出了item区域,则取消长按拖动任务
			if (!isTouchInItem(currDragView, moveX, moveY)) {
				mHandler.removeCallbacks(createDragRunnable);
			}
			break;
		}
		// Always passes the event on, so taps and scrolling work normally while the timer is
		// pending.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean value = false;
		// During a drag every event is consumed, so the GridView neither scrolls nor clicks.
		if (isDrag()) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();
				onDragItem();
				break;
			case MotionEvent.ACTION_UP:
				cancelDragAction();
				break;
			}
			value = true;
		} else {
			value = super.onTouchEvent(ev);
		}
		return value;
	}

	private boolean isDrag() {
		// Also requires the window image, so a drag whose image failed to build never reaches
		// onDragItem.
		return isDrag && currDragView != null && mWindowLayoutParams != null && targetDragImageView != null;
	}

	public final void cancelDragAction() {
		// Only a started drag needs undoing; a tap before the timer fires just has its runnable
		// removed.
		if (isDrag) {
			if (currDragView != null) {
				currDragView.setVisibility(View.VISIBLE);
			}
			checkResetDrag();
		}
	}

	private void clearDrag() {
		if (dragGridViewListener != null) {
			dragGridViewListener.resetDrag();
		}
		firstDragView = null;
		currDragView = null;
		targetDragImageView = null;
	}

	// 重置拖动状态，移除window镜像
	private void checkResetDrag() {
		try {
			isDrag = false;
			mHandler.removeCallbacks(createDragRunnable);
			mHandler.removeCallbacks(onDragRunnable);

			// 隐藏镜像
			if (mWindowLayoutParams != null && targetDragImageView != null) {
				mWindowManager.removeView(targetDragImageView);
			}

			// 停止View树的拖动监听事件
			endListenerViewTreeChanged();

			// 显示全部item
			int childNum = getChildCount();
			// Restores every visible child, including the cell hidden at drag start.
			for (int i = 0; i < childNum; i++) {
				getChildAt(i).setVisibility(View.VISIBLE);
			}

			// 重置隐藏的位置
			if (getGridAdapter() != null) {
				getGridAdapter().setHideIndex(-1);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				// In finally so the parent regains touch interception even if cleanup threw; the
				// empty catch covers a missing parent.
				getParent().requestDisallowInterceptTouchEvent(false);
			} catch (Throwable e1) {
			}
		}
		// Runs last because the window removal above still needs targetDragImageView.
		clearDrag();
	}

	// 从Start拖动到End
	public boolean onChangeView(int dragPosition, int dropPosition) {
		try {
			if (dragGridViewListener != null) {
				// The listener decides whether the move is accepted; with no listener or an
				// exception the result is false and toChangeView restores the hide index.
				return dragGridViewListener.onChangeView(dragPosition, dropPosition);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean canDrag(View view) {
		if (dragGridViewListener != null) {
			return dragGridViewListener.canDrag(view);
		} else {
			// Without a listener every item can be dragged.
			return true;
		}
	}

	// 触摸的位置是否在View里面
	private boolean isTouchInItem(View dragView, int x, int y) {
		boolean value = false;
		if (dragView != null) {
			int leftOffset = dragView.getLeft();
			int topOffset = dragView.getTop();
			// Bounds are inclusive on every side and in grid-local coordinates, matching
			// getX/getY.
			if (x >= leftOffset && x <= leftOffset + dragView.getWidth() && y >= topOffset
					&& y <= topOffset + dragView.getHeight()) {
				value = true;
			}
		}
		return value;
	}

	private void createDragImage(Bitmap bm, int downX, int downY) {
		if (bm != null) {
			if (mWindowLayoutParams == null) {
				mWindowLayoutParams = createWindowLayoutParams(downX, downY);
			} else {
				setWindowLayoutParamsXY(mWindowLayoutParams, downX, downY);
			}
			if (targetDragImageView == null) {
				targetDragImageView = new ImageView(getContext());
			}
			targetDragImageView.setImageBitmap(bm);
			// The image is added as its own window, so it is not clipped by the grid and can
			// follow the finger anywhere.
			mWindowManager.addView(targetDragImageView, mWindowLayoutParams);
		}
	}

	// 创建window镜像显示图层
	private WindowManager.LayoutParams createWindowLayoutParams(int downX, int downY) {
		WindowManager.LayoutParams mWindowLayoutParams = new WindowManager.LayoutParams();
		mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
		mWindowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		setWindowLayoutParamsXY(mWindowLayoutParams, downX, downY);
		mWindowLayoutParams.alpha = 0.55f;
		mWindowLayoutParams.width = LayoutParams.WRAP_CONTENT;
		mWindowLayoutParams.height = LayoutParams.WRAP_CONTENT;
		// FLAG_NOT_TOUCHABLE lets touches pass through the image to the grid, which keeps
		// receiving move and up events.
		mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		return mWindowLayoutParams;
	}

	// 设置镜像窗口在X轴和Y轴上的位置
	private void setWindowLayoutParamsXY(WindowManager.LayoutParams layoutParams, int movex, int movey) {
		// Fetches the height again if the constructor got 0.
		if (statusHeight <= 0) {
			statusHeight = DensityUtil.getStatusHeight(getContext());
		}
		// Example: finger at local (150, 400), grip offset (30, 20), grid origin (0, 250),
		// statusHeight 60 gives x = 120 and y = 400 - 20 + 250 - 60 = 570.
		layoutParams.x = movex - downXOffset2ItemView + gridViewOffset2L;
		layoutParams.y = movey - downYOffset2ItemView + gridViewOffset2T - statusHeight;
	}

	// 拖动Item
	private void onDragItem() {
		setWindowLayoutParamsXY(mWindowLayoutParams, moveX, moveY);
		mWindowManager.updateViewLayout(targetDragImageView, mWindowLayoutParams);
		// The swap check runs as a separate message and rechecks isDrag and mAnimationEnd when it
		// executes.
		mHandler.post(onDragRunnable);
	}

	// 改变Item位置
	private void changeTargetDragView(int moveX, int moveY) {
		if (currDragView != null && dragGridViewListener != null) {
			// Compared with currDragViewPosition, the last animated position, so nothing happens
			// while the finger stays on the same cell.
			int currTargetPosition = pointToPosition(moveX, moveY);
			if (currDragViewPosition != currTargetPosition) {
				if (currTargetPosition != MotionEvent.INVALID_POINTER_ID) {
					View targetView = getChildAt(currTargetPosition - getFirstVisiblePosition());
					// Cells the listener refuses are never moved into.
					if (dragGridViewListener.canDrag(targetView)) {
						if (!(targetView == currDragView)) {
							// Moves from the last accepted position; if the listener refuses,
							// return also skips the scroll.
							if (toChangeView(toDragViewPosition, currTargetPosition)) {
								toDragViewPosition = currTargetPosition;
								currDragView = targetView;
							} else {
								return;
							}
						}
						// Offset 0 scrolls the target's row to the top of the grid.
						smoothScrollToPositionFromTop(currTargetPosition, 0);
					}
				} else if (currDragView != null) { // 如果没有落在任何item上，则移回最原始的位置
					// With no item under the finger but the point still strictly inside
					// currDragView, nothing changes; only a point outside it sends the item back
					// to its first position.
					if (currDragView.getLeft() < moveX && currDragView.getRight() > moveX && currDragView.getTop() < moveY
							&& currDragView.getBottom() > moveY) {
					} else { // 如果点击移动出控件
						if (toChangeView(toDragViewPosition, firstDragViewPosition)) { // 判断最后是否可以移动
							toDragViewPosition = firstDragViewPosition;
							currDragView = firstDragView;
							smoothScrollToPositionFromTop(firstDragViewPosition, 0);
						}
					}
				}
			}
		}
	}

	// 进行转换View
	private boolean toChangeView(int fromPosition, int toPosition) {
		boolean value = false;
		// Equal positions never reach the listener.
		if (fromPosition == toPosition) {
			value = false;
		} else if (getGridAdapter() == null) {
			value = false;
		} else {
			// The hide index is set to the target before the listener moves data, and set back to
			// fromPosition if the move is refused.
			getGridAdapter().setHideIndex(toPosition);
			value = onChangeView(fromPosition, toPosition);
			if (value == false) {
				getGridAdapter().setHideIndex(fromPosition);
			}
		}
		return value;
	}

	/**
	 * Fires after the long-press delay.
	 */
	private Runnable createDragRunnable = new Runnable() {
		@Override
		public void run() {
			if (currDragView != null) {
				if (!canDrag(currDragView)) {
					isDrag = false;
				} else {
					try {
						isDrag = true;
						// Column count is kept for animateReorder's row-wrap arithmetic.
						mNumColumns = getNumColumns();
						if (dragGridViewListener != null) {
							dragGridViewListener.onStartDrag();
						}
						currDragView.setDrawingCacheEnabled(true);
						// The snapshot is copied from the drawing cache before that cache is
						// destroyed; the real cell is then hidden so only the moving image shows.
						Bitmap bitmap = Bitmap.createBitmap(currDragView.getDrawingCache());
						currDragView.destroyDrawingCache();
						currDragView.setVisibility(View.INVISIBLE);

						startListenerViewTreeChanged();
						createDragImage(bitmap, mDownX, mDownY);

						// Stops ancestor views from taking over the gesture while dragging.
						getParent().requestDisallowInterceptTouchEvent(true);
					} catch (Throwable e) {
						e.printStackTrace();
						isDrag = false;
					} finally {
						// Any failure leaves isDrag false, which triggers a full reset so a
						// half-built drag does not linger.
						if (!isDrag) {
							checkResetDrag();
						}
					}
				}
			}
		}

	};

	private Runnable onDragRunnable = new Runnable() {
		@Override
		public void run() {
			if (isDrag() && mAnimationEnd) {
				changeTargetDragView(moveX, moveY);
			}
		}

	};

	private ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

		@Override
		public boolean onPreDraw() {
			// Runs before each frame while dragging; when a swap has advanced toDragViewPosition
			// it animates once, then catches currDragViewPosition up.
			if (currDragViewPosition != toDragViewPosition) {
				DragGridView.this.animateReorder(currDragViewPosition, toDragViewPosition);
				currDragViewPosition = toDragViewPosition;
			}
			return true;
		}

	};

	/**
	 * Each callback is optional: with no listener canDrag returns true, onChangeView returns
	 * false, and changeTargetDragView does nothing.
	 */
	public interface DragGridViewListener {
		// 开始拖动
		void onStartDrag();

		// 结束拖动
		void resetDrag();

		// 检验View是否可以拖动
		boolean canDrag(View targetView);

		// 从start位置拖动到end位置
		boolean onChangeView(int start, int end);
	}

	private DragGridViewListener dragGridViewListener;

	public void setDragGridViewListener(DragGridViewListener dragGridViewListener) {
		this.dragGridViewListener = dragGridViewListener;
	}

	// 拖动动画
	private void startListenerViewTreeChanged() {
		ViewTreeObserver observer = getViewTreeObserver();
		observer.addOnPreDrawListener(onPreDrawListener);
	}

	private void endListenerViewTreeChanged() {
		ViewTreeObserver observer = getViewTreeObserver();
		observer.removeOnPreDrawListener(onPreDrawListener);
	}

	/**
	 * This method animates all other views in the grid, except for the
	 * changing view by sweeping them from their previous position to their new
	 * position.
	 */
	private void animateReorder(final int frontPosition, final int endPosition) {
		boolean isForward = endPosition > frontPosition;
		List<Animator> resultList = new LinkedList<Animator>();
		if (isForward) {
			// Moving forward, slots front through end-1 now hold items that came from one slot
			// later, so each starts one cell to the right and slides to 0.
			for (int pos = frontPosition; pos < endPosition; pos++) {
				View view = getChildAt(pos - getFirstVisiblePosition());
				// A slot in the last column got its item from column 0 of the next row; with 4
				// columns, slot 3 starts at x = -3 widths and y = +1 height.
				if ((pos + 1) % mNumColumns == 0) {
					resultList.add(createTranslationAnimations(view, -view.getWidth() * (mNumColumns - 1), 0, view.getHeight(),
							0));
				} else {
					resultList.add(createTranslationAnimations(view, view.getWidth(), 0, 0, 0));
				}
			}
		} else {
			for (int pos = frontPosition; pos > endPosition; pos--) {
				View view = getChildAt(pos - getFirstVisiblePosition());
				// For non-negative pos this is pos % mNumColumns; a first-column slot got its item
				// from the previous row's last column, starting at +3 widths and -1 height with 4
				// columns.
				if ((pos + mNumColumns) % mNumColumns == 0) {
					resultList.add(createTranslationAnimations(view, view.getWidth() * (mNumColumns - 1), 0, -view.getHeight(), 0));
				} else {
					resultList.add(createTranslationAnimations(view, -view.getWidth(), 0, 0, 0));
				}
			}
		}
		AnimatorSet resultSet = new AnimatorSet();
		resultSet.playTogether(resultList);
		// All cell animations run together for 200 ms.
		resultSet.setDuration(200);
		resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
		resultSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				mAnimationEnd = false;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mAnimationEnd = true;
			}
		});
		resultSet.start();
	}

	private AnimatorSet createTranslationAnimations(View view, float startX, float endX, float startY, float endY) {
		// Each translation ends at 0, so the view slides from its old place into its laid-out
		// slot.
		ObjectAnimator animX = ObjectAnimator.ofFloat(view, "translationX", startX, endX);
		ObjectAnimator animY = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.playTogether(animX, animY);
		return animSetXY;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Up or cancel seen while intercepting also removes both runnables and ends the drag.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeCallbacks(createDragRunnable);
			mHandler.removeCallbacks(onDragRunnable);
			cancelDragAction();
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
