/*
 * Hosts the guide filter screen: a title bar showing a city, a search button and a FilterFragment.
 * Tapping the title opens a place picker for a result. A picked place renames the title and
 * refreshes the fragment by resetting its selections, requesting tag config for the place and
 * passing the place on. A receiver registered in initFragment finishes the screen when the booking
 * broadcast arrives, and onDestroy unregisters it.
 */
package top.talvenia.tourist.filter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.PlaceSelectActivity;
import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.SlideBarConfigParams;
import top.talvenia.tourist.model.api.response.CirclePageResponse.LocationResponse;
import top.talvenia.tourist.model.api.response.SlideBarConfigResponse;
import top.talvenia.tourist.widgets.AppTitleBar;

public class FilterActivity extends BaseUpImageActivity implements AppTitleBar.TitleCenterClickListener{

    /**
     * Checked in onActivityResult to pick out the place picker's result.
     */
    public static final int REQUEST_CODE = 323;

    private FilterFragment mFilterFragment;

    private LocationResponse.Data mSelectData;

    @Override
    protected void initToolbarImage() {
        if (mToolbar != null) {
            mToolbar.setCenterClickListener(this);
            mToolbar.setTitle(CommonVar.getInstance().getCurrentCity());
            mToolbar.setTitleDrawable(R.drawable.down_arrow);
            mToolbar.setRightImage(R.drawable.ic_search);
        }
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        startActivity(GuideSearchActivity.createIntent(this));
    }

    /**
     * Passes the current title, the name of the current place, to the picker.
     */
    @Override
    public void onTitleClick() {
        startActivityForResult(PlaceSelectActivity.createIntent(this,
                        mToolbar.getTitle()),
                REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a missing place leaves the title and the fragment unchanged.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mSelectData = (LocationResponse.Data) data.getSerializableExtra(PlaceSelectActivity.PLACE_INFO);
            if (mSelectData != null) {
                mToolbar.setTitle(mSelectData.getPlacename());
                refreshFilterData();
            }
        }
    }

    /**
     * The lists and their parameters are reset first, then the tag request is sent; its reply
     * arrives asynchronously, after this method has returned.
     */
    private void refreshFilterData() {
        if (mSelectData != null) {
            mFilterFragment.refreshAllListView();
            getGuideTypeInfo();
            getFilterDataInfo();
            mFilterFragment.setCurrentLocationInfo(mSelectData);
        }
    }

    private void getGuideTypeInfo() {
        WindowManager wm = this.getWindowManager();
        // Pixel width times height is sent as radio; a 1080 by 1920 display gives 2073600.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        SlideBarConfigParams params = new SlideBarConfigParams();
        // The picked place name fills both the city and the province.
        params.setCity(mSelectData.getPlacename());
        params.setProvince(mSelectData.getPlacename());
        params.setPhone(CommonVar.getInstance().getUserId());
        params.setRadio(width * height);
        HttpRequest.getInstance().executorAsyncRequest(this, Api.GET_TAG_CONFIG.url,
                params, new HttpCallBackIntercept<SlideBarConfigResponse>(this, SlideBarConfigResponse.class) {
                    @Override
                    public void onSuccess(SlideBarConfigResponse obj) {
                        // A null response or null data leaves the current tags untouched.
                        if (obj != null && obj.getData() != null) {
                            List<SlideBarConfigResponse.TagInfo> list = obj.getData().getTaglist();
                            // Copied into an ArrayList because setTagInfo takes that type. A null
                            // tag list is passed on as an empty one.
                            ArrayList<SlideBarConfigResponse.TagInfo> temp  = list != null
                                    ? new ArrayList<>(list) : new ArrayList<SlideBarConfigResponse.TagInfo>();
                            mFilterFragment.setTagInfo(temp);
                        }
                    }

                    @Override
                    public void onFail(Object obj) {

                    }
                });
    }


    private void getFilterDataInfo() {
        mFilterFragment.setRefreshFilterView(mSelectData.getPlacename());
    }

    @Override
    protected void initFragment() {
        mFilterFragment = FilterFragment.newInstance();
        mFilterFragment.setTagInfo(CommonVar.getInstance().getTagInfo());
        setFragment(mFilterFragment);
        // The receiver is registered only here, so the unregister in onDestroy acts only once this
        // has run.
        registerBroadcast();
    }

    @Override
    protected void onDestroy() {
        unRegisterBroadcast();
        super.onDestroy();
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FilterActivity.class);
        return intent;
    }

    private class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("book_guide_from_person_center".equals(intent.getAction())) {
                FilterActivity.this.finish();
            }
        }
    }

    private ReceiveBroadCast mReceiveBroadCast;

    private void registerBroadcast() {

        mReceiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("book_guide_from_person_center");
        registerReceiver(mReceiveBroadCast, filter);


    }

    private void unRegisterBroadcast() {
        // The null check covers an activity destroyed before initFragment registered the receiver.
        if (mReceiveBroadCast != null) {
            unregisterReceiver(mReceiveBroadCast);
        }
    }
}
