/*
 * Shows four swipeable guide pages built by init; the pager listener opens the next screen once
 * the last page is reached. The next screen's intent is chosen once in onCreate and kept in
 * mIntent. When the extra is missing or holds another value, mIntent stays null and the guide just
 * finishes.
 */
package top.talvenia.tourist.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;

import top.talvenia.tourist.R;

/**
 * 四页启动引导页
 * <p>
 * params extra : key "type" , value : 0 , then MainActivityNew. value: 1 , then LoginOrRegisterActivity.
 */
public class FirstEntryPageActivity extends Activity {
	private ViewPager viewPager;
	private ArrayList<View> list;
	private int mType;
	private Intent mIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A missing extra reads as -1, which matches neither branch, so no next screen is set.
		mType = getIntent().getIntExtra("type", -1);
		if (mType == 0) {
			mIntent = new Intent(this, MainActivityNew.class);
		} else if (mType == 1) {
			mIntent = new Intent(this, LoginOrRegisterActivity.class);
		}
		// If inflating the pages throws OutOfMemoryError, the guide is skipped: a collection is
		// requested, the next screen starts if one was chosen, and this activity finishes.
		try {
			init();
		} catch (OutOfMemoryError e) {
			System.gc();
			if (mIntent != null) {
				startActivity(mIntent);
			}
			this.finish();
		}
	}

	/**
	 * 初始化操作
	 */
	private void init() {

		LayoutInflater inflater = getLayoutInflater();

		// Shared with the adapter and listener. Its order is the page order, and its size of 4 is
		// the page count; 4 minus 1, index 3, is the last page checked on scroll.
		list = new ArrayList<View>();

		View view1 = inflater.inflate(R.layout.guidance_one, null);
		View view2 = inflater.inflate(R.layout.guidance_two, null);
		View view3 = inflater.inflate(R.layout.guidance_three, null);
		View view4 = inflater.inflate(R.layout.guidance_four, null);
		list.add(view1);
		list.add(view2);
		list.add(view3);
		list.add(view4);

		// The pager is found in the inflated root before setContentView; adapter and listener are
		// attached after it.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.guidance_activity, null);
		viewPager = (ViewPager) view.findViewById(R.id.guidance_pager);
		setContentView(view);

		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyListener());
	}

	class MyListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Reaching the last page, index 3 of the 4 pages, opens the next screen and finishes
			// at once, so the last page is never held on screen; later scroll calls open nothing.
			if (arg0 == list.size() - 1 && !isFinishing()) {
				if (mIntent != null) {
					startActivity(mIntent);
				}
				finish();
			}
		}

		public void onPageSelected(int arg0) {
		}
	}

	class MyAdapter extends PagerAdapter {

		public int getCount() {
			return list.size();
		}

		/**
		 * Each page key is the page view itself, so matching is by identity.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * No pager state is kept: saveState returns null and restoreState ignores its input.
		 */
		public void restoreState(Parcelable state, ClassLoader pos) {
		}

		public Parcelable saveState() {
			return null;
		}

		/**
		 * Views are added to the container when a page is created and removed when it is
		 * destroyed. They stay in list, so the same view is re-added if the page comes back.
		 */
		public void destroyItem(ViewGroup view, int position, Object obj) {
			view.removeView(list.get(position));
		}

		public Object instantiateItem(ViewGroup view, int position) {
			view.addView(list.get(position));
			return list.get(position);
		}
	}

	/**
	 * Back presses are swallowed, so the guide can be left only by reaching its last page or
	 * through the out-of-memory path.
	 */
	@Override
	public void onBackPressed() {
	}
}
