/*
 * Builds the discovery screen, which wires five entry tiles to one click handler and fills a grid
 * with the local services of a place. On view creation it matches the detected city in the shared
 * CommonVar singleton against the cached city list and requests services for each match. The
 * response callback replaces the contents of GridAdapter, which draws each service as a
 * LocalServiceItem. Picking another place in LocalServicePlaceSelectActivity returns a serialized
 * Place through onActivityResult. That result updates the shared local-service city and the place
 * label, then reloads the grid.
 */
package top.talvenia.tourist.found;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.TravelCircleActivity;
import top.talvenia.tourist.controller.activity.WebViewActivity;
import top.talvenia.tourist.filter.FilterActivity;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.response.CirclePageResponse.LocationResponse;

/**
 * 发现页面
 */
public class FoundFragment extends Fragment implements View.OnClickListener {

    private View mCircleView;
    private View mLocalServiceView;
    private TextView mPlace;
    private GridView mServiceGrid;
    private GridAdapter mAdapter;
    /**
     * Place last returned by the selection screen; it stays null until a selection arrives.
     */
    private LocalServicePlaceResponse.Place mCurrentPlaceInfo;
    private static final String GUIDE_SHOW_URL = "http://web.tourguide.example/?type=10";
    private static final String COMMUNITY_URL = "http://buluo.qq.com/p/barindex.html?form=share&bid=269395";

    public FoundFragment() {
    }

    public static FoundFragment newInstance() {
        return new FoundFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.found_layout, container, false);
        mCircleView = v.findViewById(R.id.circle_view);
        mCircleView.setOnClickListener(this);
        mLocalServiceView = v.findViewById(R.id.local_service_view);
        mLocalServiceView.setOnClickListener(this);
        v.findViewById(R.id.filter_view).setOnClickListener(this);
        v.findViewById(R.id.community_view).setOnClickListener(this);
        v.findViewById(R.id.guide_show_view).setOnClickListener(this);
        mPlace = (TextView) v.findViewById(R.id.place);
        mServiceGrid = (GridView) v.findViewById(R.id.local_service_grid);
        mAdapter = new GridAdapter(getActivity());
        mServiceGrid.setAdapter(mAdapter);
        // The shared local-service city is seeded with the detected city so the selection screen,
        // opened from onClick, can pre-check it.
        List<LocationResponse.Data> list = CommonVar.getInstance().getCityList();
        String currentCity = CommonVar.getInstance().getCurrentCity();
        CommonVar.getInstance().setCurrentLocalServiceCity(currentCity);
        for (int i = 0; i < list.size(); i++) {
            // Matching uses substring containment, so a current city of "Hangzhou City" matches a
            // place named "Hangzhou". Entries with a null name are skipped, and the loop does not
            // stop at the first match, so every matching entry sends its own request.
            if (currentCity != null && list.get(i)!=null && list.get(i).getPlacename() != null
                    && currentCity.contains(list.get(i).getPlacename())) {
                // The place id arrives as a string, and a non-numeric value throws
                // NumberFormatException; catching it keeps one bad entry from breaking view
                // creation.
                try {
                    initData(Integer.valueOf(list.get(i).getPlaceid()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return v;
    }


    /**
     * Sends the place id, with the user id as phone, to the local-services endpoint
     * asynchronously; results reach the grid only through mAdapter.setData on the callback.
     */
    private void initData(int placeId) {
        ServiceParam param = new ServiceParam();
        param.setPlaceid(placeId);
        param.setPhone(CommonVar.getInstance().getUserId());
        HttpRequest.getInstance().executorAsyncRequest(getActivity(), Api.GET_PLACE_LOCALSERVICES.url, param,
                new HttpCallBackIntercept<ServiceResponse>(getActivity(), ServiceResponse.class) {
                    @Override
                    public void onSuccess(ServiceResponse obj) {
                        if (obj != null && obj.getData() != null) {
                            List<ServiceResponse.Services> list = obj.getData().getServices();
                            // A null or empty service list leaves the grid's previous contents in
                            // place rather than clearing it.
                            if (list != null && list.size() > 0) {
                                mAdapter.setData(obj.getData().getServices());
                            }

                        } else {
                            // A null response or null data is routed to the same failure handling
                            // as a transport error.
                            onFail(obj);
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        onFailLog(FoundFragment.this.getActivity(), obj);
                        Log.i("lvbin","");
                    }
                });
    }

    /**
     * 处理手动选择本地服务城市的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Backing out of the selection screen finishes without a result intent, so data is null
        // and nothing changes. Only a row tap supplies PLACE_INFO.
        if (requestCode == LocalServicePlaceSelectActivity.SERVICE_PLACE_REQUEST_CODE && data != null) {
            mCurrentPlaceInfo = (LocalServicePlaceResponse.Place) data.getSerializableExtra(LocalServicePlaceSelectActivity.PLACE_INFO);
            if (mCurrentPlaceInfo != null) {
                CommonVar.getInstance().setCurrentLocalServiceCity(mCurrentPlaceInfo.getPlacename());
                mPlace.setText(mCurrentPlaceInfo.getPlacename());
                initData(mCurrentPlaceInfo.getPlaceid());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.circle_view:
                getActivity().startActivity(TravelCircleActivity.createIntent(getActivity()));
                break;
            case R.id.local_service_view:
                // Passes the current local-service city so the selection list can show it as
                // checked.
                getActivity().startActivityForResult(LocalServicePlaceSelectActivity
                        .createIntent(getActivity(), CommonVar.getInstance().getCurrentLocalServiceCity()), LocalServicePlaceSelectActivity.SERVICE_PLACE_REQUEST_CODE);
                break;
            case R.id.filter_view:
                getActivity().startActivity(FilterActivity.createIntent(getActivity()));
                break;
            case R.id.community_view:
                WebViewActivity.activityStart(getActivity(),COMMUNITY_URL,"叮叮社区");
                break;
            case R.id.guide_show_view:
                WebViewActivity.activityStart(getActivity(),GUIDE_SHOW_URL,"旅游明星跟踪");
                break;
        }
    }

    /**
     * Holds its own list of services, so rows always reflect the last non-empty response.
     */
    private class GridAdapter extends BaseAdapter {

        private Context mContext;

        private List<ServiceResponse.Services> mData = new ArrayList<>();

        public GridAdapter(Context context) {
            mContext = context;
        }

        /**
         * Clears and then copies into the adapter's own list, so the caller's list is not kept.
         * Callers must pass a non-null list because addAll dereferences it.
         */
        public void setData(List<ServiceResponse.Services> data) {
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
            // The position serves as the id, so ids are stable only until the next setData.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Only this adapter creates the grid's cells, so a recycled view is always a
            // LocalServiceItem and the cast below holds.
            if (view == null) {
                view = new LocalServiceItem(mContext);
            }
            ((LocalServiceItem) view).setData(mData.get(i));
            return view;
        }
    }


}
