/*
 * Lets the user choose the place for local services and returns the choice to the caller. It loads
 * places for the user's current city and province, showing loading, empty or error states, and
 * retry sends the same request again. Each place name goes into a map under "place" for a
 * SimpleAdapter, and the row whose name equals the one passed to createIntent shows a checked
 * radio icon. Tapping a row returns the Place at that position under PLACE_INFO with RESULT_OK and
 * finishes. The map list and mPlaceList share indexes because getMaps builds one from the other in
 * order.
 */
package top.talvenia.tourist.found;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.talvenia.tourist.R;
import top.talvenia.tourist.filter.data.FilterParam;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.widgets.AppTitleBar;
import top.talvenia.tourist.widgets.ErrorView;
import top.talvenia.tourist.widgets.LoadingAndEmptyView;

public class LocalServicePlaceSelectActivity extends Activity implements ErrorView.RetryClickListener {

    /**
     * Must match the request code FoundFragment checks in onActivityResult.
     */
    public static final int SERVICE_PLACE_REQUEST_CODE = 262;
    public static String PLACE_INFO = "placeInfo";

    public static String PLACE_NAME = "placeName";
    private ListView mListView;
    private LoadingAndEmptyView mLoading;

    /**
     * Name to pre-check, read from the PLACE_NAME extra; when it is null, no row starts checked.
     */
    private String mCurrentSelectPlaceName;

    /**
     * Set by getData before the adapter exists; list positions index directly into it.
     */
    private List<LocalServicePlaceResponse.Place> mPlaceList;

    public static Intent createIntent(Context context, String placeName) {
        Intent intent = new Intent(context, LocalServicePlaceSelectActivity.class);
        intent.putExtra(PLACE_NAME, placeName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_select_layout);
        initBar();
        mListView = (ListView) findViewById(R.id.place_select_list);
        mLoading = (LoadingAndEmptyView) findViewById(R.id.loading_empty_view);
        mLoading.setReteryListener(this);
        initData();
    }

    private void initBar() {
        ((AppTitleBar) findViewById(R.id.title_bar)).setBarClickListener(new AppTitleBar.TitleBarClick() {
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
        mLoading.showLoading();
        getCityListFromNet();
    }


    private void getCityListFromNet() {
        FilterParam filterParam = new FilterParam();
        filterParam.setPhone(CommonVar.getInstance().getUserId());
        filterParam.setCity(CommonVar.getInstance().getCurrentCity());
        filterParam.setProvince(CommonVar.getInstance().getCurrentProvince());
        HttpRequest.getInstance().executorAsyncRequest(this, Api.GET_LOCALSERVICE_PLACES.url, filterParam, new HttpCallBackIntercept<LocalServicePlaceResponse>(this, LocalServicePlaceResponse.class) {
            @Override
            public void onSuccess(LocalServicePlaceResponse obj) {
                // A null placelist shows the empty state. An empty but non-null list hides the
                // loading view and leaves a blank list.
                if (obj != null && obj.getData() != null && (obj.getData().getPlacelist() != null)) {
                    initList(getData(obj));
                    mLoading.setVisibility(View.GONE);
                } else {
                    mLoading.showEmpty();
                }
            }

            @Override
            public void onFail(Object obj) {
                mLoading.showError();
            }
        });
    }

    private void initList(List<Map<String, Object>> list) {

        SimpleAdapter adapter = new CityListAdapter(this, list, R.layout.place_select_list_item, new String[]{"place"},
                new int[]{R.id.place_name});
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Resets the icon only on the rows currently attached to the list, then checks the
                // tapped row. The shown icons are briefly updated before finish closes the screen.
                int count = adapterView.getChildCount();
                for (int m = 0; m < count; m++) {
                    ImageView imageView = (ImageView) adapterView.getChildAt(m).findViewById(R.id.selected);
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_button_unchecked));
                }
                ImageView imageView = (ImageView) view.findViewById(R.id.selected);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_button_checked));
                Intent intent = new Intent();
                // Position i picks the Place itself, not just its name, so the caller receives the
                // place id as well.
                intent.putExtra(PLACE_INFO, mPlaceList.get(i));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private List<Map<String, Object>> getData(LocalServicePlaceResponse details) {
        mPlaceList = details.getData().getPlacelist();
        return getMaps();
    }

    /**
     * Builds one single-entry map per place in list order; for example, places A and B become
     * [{place=A}, {place=B}], which SimpleAdapter binds into R.id.place_name.
     */
    private List<Map<String, Object>> getMaps() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (LocalServicePlaceResponse.Place detail : mPlaceList) {
            Map<String, Object> map = new HashMap<>();
            map.put("place", detail.getPlacename());
            list.add(map);
        }
        return list;
    }

    @Override
    public void onRetryClick() {
        // Shows the spinner again and repeats the same request; a success replaces the adapter and
        // its click listener.
        mLoading.showLoading();
        getCityListFromNet();
    }

    /**
     * Copies the place names into a parallel list so getView can compare a row's name without
     * looking inside the map.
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
            // Uses exact equality, unlike FoundFragment's containment match. With "Hangzhou"
            // passed in, only a row named exactly "Hangzhou" is checked. Both branches set the
            // icon because SimpleAdapter recycles rows that may still show a previous state.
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
