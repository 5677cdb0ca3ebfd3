/*
 * Lets the user pick a city from the app's city list, filtering as they type, and returns that
 * city with coordinates found by Geocoder. The list adapter is bound to mCityNames, so filterCity
 * changes that list in place and then notifies the adapter. A pick runs the geocode on a
 * background thread and posts the result back through mHandler. The screen then either returns
 * RESULT_OK with extras or shows a toast. mSearching blocks further picks until the result
 * arrives.
 */
package top.talvenia.tourist.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import top.talvenia.tourist.R;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.response.CirclePageResponse.LocationResponse;
import top.talvenia.tourist.utils.LogU;
import top.talvenia.tourist.utils.ToastUtil;

/**
 * 城市搜索：在已开通的城市里查找，选中后用Geocoder查出城市的经纬度返回
 * 返回的extra：city、latitude、longitude
 */
public class SearchActivity extends Activity {

    private static final String LOG_TAG = SearchActivity.class.getSimpleName();

    /**
     * Used both for the incoming current-city extra and for the city name in the result.
     */
    private static final String KEY_CITY = "city";

    private EditText mSearchText;
    private ArrayAdapter<String> mAdapter;
    private List<String> mCityNames = new ArrayList<>();
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * main looper.
     */
    private Handler mHandler = new Handler();
    /**
     * True while a lookup is pending. It is only touched on the main thread: set in onCityPick and
     * cleared in onGetCityLocation.
     */
    private boolean mSearching = false;

    /**
     * Starts this screen for a result; the caller's onActivityResult gets requestCode back along
     * with the extras set in onGetCityLocation.
     */
    public static void actionStartActivity(Activity activity, int requestCode, String city) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(KEY_CITY, city);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        String city = getIntent().getStringExtra(KEY_CITY);
        TextView currentCity = (TextView) findViewById(R.id.tv_current_city);
        // A missing city extra shows an empty name instead of the text null.
        currentCity.setText(getString(R.string.main_search_current_city, city == null ? "" : city));

        findViewById(R.id.tv_search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter holds mCityNames itself, so filterCity must change this same list instance
        // and never replace it.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mCityNames);
        ListView listView = (ListView) findViewById(R.id.lv_city_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCityPick(mCityNames.get(position));
            }
        });

        mSearchText = (EditText) findViewById(R.id.et_search_city);
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed so leading or trailing spaces do not defeat the match.
                filterCity(s.toString().trim());
            }
        });
        // Fills the list with every named city before any typing.
        filterCity("");
    }

    private void filterCity(String key) {
        mCityNames.clear();
        for (LocationResponse.Data data : CommonVar.getInstance().getCityList()) {
            String name = data.getPlacename();
            // Matches in both directions. The key "Hangzhou City" still finds "Hangzhou" because
            // the key contains the name, and "Hang" finds it as a substring. Empty names are
            // skipped, and an empty key keeps all cities.
            if (!TextUtils.isEmpty(name) && (key.isEmpty() || name.contains(key) || key.contains(name))) {
                mCityNames.add(name);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Geocoder可能要联网，放到子线程里查
     */
    private void onCityPick(final String city) {
        // Taps are ignored while a lookup is pending, so only one result is ever returned.
        if (mSearching) {
            return;
        }
        mSearching = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                try {
                    // Uses the application context and asks for at most one match.
                    List<Address> list = new Geocoder(getApplicationContext(), Locale.CHINA).getFromLocationName(city, 1);
                    // A match without both latitude and longitude counts as not found.
                    if (list != null && !list.isEmpty() && list.get(0).hasLatitude() && list.get(0).hasLongitude()) {
                        address = list.get(0);
                    }
                } catch (Exception e) {
                    LogU.e(LOG_TAG, "geocoder fail: " + e);
                }
                final Address result = address;
                // Posts back to the main thread, where the toast, setResult and finish run.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onGetCityLocation(city, result);
                    }
                });
            }
        }).start();
    }

    private void onGetCityLocation(String city, Address address) {
        mSearching = false;
        // The screen may have been closed while the lookup ran; mSearching is still reset before
        // this check.
        if (isFinishing()) {
            return;
        }
        if (address == null) {
            ToastUtil.showShortToast(this, "无法定位到" + city);
            return;
        }
        Intent data = new Intent();
        data.putExtra(KEY_CITY, city);
        data.putExtra("latitude", address.getLatitude());
        data.putExtra("longitude", address.getLongitude());
        // Latitude and longitude are stored as double extras.
        setResult(RESULT_OK, data);
        finish();
    }
}
