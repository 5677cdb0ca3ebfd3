/*
 * Hosts the home screen's map view and filter panel and switches between them from the title bar's
 * tabs. The map view reports back through setTitle, and city picks return through
 * onActivityResult. Both set shouldUpdateFilterView, so the filter panel reloads its data from
 * CommonVar only once per change, the next time its tab opens. Resume, pause and destroy are
 * forwarded to the map view by hand, because it is a plain view inside this fragment's layout.
 */
package top.talvenia.tourist.controller.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import top.talvenia.tourist.R;
import top.talvenia.tourist.filter.FilterFragmentView;
import top.talvenia.tourist.firstpageview.TouristMapFragmentView;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.response.CirclePageResponse.LocationResponse;
import top.talvenia.tourist.widgets.FirstPageTitleBar;

/**
 * 首页fragment
 */
public class FirstParentFragment extends Fragment implements
		FirstPageTitleBar.TabClickListener,
		TouristMapFragmentView.SetTitle {

	private FirstPageTitleBar mTitleBar;
	private TouristMapFragmentView mTouristMapFragment;
	private FilterFragmentView mFilterFragment;
	/**
	 * Starts true so the first visit to the filter tab loads its data; refreshFilter clears it
	 * after each reload.
	 */
	private boolean shouldUpdateFilterView = true;

	public static FirstParentFragment newInstance() {
		FirstParentFragment f = new FirstParentFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.first_parent_layout, container,
				false);
		mTitleBar = (FirstPageTitleBar) v.findViewById(R.id.title_bar);
		mTitleBar.setOnTabClickListener(this);
		mTitleBar.setCity(CommonVar.getInstance().getCurrentCity());

		mFilterFragment = (FilterFragmentView) v.findViewById(R.id.filter_fragment_view);
		mTouristMapFragment = (TouristMapFragmentView) v.findViewById(R.id.map_fragment_view);
		mTouristMapFragment.setTitleListener(this);
		return v;
	}

	@Override
	public void setTitle(boolean flag) {
		// The map's current city is used only when the title bar shows no city yet. A true flag
		// marks the filter data stale, and false leaves the flag as it was.
		if(mTitleBar.getCity().equals(""))
			mTitleBar.setCity(CommonVar.getInstance().getCurrentMapCity());
		if (flag)
			shouldUpdateFilterView = true;
	}
	/** TAB切换 */
	@Override
	public void TabClick(int index) {
		// Only indices 0 and 1 are handled, and any other index leaves both views as they are.
		// INVISIBLE rather than GONE keeps the hidden view's layout in place.
		if (index == 0) {
			mTouristMapFragment.setVisibility(View.VISIBLE);
			mFilterFragment.setVisibility(View.INVISIBLE);
		}
		if (index == 1) {
			mTouristMapFragment.setVisibility(View.INVISIBLE);
			mFilterFragment.setVisibility(View.VISIBLE);
			if (mTitleBar != null) {
				// The filter reload runs one second after the tab switch, posted through the title
				// bar so it runs on the UI thread. Quick repeated taps queue several runs, but the
				// flag lets only the first of them reload.
				mTitleBar.postDelayed(new Runnable() {

					@Override
					public void run() {
						refreshFilter();
					}
				}, 1000);
			}
		}
	}

	/**
	 * 刷新筛选面板数据
	 */
	private void refreshFilter() {
		if (shouldUpdateFilterView) {
			mFilterFragment.setTagInfo(CommonVar.getInstance().getTagInfo());
			mFilterFragment.setRefreshFilterView(null);

			String cmc = CommonVar.getInstance().getCurrentMapCity();
			Map<String, LocationResponse.Data> map = CommonVar.getInstance().getCityMap();
			// The location is looked up by the current map city's name. If that city is not in the
			// map, the panel keeps its previous location info, but the flag is still cleared.
			LocationResponse.Data data = map.get(cmc);
			if (data != null) {
				mFilterFragment.setCurrentLocationInfo(data);
			}
			shouldUpdateFilterView = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either request code with RESULT_OK is handled, and the map view receives the result as
		// well, even when data is null.
		if ((requestCode == FirstPageTitleBar.REQUEST_CODE || requestCode == 355) && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String cityName = data.getStringExtra("city");
				Map<String, LocationResponse.Data> map = CommonVar.getInstance().getCityMap();
				LocationResponse.Data info = map.get(cityName);
				// For a city missing from the map, the map city id stays unchanged while the title
				// still shows the new name.
				if(info!=null)
					CommonVar.getInstance().setCurrentMapCityId(info.getPlaceid());
				mTitleBar.setCity(cityName);
			}
			// The filter is marked stale even when no data came back.
			shouldUpdateFilterView = true;
			mTouristMapFragment.onActivityResult(requestCode,resultCode,data);
		}
	}

	/**
	 * Switches back to the map tab, resets the title bar's tab, and hands the intent to the map
	 * view. It does nothing if the views have not been created yet.
	 */
	public void onBookReceiver(Intent data) {
		if (mFilterFragment != null && mTouristMapFragment != null) {
			Log.i("devtag", "mTouristMapFragment add one");
			mTouristMapFragment.setVisibility(View.VISIBLE);
			mFilterFragment.setVisibility(View.INVISIBLE);
			mTitleBar.resetTab();
			mTouristMapFragment.onBookBroadCastReceiver(data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mTouristMapFragment.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mTouristMapFragment.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mTouristMapFragment.onDestroy();
	}
}
