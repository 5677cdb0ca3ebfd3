/*
 * Lets the user pick a place from a list and returns the choice to the caller. The list comes from
 * the CommonVar cache when it is non-empty; otherwise it is fetched from GET_LOCATION_LIST and
 * cached on success. Places become row maps keyed "place". The name passed in at launch decides
 * which row shows as checked. A tap returns the matching LocationResponse.Data under PLACE_INFO
 * with RESULT_OK and finishes. Load errors show a retry that repeats the request.
 */
package top.talvenia.tourist.circlepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.talvenia.tourist.R;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.CirclePageParams.LocationParam;
import top.talvenia.tourist.model.api.response.CirclePageResponse.LocationResponse;
import top.talvenia.tourist.widgets.AppTitleBar;
import top.talvenia.tourist.widgets.ErrorView;
import top.talvenia.tourist.widgets.LoadingAndEmptyView;

public class PlaceSelectActivity extends Activity implements ErrorView.RetryClickListener {
    private ListView mListView;
    /**
     * Result extra key for the chosen place.
     */
    public static String PLACE_INFO = "placeInfo";
    /**
     * Launch extra key for the currently selected place name.
     */
    public static String PLACE_NAME = "placeName";
    /**
     * A row's position indexes this directly, so it must stay in the same order as the maps given
     * to the adapter.
     */
    private List<LocationResponse.Data> mPlaceList;
    private LoadingAndEmptyView mLoading;
    private String mCurrentSelectPlaceName;

    /**
     * city is compared with each place name to mark the checked row; null marks none.
     */
    public static Intent createIntent(Context context, String city) {
        Intent intent = new Intent(context, PlaceSelectActivity.class);
        intent.putExtra(PLACE_NAME, city);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_select_layout);
        initBar();
        mListView = (ListView) findViewById(R.id.place_select_list);
        mLoading = (LoadingAndEmptyView) findViewById(R.id.loading_empty_view);
        // Set before initData so a retry is possible if the first request fails.
        mLoading.setReteryListener(this);
        initData();
    }

    private void initBar() {
        AppTitleBar titleBar = (AppTitleBar) findViewById(R.id.title_bar);
        titleBar.setBarClickListener(new AppTitleBar.TitleBarClick() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    private void initData() {
        mCurrentSelectPlaceName = getIntent().getStringExtra(PLACE_NAME);
        List<LocationResponse.Data> list = CommonVar.getInstance().getCityList();
        // getCityList must return non-null; an empty cache sends the request.
        if (list.size() == 0) {
            mLoading.showLoading();
            getCityListFromNet();
        } else {
            mLoading.setVisibility(View.GONE);
            mPlaceList = list;
            initList(getMaps());
        }
    }

    private void getCityListFromNet() {
        LocationParam param = new LocationParam();
        param.setPhone(CommonVar.getInstance().getUserId());
        HttpRequest.getInstance().executorAsyncRequest(this, Api.GET_LOCATION_LIST.url,
                param, new HttpCallBackIntercept<LocationResponse>(this, LocationResponse.class) {
                    @Override
                    public void onSuccess(LocationResponse obj) {
                        // Any missing level shows the empty state. A non-null but empty placelist
                        // is cached as empty, so the next open fetches again.
                        if (obj == null || obj.getData() == null || obj.getData().getPlacelist() == null) {
                            mLoading.showEmpty();
                        } else {
                            CommonVar.getInstance().setCityList(obj.getData().getPlacelist());
                            // getData sets mPlaceList before building the maps, which keeps
                            // positions and the result in step.
                            initList(getData(obj));
                            mLoading.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        mLoading.showError();
                    }
                });
    }

    private void initList(List<Map<String, Object>> maps) {
        CityListAdapter adapter = new CityListAdapter(this, maps, R.layout.place_select_list_item,
                new String[]{"place"}, new int[]{R.id.place_name});
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row views now on screen are reset. Off-screen rows are redrawn by
                // getView from mCurrentSelectPlaceName.
                int count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    ImageView imageView = (ImageView) parent.getChildAt(i).findViewById(R.id.selected);
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_button_unchecked));
                }
                ImageView imageView = (ImageView) view.findViewById(R.id.selected);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_button_checked));
                Intent intent = new Intent();
                // LocationResponse.Data must implement Serializable, or this cast throws
                // ClassCastException.
                intent.putExtra(PLACE_INFO, (Serializable) mPlaceList.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private List<Map<String, Object>> getData(LocationResponse details) {
        mPlaceList = details.getData().getPlacelist();
        return getMaps();
    }

    /**
     * One map per place under "place", the key that initList binds to R.id.place_name.
     */
    private List<Map<String, Object>> getMaps() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (LocationResponse.Data detail : mPlaceList) {
            Map<String, Object> map = new HashMap<>();
            map.put("place", detail.getPlacename());
            list.add(map);
        }
        return list;
    }

    @Override
    public void onRetryClick() {
        mLoading.showLoading();
        getCityListFromNet();
    }

    /**
     * Copies the place names in adapter order so getView can compare by position.
     */
    private class CityListAdapter extends SimpleAdapter {
        List<String> list = new ArrayList<>();

        public CityListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            for (Map<String, ?> map : data) {
                list.add((String) map.get("place"));
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            // Both branches set the icon because convertView is reused; without the else, a
            // recycled row could keep a checked icon.
            if (mCurrentSelectPlaceName != null && mCurrentSelectPlaceName.equals(list.get(position))) {
                ImageView imageView = (ImageView) v.findViewById(R.id.selected);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_button_checked));
            } else {
                ImageView imageView = (ImageView) v.findViewById(R.id.selected);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_button_unchecked));
            }
            return v;
        }
    }
}
