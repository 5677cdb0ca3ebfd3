/*
 * Shows a Baidu map that follows the device's location, keeps the app's current city in step with
 * it, and shows either nearby guides or one booked guide. LocationManager updates go to
 * onGetLocation. It stores the position in CommonVar, centers the map on the first update, and
 * geocodes again on a worker thread after each 5 km of movement, handing the result to onGetCity
 * on the main handler. While mNeedRefreshNearBy is true, a handler loop fetches guides around the
 * map center every 10 seconds and redraws their markers. A successful booking clears that flag and
 * switches to a single marker for the booked guide, whose later positions also extend the trip
 * route. The owner must forward onResume, onPause and onDestroy, and must set the host before city
 * and booking results can reach it.
 */
package top.talvenia.tourist.firstpageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import top.talvenia.tourist.R;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.GuideRecommendParams;
import top.talvenia.tourist.model.api.params.NearByGuideParams;
import top.talvenia.tourist.model.api.response.CirclePageResponse.LocationResponse;
import top.talvenia.tourist.model.api.response.GuideRecommendResponse;
import top.talvenia.tourist.model.api.response.GuideRecommendResponseData;
import top.talvenia.tourist.model.api.response.NearByGuideGuideResponseInfo;
import top.talvenia.tourist.model.api.response.NearByGuideResponse;
import top.talvenia.tourist.model.constants.MtaCustomKey;
import top.talvenia.tourist.model.order.OrderState;
import top.talvenia.tourist.utils.ConvertUtils;
import top.talvenia.tourist.utils.DialogUtils;
import top.talvenia.tourist.utils.LogU;
import top.talvenia.tourist.utils.MtaUtils;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.ToastUtil;
import top.talvenia.tourist.utils.image.ImageUtil;

/**
 * 首页地图：定位、城市、附近导游、一键预约、已预约导游的位置和行程轨迹
 */
public class BaiduMapView extends RelativeLayout implements IMapListener, View.OnClickListener {

    private static final String LOG_TAG = BaiduMapView.class.getSimpleName();

    /**
     * Module codes passed to onNetworkError. Only MODULE_RECOMMEND_GUIDE makes it show a toast;
     * nearby-guide failures are only logged.
     */
    public static final int MODULE_NEAR_BY_GUIDE = 0;
    public static final int MODULE_RECOMMEND_GUIDE = 1;

    //附近导游每隔10秒刷新一次
    private static final int INTERVAL_REFRESH_NEAR_BY = 10 * 1000;
    /**
     * Minimum milliseconds and meters between updates, requested separately from each provider
     * that exists.
     */
    private static final long LOCATION_MIN_TIME = 5000;
    private static final float LOCATION_MIN_DISTANCE = 10;
    //移动超过5公里重新查询所在城市
    private static final double CITY_CHECK_DISTANCE = 5000;
    private static final float DEFAULT_ZOOM = 15;
    //开通城市列表最多等5秒
    private static final int CITY_LIST_WAIT_MAX = 5;
    /**
     * Retry delay in milliseconds. Together with CITY_LIST_WAIT_MAX it lets onGetCity wait at most
     * five one-second rounds for the served city list to arrive.
     */
    private static final int CITY_LIST_WAIT_INTERVAL = 1000;

    /**
     * Receives the booking and city results. While it is null, onGetCity stops after updating
     * CommonVar, and a booking skips the host calls.
     */
    private TouristMapFragmentView mHost;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private Button mBookButton;
    private DrawMapLinesImpl mDrawMapLines;
    private DialogUtils mDialogUtils = new DialogUtils();
    /**
     * Main-looper handler. The refresh loop, the geocoder results and the city-list retries all
     * run through it, so they touch the fields on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private LocationManager mLocationManager;
    private LocationListener mLocationListener;
    /**
     * Latest device position. It stays null until the first update, and onGetLocation relies on
     * that to detect the first one.
     */
    private LatLng mMyLocation;
    /**
     * Position at which the city was last looked up. It moves only when a lookup starts, so
     * distance is measured from that point and not from the previous update.
     */
    private LatLng mCityCheckedLocation;
    /**
     * Shared by every onGetCity call and never reset. Once five retries have been spent, later
     * lookups use the geocoder's name at once even if the list is still empty.
     */
    private int mCityListWaitCount = 0;
    //这个首页的地图城市和滑条已按定位设过（同一进程里新开的首页要再设）
    private boolean mHostHasMapCity = false;
    /**
     * Makes repeated onResume or onPause calls no-ops, so location requests and the refresh loop
     * are never registered twice.
     */
    private boolean mResumed = false;

