/*
 * Abstract grid cell that measures itself square. Subclasses find their child views, reset them
 * before reuse and bind a bean; the adapter reference is only stored and returned here.
 */
package top.talvenia.tourist.circlepage.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 网格中的正方形格子，高度跟随宽度；子类负责绑定自己的视图和数据
 */
public abstract class SquareGridView extends FrameLayout {

	private GridViewAdapter mGridViewAdapter;

	public SquareGridView(Context context) {
		super(context);
	}

	public SquareGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is passed as the height spec, so an EXACTLY 200px width also yields an
		// exactly 200px height, and children are measured within that square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	/**
	 * 从convertView中找到子视图
	 */
	public abstract void inject(View convertView);

	/**
	 * 复用前恢复初始状态
	 */
	public abstract void resetView();

	public abstract void initView(GridViewItemBean itemBean);

	public abstract int getViewIndex();

	public void setGridViewAdapter(GridViewAdapter gridViewAdapter) {
		mGridViewAdapter = gridViewAdapter;
	}

	public GridViewAdapter getGridViewAdapter() {
		return mGridViewAdapter;
	}
}
