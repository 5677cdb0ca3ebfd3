/*
 * A two-pane filter panel: a left list of selection categories fetched from the server, and three
 * OptionListViews matched to the first three categories by position. getPlaceSelectionTag requests
 * the categories for a city and fills the left adapter and the option lists. Clicking a left row
 * shows the matching option list and records that category's selectiondbname in
 * mCurrentSelectionName. Option picks arrive through callback and are stored in mCurrentValue
 * under that name, so a later pick in the same category replaces the earlier one. The submit
 * button passes the whole map to the outer callback.
 */
package top.talvenia.tourist.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.talvenia.tourist.R;
import top.talvenia.tourist.filter.data.FilterParam;
import top.talvenia.tourist.filter.data.FilterResponseData;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.XView;

@Inflater(R.layout.filter_view_layout)
public class FilterView extends LinearLayout implements View.OnClickListener, SelectCallBack<FilterResponseData.Value> {

    @Find(R.id.submit_button)
    private Button mSubmitButton;

    @Find(R.id.filter_left_view)
    private ListView mLeftList;

    @Find(R.id.option_list_one)
    private OptionListView mOptionListOne;

    @Find(R.id.option_list_two)
    private OptionListView mOptionListTwo;

    @Find(R.id.option_list_three)
    private OptionListView mOptionListThree;

    private LeftAdapter mLeftAdapter;
    private List<FilterResponseData.FilterData> mCurrentFilterData;

    /**
     * Maps each category db name to its chosen option value. The map itself is what the submit
     * callback receives.
     */
    private Map<String, String> mCurrentValue = new HashMap<>();

    public FilterView(Context context) {
        super(context);
        initView();
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Must run first, because the following lines dereference the @Find fields.
        XView.inflaterView(this, FilterView.class);
        mSubmitButton.setOnClickListener(this);
        initListView();
        mOptionListOne.setVisibility(VISIBLE);
        // The initial fetch uses the current map city.
        getPlaceSelectionTag(null);
    }

    /**
     * Only redraws data already loaded. Unlike refresh, it sends no request.
     */
    public void refreshListView() {
        mLeftAdapter.notifyDataSetChanged();
        mOptionListOne.refreshListView();
        mOptionListTwo.refreshListView();
        mOptionListThree.refreshListView();
    }

    public void refresh(String city) {
        getPlaceSelectionTag(city);
    }


    /**
     * A null city falls back to the current map city, and the same value is sent as both city and
     * province. On failure the panel keeps its previous content.
     */
    private void getPlaceSelectionTag(String city) {
        FilterParam param = new FilterParam();
        if (city == null) {
            param.setCity(CommonVar.getInstance().getCurrentMapCity());
            param.setProvince(CommonVar.getInstance().getCurrentMapCity());
        } else {
            param.setCity(city);
            param.setProvince(city);
        }

        param.setPhone(CommonVar.getInstance().getUserId());

        HttpRequest.getInstance().executorAsyncRequest(getContext(), Api.GET_PLACE_SELECTION.url, param,
                new HttpCallBackIntercept<FilterResponseData>(getContext(), FilterResponseData.class) {
                    @Override
                    public void onSuccess(FilterResponseData obj) {
                        if (obj != null && obj.getData() != null) {
                            mCurrentFilterData = obj.getData().getSelections();
                            // Categories 0, 1 and 2 feed option lists one, two and three. Later
                            // categories appear only in the left list. A null entry skips its
                            // option list but is still passed to the left adapter.
                            for (int i = 0; i < mCurrentFilterData.size(); i++) {
                                FilterResponseData.FilterData data = mCurrentFilterData.get(i);
                                if (data != null) {
                                    List<FilterResponseData.Value> temp = data.getOptions();
                                    if (i == 0) {
                                        // Makes the first category current, so picks made before
                                        // any left click are stored under its name.
                                        mCurrentSelectionName = data.getSelectiondbname();
                                        hideList();
                                        showList(0);
                                        mOptionListOne.setData(temp);
                                    }
                                    if (i == 1) {
                                        mOptionListTwo.setData(temp);
                                    }
                                    if (i == 2) {
                                        mOptionListThree.setData(temp);
                                    }
                                }
                            }
                            // getView highlights row 0, which matches the category just made
                            // current.
                            mLeftAdapter.setData(mCurrentFilterData);
                        }
                    }

                    @Override
                    public void onFail(Object obj) {

                    }
                });
    }

    private void initListView() {
        mOptionListOne.setCallBack(this);
        mOptionListTwo.setCallBack(this);
        mOptionListThree.setCallBack(this);

        mLeftAdapter = new LeftAdapter(getContext());
        mLeftList.setAdapter(mLeftAdapter);

        mLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // All three option lists are hidden first, then the one at the clicked position is
                // shown. A position above 2 leaves all three hidden.
                hideList();
                showList(i);
                // Only on-screen child rows are reset to the unselected colour before the clicked
                // row is highlighted.
                int count = adapterView.getChildCount();
                for (int m = 0; m < count; m++) {
                    View v = adapterView.getChildAt(m);
                    v.setBackgroundColor(getResources().getColor(R.color.color_one));
                }
                mCurrentSelectionName = ((FilterResponseData.FilterData) mLeftAdapter.getItem(i)).getSelectiondbname();
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }
        });
    }

    private void hideList() {
        mOptionListOne.setVisibility(GONE);
        mOptionListTwo.setVisibility(GONE);
        mOptionListThree.setVisibility(GONE);
    }

    private void showList(int index) {
        switch (index) {
            case 0:
                mOptionListOne.setVisibility(VISIBLE);
                break;
            case 1:
                mOptionListTwo.setVisibility(VISIBLE);
                break;
            case 2:
                mOptionListThree.setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Sends the accumulated map, which is empty if nothing was picked.
        if (mSelectCallback != null) mSelectCallback.callback(mCurrentValue);
    }

    private String mCurrentSelectionName;

    @Override
    public void callback(FilterResponseData.Value data) {
        // Stores the value under the category that was current when the pick happened. Before any
        // category has loaded, the key is null, which HashMap accepts.
        mCurrentValue.put(mCurrentSelectionName, data.getValue());
    }

    /**
     * Inflates a new row on every getView call, ignoring convertView, and colours row 0 white as
     * the initial selection.
     */
    private class LeftAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private List<FilterResponseData.FilterData> mData = new ArrayList<>();

        public LeftAdapter(Context context) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The argument must be non-null. Its entries are copied into the adapter's own list.
         */
        public void setData(List<FilterResponseData.FilterData> data) {
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = mLayoutInflater.inflate(R.layout.filter_list_item, parent, false);
            v.setBackgroundColor(getResources().getColor(R.color.color_one));
            TextView tv = (TextView) v.findViewById(R.id.item_text);
            View line = v.findViewById(R.id.item_line);
            line.setVisibility(View.GONE);
            tv.setTextColor(getResources().getColor(R.color.color_three));
            tv.setText(mData.get(position).getSelectionname());
            if (position == 0) {
                v.setBackgroundColor(getResources().getColor(R.color.white));
            }
            return v;
        }
    }

    /**
     * Receives the submit map. It is a raw type, so the map is passed unchecked.
     */
    protected SelectCallBack mSelectCallback;

    public void setCallBack(SelectCallBack callBack) {
        mSelectCallback = callBack;
    }
}