    /**
     * Guide type sent with the nearby query and appended to the icon key.
     */
    private int mCurrentGuideType = 1;
    /**
     * Icon map handed in by the host. Reads lock on the map itself.
     */
    private Map<String, Drawable> mIconMap;
    /**
     * True in nearby mode. False while a guide is booked, which stops fetching and showing nearby
     * markers.
     */
    private boolean mNeedRefreshNearBy = true;
    /**
     * Last guide list from the server, kept so that setGuideMarker can redraw it with new icons
     * without another request.
     */
    private List<NearByGuideGuideResponseInfo> mNearByGuides = new ArrayList<>();
    private List<Marker> mNearByMarkers = new ArrayList<>();

    private Marker mBookGuideMarker;
    /**
     * URL of the head picture last requested. A late image load whose URL no longer matches is
     * ignored.
     */
    private String mBookGuidePic;

    /**
     * Fetches, then schedules itself again, so the loop runs until onPause removes it. While a
     * guide is booked each tick returns at once from startGetNearByGuideLst.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            startGetNearByGuideLst();
            mHandler.postDelayed(this, INTERVAL_REFRESH_NEAR_BY);
        }
    };

    public BaiduMapView(Context context) {
        super(context);
        initView();
    }

    public BaiduMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaiduMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout into this view itself. Every location update goes to onGetLocation;
     * provider status changes are ignored.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.baidu_map_layout, this);
        mMapView = (MapView) view.findViewById(R.id.map_view);
        mBaiduMap = mMapView.getMap();
        mBookButton = (Button) view.findViewById(R.id.btn_book_guide);
        mBookButton.setOnClickListener(this);
        mDrawMapLines = new DrawMapLinesImpl(mBaiduMap);
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onGetLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }

    public void setHostFragment(TouristMapFragmentView host) {
        mHost = host;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_book_guide && mHost != null) {
            mHost.showQuickOption();
        }
    }

    /********************** 生命周期 ***********************/

    public void onResume() {
        // The first scheduled refresh comes after 10 seconds. Before that, the first location
        // update triggers a fetch.
        if (mResumed) {
            return;
        }
        mResumed = true;
        mMapView.onResume();
        startLocation();
        mHandler.postDelayed(mRefreshRunnable, INTERVAL_REFRESH_NEAR_BY);
    }

    public void onPause() {
        if (!mResumed) {
            return;
        }
        mResumed = false;
        mMapView.onPause();
        stopLocation();
        mHandler.removeCallbacks(mRefreshRunnable);
    }

    /**
     * Calls onPause first, so location updates and the refresh loop stop before the map is
     * destroyed. The mResumed guard makes this harmless when the view is already paused.
     */
    public void onDestroy() {
        onPause();
        mDialogUtils.hideProgressDialog();
        mMapView.onDestroy();
    }

    /********************** 定位 ***********************/

