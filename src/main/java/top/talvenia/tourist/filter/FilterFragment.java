/*
 * Hosts a FilterFragmentView and forwards tag, location, city and refresh calls to it. Tag info is
 * cached in mTagInfo, so a setTagInfo call made before onCreateView still reaches the view once it
 * is inflated. The other forwarding calls do nothing while the view is null.
 */
package top.talvenia.tourist.filter;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.model.api.response.CirclePageResponse.LocationResponse;
import top.talvenia.tourist.model.api.response.SlideBarConfigResponse;

public class FilterFragment extends Fragment {
    private FilterFragmentView mFragmentView;
    private List<SlideBarConfigResponse.TagInfo> mTagInfo;

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.filter_fragment_layout, container, false);
        mFragmentView = (FilterFragmentView) v.findViewById(R.id.filter_fragment_view);
        // Replays tags that arrived before the view existed. If no tags have been set, the null
        // argument makes the view install its two default tags.
        mFragmentView.setTagInfo(mTagInfo);
        return v;
    }

    public void refreshAllListView() {
        if (mFragmentView != null) mFragmentView.refreshAllListView();
    }

    public void setCurrentLocationInfo(LocationResponse.Data data) {
        if (mFragmentView != null) mFragmentView.setCurrentLocationInfo(data);
    }

    public void setTagInfo(List<SlideBarConfigResponse.TagInfo> tagInfo) {
        mTagInfo = tagInfo;
        if (mFragmentView != null) mFragmentView.setTagInfo(tagInfo);
    }

    public void setRefreshFilterView(String city) {
        if (mFragmentView != null) mFragmentView.setRefreshFilterView(city);
    }
}
