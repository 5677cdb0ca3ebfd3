/*
 * Drag grid that creates and attaches its own GridViewAdapter, returned as a DragGridViewAdapter,
 * and measures with an AT_MOST height so every row gets laid out.
 */
package top.talvenia.tourist.circlepage.gridview.drag;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import top.talvenia.tourist.circlepage.gridview.GridViewAdapter;

/**
 * 发布页的图片网格：长按拖动排序，放在ScrollView中时展开全部行
 */
public class DynamicGridView extends DragGridView {

	public DynamicGridView(Context context) {
		super(context);
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 创建带“添加图片”格子的适配器并设置给网格
	 */
	public DragGridViewAdapter initView(Activity activity) {
		GridViewAdapter adapter = new GridViewAdapter(activity);
		setAdapter(adapter);
		return adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 在ScrollView中不滚动，高度为全部行
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
