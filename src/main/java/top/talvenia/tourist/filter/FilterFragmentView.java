/*
 * Shows a list of guides filtered by place and by conditions chosen in a ConditionSelectView.
 * Queries are built in getGuideList or setCurrentLocationInfo as a RequestGuideParam holding the
 * user id, coordinates and a "placeid" selection. getSelectionGuideList then posts that parameter
 * asynchronously and fills the adapter and loading view from the reply. The first request is
 * already sent during construction, using the current map city as the place. After
 * setCurrentLocationInfo stores a location, later condition callbacks use that location's place id
 * instead of the city id.
 */
package top.talvenia.tourist.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.filter.data.RequestGuideParam;
import top.talvenia.tourist.filter.data.RequestGuideResponse;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.response.CirclePageResponse.LocationResponse;
import top.talvenia.tourist.model.api.response.SlideBarConfigResponse;
import top.talvenia.tourist.pulltorefresh.PullToRefreshBase;
import top.talvenia.tourist.pulltorefresh.PullToRefreshListView;
import top.talvenia.tourist.widgets.LoadingAndEmptyView;

public class FilterFragmentView extends RelativeLayout implements SelectCallBack<RequestGuideParam> {
    private ConditionSelectView mConditionSelectView;
    private PullToRefreshListView mListView;
    private ResultGuideListAdapter mAdapter;
    private LoadingAndEmptyView mLoadingView;
    /**
     * Filled in place by setTagInfo, which then hands it to mConditionSelectView again.
     */
    private List<TagInfo> mTagInfo = new ArrayList<>();

    public FilterFragmentView(Context context) {
        super(context);
        initView();
    }