    private void startLocation() {
        // A last known position is applied first, GPS before network, so the map can center before
        // any new update arrives. Then both providers that exist are registered on the same
        // listener. Without location permission the SecurityException is logged and the map stays
        // unlocated.
        mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (last != null) {
                onGetLocation(last);
            }
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (mLocationManager.getAllProviders().contains(provider)) {
                    mLocationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, mLocationListener);
                }
            }
        } catch (SecurityException e) {
            LogU.e(LOG_TAG, "no location permission: " + e);
        }
    }

    private void stopLocation() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    private void onGetLocation(Location location) {
        // Read before mMyLocation is overwritten; only the first update recenters the map and
        // zooms it.
        boolean first = mMyLocation == null;
        mMyLocation = new LatLng(location.getLatitude(), location.getLongitude());
        CommonVar.getInstance().setLat(location.getLatitude());
        CommonVar.getInstance().setLon(location.getLongitude());
        if (first) {
            // 第一次定位到时把地图移到自己的位置
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(mMyLocation, DEFAULT_ZOOM));
            startGetNearByGuideLst();
        }
        // Example: the first update always looks up the city. A later update 3000 m from the
        // reference point does nothing. One 6000 m away looks up again and becomes the new
        // reference point.
        if (mCityCheckedLocation == null
                || DistanceUtil.getDistance(mCityCheckedLocation, mMyLocation) > CITY_CHECK_DISTANCE) {
            mCityCheckedLocation = mMyLocation;
            getCity(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Geocoder可能要联网，放到子线程里查，结果回到主线程
     */
    private void getCity(final double latitude, final double longitude) {
        // The worker thread is given the application context rather than the view's own context.
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                try {
                    // Asks for at most one address. Any exception, including a network failure,
                    // leaves address null.
                    List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(latitude, longitude, 1);
                    if (list != null && !list.isEmpty()) {
                        address = list.get(0);
                    }
                } catch (Exception e) {
                    LogU.e(LOG_TAG, "geocoder fail: " + e);
                }
                final Address result = address;
                // The result is posted even when it is null; onGetCity returns at once for null.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onGetCity(result);
                    }
                });
            }
        }).start();
    }

    private void onGetCity(final Address address) {
        if (address == null) {
            return;
        }
        // 开通城市列表还没回来时稍等一下，好用列表里的城市名
        if (CommonVar.getInstance().getCityList().isEmpty() && mCityListWaitCount < CITY_LIST_WAIT_MAX) {
            mCityListWaitCount++;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onGetCity(address);
                }
            }, CITY_LIST_WAIT_INTERVAL);
            return;
        }
        // Tries the locality, then the sub-admin area, then the admin area. If all are empty the
        // result is dropped, and because mCityCheckedLocation has already moved, the next lookup
        // waits for another 5 km.
        String city = address.getLocality();
        if (TextUtils.isEmpty(city)) {
            city = address.getSubAdminArea();
        }
        if (TextUtils.isEmpty(city)) {
            city = address.getAdminArea();
        }
        if (TextUtils.isEmpty(city)) {
            return;
        }
        // Province falls back to the city name when the admin area is empty.
        String province = TextUtils.isEmpty(address.getAdminArea()) ? city : address.getAdminArea();
        // 用开通城市的名字（如"北京"，不是"北京市"），和城市列表、城市搜索一致
        String placeId = null;
        // The first served city whose name contains the geocoded name, or is contained in it,
        // replaces it and supplies placeId. Example: "北京市" contains "北京", so city becomes "北京".
        // With no match the geocoder's name stays and placeId stays null.
        for (LocationResponse.Data data : CommonVar.getInstance().getCityList()) {
            if (data.getPlacename().contains(city) || city.contains(data.getPlacename())) {
                city = data.getPlacename();
                placeId = data.getPlaceid();
                break;
            }
        }
        // Compared with the stored city before it is overwritten.
        boolean changed = !city.equals(CommonVar.getInstance().getCurrentCity());
        CommonVar.getInstance().setCurrentCity(city);
        CommonVar.getInstance().setCurrentProvince(province);
        // Reads as mHost == null || (!changed && mHostHasMapCity). Nothing more happens without a
        // host, or when an unchanged city has already been applied to this host.
        if (mHost == null || !changed && mHostHasMapCity) {
            return;
        }
        // 没有手动选过城市时，地图城市就是所在城市
        if (!mHostHasMapCity || mHost.getCurrentMapCity() == null || mHost.getCurrentMapCity().equals("")) {
            mHostHasMapCity = true;
            mHost.resetCurrentMapCity();
            CommonVar.getInstance().setCurrentMapCity(city);
            // Without a match, the previously stored map city id is left as it was.
            if (placeId != null) {
                CommonVar.getInstance().setCurrentMapCityId(placeId);
            }
            mHost.setTitleCity(true);
            mHost.updateConfigSlideBar(city, province);
        }
    }

    /********************** 地图 ***********************/

    public void moveTo(double latitude, double longitude) {
        // Keeps the zoom and queries around the new center at once; the query returns early while
        // a guide is booked.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
        startGetNearByGuideLst();
    }

    public void clearMap() {
        // Removes every overlay, so the cached marker references and the route are dropped with
        // them.
        mBaiduMap.clear();
        mNearByMarkers.clear();
        mBookGuideMarker = null;
        mDrawMapLines.clearRoutes();
    }

    private LatLng getMapCenter() {
        // A target of 0,0 means the map has no position yet. Then the device position is used, and
        // it may still be null, which callers check.
        LatLng center = mBaiduMap.getMapStatus().target;
        if (center.latitude == 0 && center.longitude == 0) {
            return mMyLocation;
        }
        return center;
    }

    private BitmapDescriptor toBitmapDescriptor(Drawable drawable) {
        // Bitmap drawables are used as they are. Others are drawn onto a new bitmap at their
        // intrinsic size, or 48 by 48 when the size is not positive.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) drawable).getBitmap());
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * 当前导游类型的图标：女导游femaleIconN，男导游maleIconN，还没下载下来时用默认图标
     */
    private BitmapDescriptor getGuideIcon(int sex) {
        Drawable drawable = null;
        if (mIconMap != null) {
            // Sex 0 selects TouristMapFragmentView.femaleIcon and any other value maleIcon,
            // followed by the type. Example: sex 1 with type 2 uses maleIcon followed by 2.
            String key = (sex == 0 ? TouristMapFragmentView.femaleIcon : TouristMapFragmentView.maleIcon) + mCurrentGuideType;
            synchronized (mIconMap) {
                drawable = mIconMap.get(key);
            }
        }
        if (drawable == null) {
            drawable = getResources().getDrawable(R.drawable.icon_common_guide);
        }
        return toBitmapDescriptor(drawable);
    }

    /********************** 附近导游 ***********************/

    public void setGuideMarker(int guideType, Map<String, Drawable> iconMap) {
        // Redraws the guides already fetched with the new icon set. The new type only affects the
        // next request.
        mCurrentGuideType = guideType;
        mIconMap = iconMap;
        showNearByGuides();
    }

    public void setCurrentGuideType(int guideType) {
        mCurrentGuideType = guideType;
    }

    public void ifNeedRefreshNearByGuider(boolean needRefresh) {
        // The old value is kept so that a switch from false back to true can be detected.
        boolean wasRefreshing = mNeedRefreshNearBy;
        mNeedRefreshNearBy = needRefresh;
        mBookButton.setVisibility(needRefresh ? VISIBLE : GONE);
        // False hides the button and the markers. True after false clears the booked guide's
        // marker and fetches at once instead of waiting for the next tick. True after true only
        // shows the button.
        if (!needRefresh) {
            removeNearByMarkers();
        } else if (!wasRefreshing) {
            // 订单结束或取消后回到附近导游
            setGuideLocationGone();
            startGetNearByGuideLst();
        }
    }

    public void startGetNearByGuideLst() {
        LatLng center = getMapCenter();
        // No request is made while a guide is booked or before any center is known.
        if (!mNeedRefreshNearBy || center == null) {
            return;
        }
        NearByGuideParams params = new NearByGuideParams();
        // The user id goes into the phone field. setLongtitude follows the model's spelling.
        params.setPhone(SettingUtil.getUserId(getContext()));
        params.setLatitude(String.valueOf(center.latitude));
        params.setLongtitude(String.valueOf(center.longitude));
        params.setGuidetype(mCurrentGuideType);
        HttpRequest.getInstance().executorAsyncRequest(getContext(), Api.GET_NEAR_GUIDE_LIST.url, params,
                new HttpCallBackIntercept<NearByGuideResponse>(getContext(), NearByGuideResponse.class) {
            @Override
            public void onSuccess(NearByGuideResponse obj) {
                onGetNearByGuides(obj);
            }

            @Override
            public void onFail(Object obj) {
                onNetworkError(MODULE_NEAR_BY_GUIDE, obj == null ? null : obj.toString());
            }
        });
    }

    @Override
    public boolean onGetNearByGuides(NearByGuideResponse response) {
        // A null response, a non-zero code or a missing list returns false and leaves the current
        // markers in place.
        if (response == null || response.getCode() != 0 || response.getData() == null
                || response.getData().getGuidelist() == null) {
            LogU.e(LOG_TAG, "get nearby guides fail: " + response);
            return false;
        }
        // 请求期间已经预约了导游，不再显示附近导游
        if (!mNeedRefreshNearBy) {
            return true;
        }
        mNearByGuides = response.getData().getGuidelist();
        showNearByGuides();
        return true;
    }

    private void showNearByGuides() {
        // Old markers always go first, so a redraw never duplicates them.
        removeNearByMarkers();
        if (!mNeedRefreshNearBy) {
            return;
        }
        for (NearByGuideGuideResponseInfo guide : mNearByGuides) {
            try {
                // Coordinates arrive as strings. A guide with a missing or unparsable position is
                // skipped alone.
                LatLng position = new LatLng(Double.parseDouble(guide.getLatitude()),
                        Double.parseDouble(guide.getLongtitude()));
                Marker marker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(position)
                        .icon(getGuideIcon(guide.getSex())));
                mNearByMarkers.add(marker);
            } catch (Exception e) {
                LogU.e(LOG_TAG, "bad guide position: " + guide);
            }
        }
    }

    private void removeNearByMarkers() {
        for (Marker marker : mNearByMarkers) {
            marker.remove();
        }
        mNearByMarkers.clear();
    }

    /********************** 一键预约 ***********************/

    public void getRecommendGuide(int guideType, int sex, String city) {
        // Sends the device position, not the map center, and leaves out the coordinates when there
        // is no position yet.
        GuideRecommendParams params = new GuideRecommendParams();
        params.setPhone(SettingUtil.getUserId(getContext()));
        params.setGuidetype(guideType);
        params.setSex(sex);
        params.setCity(city);
        if (mMyLocation != null) {
            params.setLatitude(String.valueOf(mMyLocation.latitude));
            params.setLongtitude(String.valueOf(mMyLocation.longitude));
        }
        // The dialog is hidden in both callbacks, and also in onDestroy if the view goes away
        // first.
        mDialogUtils.showProgressDialog(getContext(), "提示", "正在为您匹配导游");
        HttpRequest.getInstance().executorAsyncRequest(getContext(), Api.GET_GUIDE.url, params,
                new HttpCallBackIntercept<GuideRecommendResponse>(getContext(), GuideRecommendResponse.class) {
            @Override
            public void onSuccess(GuideRecommendResponse obj) {
                mDialogUtils.hideProgressDialog();
                onGetRecommendGuide(obj);
            }

            @Override
            public void onFail(Object obj) {
                mDialogUtils.hideProgressDialog();
                onNetworkError(MODULE_RECOMMEND_GUIDE, obj == null ? null : obj.toString());
            }
        });
    }

    @Override
    public boolean onGetRecommendGuide(GuideRecommendResponse response) {
        // A null response is reported like a network failure, which shows the failure toast.
        if (response == null) {
            onNetworkError(MODULE_RECOMMEND_GUIDE, null);
            return false;
        }
        GuideRecommendResponseData data = response.getData();
        // Success needs code 0, data and a guide. The order id is saved and the order state set to
        // 1 before the host is told, and nearby mode is left before the marker is placed.
        if (response.getCode() == 0 && data != null && data.getGuide() != null) {
            SettingUtil.setOrderId(getContext(), data.getOrderid());
            OrderState.getIntance().setOrderState(1);
            if (mHost != null) {
                mHost.setGuideInfo(data.getGuide().getPhone(), data.getGuide().getName(), data.getGuide().getGuide_head_pic(),
                        ConvertUtils.convertGuideScore(data.getGuide().getScoresum(), data.getGuide().getScorenum()));
                mHost.updateUi();
            }
            setGuideLocationResetView();
            try {
                // An unparsable guide position is logged and no marker is placed, but the booking
                // still counts as successful.
                updateGuideLocation(Double.parseDouble(data.getGuide().getLatitude()),
                        Double.parseDouble(data.getGuide().getLongtitude()), data.getGuide().getGuide_head_pic());
            } catch (Exception e) {
                LogU.e(LOG_TAG, "bad guide position: " + data.getGuide());
            }
            return true;
        }
        // Code -50002 and unknown codes are tracked as booking failures, the latter showing the
        // server's message. Code -70001 only shows a toast and sets the order state to -1.
        if (response.getCode() == -50002) {
            MtaUtils.trackCustomEvent(getContext(), MtaCustomKey.book_guide_fail.toString());
            ToastUtil.showShortToast(getContext(), "不好意思，附近没有导游！");
        } else if (response.getCode() == -70001) {
            // 交给未完成订单的查询去恢复
            ToastUtil.showShortToast(getContext(), "存在未完成订单！");
            OrderState.getIntance().setOrderState(-1);
        } else {
            MtaUtils.trackCustomEvent(getContext(), MtaCustomKey.book_guide_fail.toString());
            ToastUtil.showShortToast(getContext(), response.getMsg());
        }
        return false;
    }

    @Override
    public void onNetworkError(int module, String errorMessage) {
        LogU.e(LOG_TAG, "module " + module + " network error: " + errorMessage);
        if (module == MODULE_RECOMMEND_GUIDE) {
            ToastUtil.showHttpReqFailToast(getContext(), LOG_TAG);
        }
    }

    /********************** 已预约的导游 ***********************/

    /**
     * 进入预约状态：不再显示附近导游和预约按钮
     */
    public void setGuideLocationResetView() {
        // Leaves the booked guide's marker untouched.
        mNeedRefreshNearBy = false;
        removeNearByMarkers();
        mBookButton.setVisibility(GONE);
    }

    public void setGuideLocationGone() {
        // Also forgets the picture URL, so the next updateGuideLocation loads the picture again.
        if (mBookGuideMarker != null) {
            mBookGuideMarker.remove();
            mBookGuideMarker = null;
        }
        mBookGuidePic = null;
    }

    /**
     * Removes the nearby markers without clearing mNeedRefreshNearBy, then places or moves the
     * booked guide's marker.
     */
    public void setGuideInfo(String guidePhone, String guidePic, double latitude, double longitude) {
        removeNearByMarkers();
        updateGuideLocation(latitude, longitude, guidePic);
    }

    public void updateGuideLocation(double latitude, double longitude, String guidePic) {
        // The first call creates the marker with the default icon; later calls only move it. A
        // null or unchanged picture leaves the icon as it is, which drawLine relies on when it
        // passes null.
        LatLng position = new LatLng(latitude, longitude);
        if (mBookGuideMarker == null) {
            mBookGuideMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(position)
                    .icon(toBitmapDescriptor(getResources().getDrawable(R.drawable.icon_common_guide))));
        } else {
            mBookGuideMarker.setPosition(position);
        }
        if (!TextUtils.isEmpty(guidePic) && !guidePic.equals(mBookGuidePic)) {
            mBookGuidePic = guidePic;
            loadBookGuideIcon(guidePic);
        }
    }

    /**
     * 已预约导游的标记用导游头像
     */
    private void loadBookGuideIcon(final String guidePic) {
        ImageUtil.getImageLoader(getContext()).loadImage(guidePic, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Applies the image only if the marker still exists and this picture is still the
                // latest one requested, so a slow earlier load cannot replace a newer head.
                if (mBookGuideMarker != null && guidePic.equals(mBookGuidePic) && loadedImage != null) {
                    mBookGuideMarker.setIcon(BitmapDescriptorFactory.fromBitmap(loadedImage));
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LogU.e(LOG_TAG, "load guide pic fail: " + imageUri);
            }
        });
    }

    /********************** 行程轨迹 ***********************/

    public void startDrawLine() {
        // Starts a new route and seeds it with the booked guide's current position when there is a
        // marker.
        mDrawMapLines.clearRoutes();
        if (mBookGuideMarker != null) {
            mDrawMapLines.addToRoute(mBookGuideMarker.getPosition());
        }
    }

    public void drawLine(LatLng latLng) {
        // Moves the marker first, then redraws the lines only when addToRoute reports true.
        updateGuideLocation(latLng.latitude, latLng.longitude, null);
        if (mDrawMapLines.addToRoute(latLng)) {
            mDrawMapLines.drawMapLines();
        }
    }
}
