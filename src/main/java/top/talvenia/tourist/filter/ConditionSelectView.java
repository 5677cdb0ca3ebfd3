/*
 * Drives a filter bar with four drop-down panels (type, sort, sex and a multi-field filter) laid
 * over a tappable background. A menu tap toggles its panel and closes the others first, and a
 * background tap closes whichever panel is open. Each panel reports a choice through callback,
 * which folds it into the shared RequestGuideParam mParam, closes the panel and forwards mParam to
 * the outer SelectCallBack. A choice that is not a Map is identified by which panel is still
 * visible, so it must arrive before that panel is hidden.
 */
package top.talvenia.tourist.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import top.talvenia.tourist.R;
import top.talvenia.tourist.filter.data.RequestGuideParam;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.XView;

@Inflater(R.layout.condition_select_layout)
public class ConditionSelectView extends RelativeLayout implements SelectMenuBar.MenuItemClick, SelectCallBack,
        View.OnClickListener {

    @Find(R.id.select_menu)
    private SelectMenuBar mMenuBar;

    @Find(R.id.type_list)
    private GuideTypeListView mTypeList;

    @Find(R.id.sort_list)
    private SortListView mSortList;

    @Find(R.id.sex_list)
    private GuideSexListView mSexList;

    @Find(R.id.filter_list)
    private FilterView mFilterList;

    @Find(R.id.filter_bg)
    private ImageView mBackGround;

    private SelectCallBack mSelectCallback;

    /**
     * Collects selections across calls; refreshAllListView replaces it with a fresh one.
     */
    private RequestGuideParam mParam = new RequestGuideParam();

    @Override
    public void onClick(View view) {
        onBgClick(view);
    }

    /**
     * Checks the panels in a fixed order and closes only the first visible one; the menu bar is
     * reset in every case.
     */
    private void onBgClick(View v) {
        mMenuBar.reset();
        if (mSexList.getVisibility() == View.VISIBLE) {
            hideSexAni();
        } else if (mSortList.getVisibility() == View.VISIBLE) {
            hideSortAni();
        } else if (mTypeList.getVisibility() == View.VISIBLE) {
            hideTypeAni();
        } else if (mFilterList.getVisibility() == View.VISIBLE) {
            hideFilterAni();
        }
    }


    public ConditionSelectView(Context context) {
        super(context);
        initView();
    }

    public ConditionSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ConditionSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Registers this view as listener for the menu bar, all four panels and the background, so
     * every interaction comes back here.
     */
    private void initView() {
        XView.inflaterView(this, ConditionSelectView.class);
        mMenuBar.setMenuItemClickListener(this);
        mFilterList.setCallBack(this);
        mSexList.setCallBack(this);
        mTypeList.setCallBack(this);
        mSortList.setCallBack(this);
        mBackGround.setOnClickListener(this);
    }


    @Override
    public void typeClick() {
        // A panel counts as closed only when GONE. During a hide animation it is still VISIBLE, so
        // a tap at that moment starts another hide rather than a show.
        if (mTypeList.getVisibility() == GONE) {
            hideList();
            FilterAnimation.showAnimation(getContext(), mTypeList, mBackGround);
        } else {
            hideTypeAni();
        }
    }

    /**
     * The other three panels are cut off at once, while this panel slides away and turns GONE only
     * when its animation ends; the other hide methods follow the same pattern.
     */
    private void hideTypeAni() {
        mSexList.setVisibility(GONE);
        mSortList.setVisibility(GONE);
        mFilterList.setVisibility(GONE);
        FilterAnimation.hideAnimation(mTypeList, mBackGround);
    }

    @Override
    public void sortClick() {
        if (mSortList.getVisibility() == GONE) {
            hideList();
            FilterAnimation.showAnimation(getContext(), mSortList, mBackGround);
        } else {
            hideSortAni();
        }

    }

    private void hideSortAni() {
        mSexList.setVisibility(GONE);
        mFilterList.setVisibility(GONE);
        mTypeList.setVisibility(GONE);
        FilterAnimation.hideAnimation(mSortList, mBackGround);
    }

    @Override
    public void sexClick() {
        if (mSexList.getVisibility() == GONE) {
            hideList();
            FilterAnimation.showAnimation(getContext(), mSexList, mBackGround);
        } else {
            hideSexAni();
        }

    }

    private void hideSexAni() {
        mSortList.setVisibility(GONE);
        mFilterList.setVisibility(GONE);
        mTypeList.setVisibility(GONE);
        FilterAnimation.hideAnimation(mSexList, mBackGround);
    }

    @Override
    public void filterClick() {
        if (mFilterList.getVisibility() == GONE) {
            hideList();
            FilterAnimation.showAnimation(getContext(), mFilterList, mBackGround);
        } else {
            hideFilterAni();
        }
    }

    private void hideFilterAni() {
        mSexList.setVisibility(GONE);
        mSortList.setVisibility(GONE);
        mTypeList.setVisibility(GONE);
        FilterAnimation.hideAnimation(mFilterList, mBackGround);
    }

    private void hideList() {
        mSexList.setVisibility(GONE);
        mSortList.setVisibility(GONE);
        mFilterList.setVisibility(GONE);
        mTypeList.setVisibility(GONE);
    }

    @Override
    public void callback(Object data) {
        mMenuBar.reset();
        mParam.setPhone(CommonVar.getInstance().getUserId());
        mParam.setLatitude(String.valueOf(CommonVar.getInstance().getLat()));
        mParam.setLongtitude(String.valueOf(CommonVar.getInstance().getLon()));
        if (mSelectCallback != null) {
            // Makes sure the list exists, so the later getSelections().add calls cannot hit null.
            if (mParam.getSelections() == null) {
                mParam.setSelections(new ArrayList<RequestGuideParam.Value>());
            }
            // A Map comes from the multi-field filter panel; each entry becomes one selection,
            // with its key as the name and its value as text.
            if (data instanceof Map) {
                List<RequestGuideParam.Value> list = new ArrayList<>();
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) data).entrySet()) {
                    RequestGuideParam.Value v = new RequestGuideParam.Value();
                    v.setSelectionname(entry.getKey().toString());
                    v.setValue(entry.getValue().toString());
                    list.add(v);
                }
                // keep only the sex and type selections, the filter entries are replaced
                List<RequestGuideParam.Value> tt = mParam.getSelections();
                // Example: selections [sex, price, type] and a map {price: 3} lose the old price,
                // keep sex and type, then gain price=3. The i-- keeps the index on the element
                // that moved into the removed slot.
                for (int i = 0; i < tt.size(); i++) {
                    String type = tt.get(i).getSelectionname();
                    // Any name that merely contains sex or type survives, not only exact matches.
                    if (!type.contains("sex") && !type.contains("type")) {
                        tt.remove(i);
                        i--;
                    }
                }
                tt.addAll(list);
                mParam.setSelections(tt);
                hideFilterAni();
            } else {
                // Other data is matched to the open panel: sex and type each replace their earlier
                // entry, while sort goes to sortby instead of the selections.
                if (mSexList.getVisibility() == View.VISIBLE) {
                    RequestGuideParam.Value v = new RequestGuideParam.Value();
                    v.setSelectionname("sex");
                    v.setValue(data.toString());
                    List<RequestGuideParam.Value> temp = mParam.getSelections();
                    if (temp != null) {
                        for (int i = 0; i < temp.size(); i++) {
                            String type = temp.get(i).getSelectionname();
                            // Only the first name containing sex is removed before the new entry
                            // is added, so there is one sex entry afterward if there was at most
                            // one before.
                            if (type.contains("sex")) {
                                temp.remove(i);
                                break;
                            }

                        }
                    }
                    mParam.getSelections().add(v);
                    hideSexAni();
                } else if (mTypeList.getVisibility() == View.VISIBLE) {
                    RequestGuideParam.Value v = new RequestGuideParam.Value();
                    v.setSelectionname("type");
                    v.setValue(data.toString());
                    List<RequestGuideParam.Value> temp = mParam.getSelections();
                    if (temp != null) {
                        for (int i = 0; i < temp.size(); i++) {
                            String type = temp.get(i).getSelectionname();
                            if (type.contains("type")) {
                                temp.remove(i);
                                break;
                            }
                        }
                    }
                    mParam.getSelections().add(v);
                    hideTypeAni();
                } else if (mSortList.getVisibility() == VISIBLE) {
                    mParam.setSortby(data.toString());
                    hideSortAni();
                }

            }
            // The same mParam object is passed every time, so the receiver holds an object that
            // later calls keep changing.
            mSelectCallback.callback(mParam);

        }

    }

    /**
     * Drops all earlier selections and the sort order, then calls refreshListView on every panel.
     */
    public void refreshAllListView() {
        mParam = new RequestGuideParam();
        mFilterList.refreshListView();
        mSortList.refreshListView();
        mTypeList.refreshListView();
        mSexList.refreshListView();
    }

    public void setData(List<FilterFragmentView.TagInfo> tagInfos) {
        mTypeList.setData(tagInfos);
    }

    public void setRefreshFilterView(String city){
        mFilterList.refresh(city);
    }

    public void setCallBack(SelectCallBack callBack) {
        mSelectCallback = callBack;
    }


}