    public FilterFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FilterFragmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates into this view, registers this as the condition callback, disables pull-to-refresh
     * and sends the initial request. mTagInfo is still empty at this point.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.filter_fragment_view_layout, this);
        mConditionSelectView = (ConditionSelectView) v.findViewById(R.id.condition_select_view);
        mConditionSelectView.setCallBack(this);
        mConditionSelectView.setData(mTagInfo);
        mLoadingView = (LoadingAndEmptyView) v.findViewById(R.id.loading_empty_view);
        mListView = (PullToRefreshListView) v.findViewById(R.id.result_list);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new ResultGuideListAdapter(getContext());
        mListView.setAdapter(mAdapter);
        // Passing null makes getGuideList build a fresh parameter with the current map city id as
        // the place.
        getGuideList(null);
    }

    /**
     * Copies only id and name from each config tag. Null or empty input leaves exactly two default
     * tags, with ids 1 and 2.
     */
    public void setTagInfo(List<SlideBarConfigResponse.TagInfo> list) {
        mTagInfo.clear();
        if (list != null) {
            for (SlideBarConfigResponse.TagInfo tagInfo : list) {
                TagInfo tagInfo1 = new TagInfo();
                tagInfo1.setTagid(tagInfo.getTagid());
                tagInfo1.setTagname(tagInfo.getTagname());
                mTagInfo.add(tagInfo1);
            }
        }
        // Fall back to the default guide types when none are configured
        if (mTagInfo.size() == 0) {
            TagInfo temp = new TagInfo();
            temp.setTagid(1);
            temp.setTagname("全民叮叮");
            TagInfo temp2 = new TagInfo();
            temp2.setTagid(2);
            temp2.setTagname("专业导游");

            mTagInfo.add(temp);
            mTagInfo.add(temp2);
        }

        // Pushes the list to the selector after every change, including the fallback.
        if (mConditionSelectView != null) mConditionSelectView.setData(mTagInfo);
    }

    public void setRefreshFilterView(String city) {
        if (mConditionSelectView != null) mConditionSelectView.setRefreshFilterView(city);
    }

    public void refreshAllListView() {
        mConditionSelectView.refreshAllListView();
    }

    @Override
    public void callback(RequestGuideParam data) {
        getGuideList(data);
    }

    /**
     * Set by setCurrentLocationInfo. When non-null, its place id takes priority over the map city
     * id in getGuideList.
     */
    private LocationResponse.Data mCurrentLocationData;

    /**
     * A non-null location triggers an immediate request whose only selection is that place id,
     * without any conditions chosen earlier. Null just clears the stored location, so later
     * requests fall back to the map city id.
     */
    public void setCurrentLocationInfo(LocationResponse.Data data) {
        mCurrentLocationData = data;
        if (mCurrentLocationData != null) {
            RequestGuideParam param = new RequestGuideParam();
            param.setPhone(CommonVar.getInstance().getUserId());
            param.setLongtitude(String.valueOf(CommonVar.getInstance().getLon()));
            param.setLatitude(String.valueOf(CommonVar.getInstance().getLat()));

            List<RequestGuideParam.Value> valueList = new ArrayList<>();
            RequestGuideParam.Value value = new RequestGuideParam.Value();
            value.setSelectionname("placeid");
            value.setValue(mCurrentLocationData.getPlaceid());

            valueList.add(value);
            param.setSelections(valueList);
            getSelectionGuideList(param);
        }
    }

    /**
     * The caller's selections list must be non-null and modifiable, because it is changed in
     * place. For example, [placeid=A, sex=1] becomes [sex=1, placeid=B], where B is the stored
     * place id or else the map city id.
     */
    public void getGuideList(RequestGuideParam tempParam) {
        RequestGuideParam param = null;
        if (tempParam != null) {
            param = tempParam;
            // Replace any existing place selection with the current place
            List<RequestGuideParam.Value> list = param.getSelections();
            for (int i = 0; i < list.size(); i++) {
                // The check uses contains, so any name containing placeid matches, and the break
                // removes only the first match.
                if (list.get(i).getSelectionname().contains("placeid")) {
                    list.remove(i);
                    break;
                }
            }
            RequestGuideParam.Value value = new RequestGuideParam.Value();
            value.setSelectionname("placeid");
            if (mCurrentLocationData != null) {
                value.setValue(mCurrentLocationData.getPlaceid());
            } else {
                value.setValue(CommonVar.getInstance().getCurrentMapCityId());
            }
            param.getSelections().add(value);
        } else {
            param = new RequestGuideParam();
            param.setPhone(CommonVar.getInstance().getUserId());
            param.setLongtitude(String.valueOf(CommonVar.getInstance().getLon()));
            param.setLatitude(String.valueOf(CommonVar.getInstance().getLat()));

            List<RequestGuideParam.Value> valueList = new ArrayList<>();
            RequestGuideParam.Value value = new RequestGuideParam.Value();
            value.setSelectionname("placeid");
            value.setValue(CommonVar.getInstance().getCurrentMapCityId());

            valueList.add(value);
            param.setSelections(valueList);
        }

        getSelectionGuideList(param);
    }

    /**
     * A non-empty guide list replaces the adapter data, scrolls to the top and hides the loading
     * view. Null or empty data clears the list and shows the empty state. A failure clears it and
     * shows the error state.
     */
    private void getSelectionGuideList(RequestGuideParam param) {
        mLoadingView.showLoading();
        HttpRequest.getInstance().executorAsyncRequest(getContext(), Api.GET_SELECTION_GUIDELIST.url, param,
                new HttpCallBackIntercept<RequestGuideResponse>(getContext(), RequestGuideResponse.class) {
                    @Override
                    public void onSuccess(RequestGuideResponse obj) {
                        if (obj != null && obj.getData() != null &&
                                obj.getData().getGuidelist() != null &&
                                obj.getData().getGuidelist().size() > 0) {
                            mAdapter.setData(obj.getData().getGuidelist());
                            ((ListView) mListView.getRefreshableView()).setSelection(0);
                            mLoadingView.setVisibility(View.GONE);
                        } else {
                            mAdapter.setData(new ArrayList<RequestGuideResponse.GuideListData>());
                            mLoadingView.showEmpty();
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        mAdapter.setData(new ArrayList<RequestGuideResponse.GuideListData>());
                        mLoadingView.showError();
                    }
                });
    }

    /**
     * An id/name pair consumed by the selector views. GuideTypeListView reports the tagid of the
     * clicked row.
     */
    public static class TagInfo {
        private Integer tagid;
        private String tagname;

        public Integer getTagid() {
            return tagid;
        }

        public void setTagid(Integer tagid) {
            this.tagid = tagid;
        }

        public String getTagname() {
            return tagname;
        }

        public void setTagname(String tagname) {
            this.tagname = tagname;
        }
    }
}
