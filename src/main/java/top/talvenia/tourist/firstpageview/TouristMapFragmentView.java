/*
 * Hosts the tourist home-screen map and drives it from a shared integer order state in the
 * OrderState singleton: 0 cancelled, 1 booked but not started, 2 trip running, 3 trip ended and
 * awaiting payment. While resumed, a timer polls the server every 5 seconds for an unfinished
 * order, and each status handler changes the local state once and then calls updateUi, which shows
 * or hides the slide bar, booking card and charge box. A registered broadcast receiver feeds guide
 * positions and order start, end and cancel events into the same handlers. Booking a named guide
 * and loading the guide-type slide bar and its icons go through asynchronous HttpRequest calls
 * whose callbacks update these views.
 */
package top.talvenia.tourist.firstpageview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.MyCouponListActivity;
import top.talvenia.tourist.controller.activity.PayActivity;
import top.talvenia.tourist.controller.activity.QuickOptionDialog;
import top.talvenia.tourist.guidetrip.BookSuccessView;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.CirclePageParams.GetOneGuider;
import top.talvenia.tourist.model.api.params.GetOrdersParams;
import top.talvenia.tourist.model.api.params.GuideDetailParams;
import top.talvenia.tourist.model.api.params.SlideBarConfigParams;
import top.talvenia.tourist.model.api.response.ChargeInfo;
import top.talvenia.tourist.model.api.response.CirclePageResponse.GetOneGuideResponse;
import top.talvenia.tourist.model.api.response.GuideDetailResponse;
import top.talvenia.tourist.model.api.response.GuideDetailResponseDataGuideInfo;
import top.talvenia.tourist.model.api.response.OrdersResponse;
import top.talvenia.tourist.model.api.response.OrdersResponseDataOrderInfo;
import top.talvenia.tourist.model.api.response.SlideBarConfigResponse;
import top.talvenia.tourist.model.constants.MtaCustomKey;
import top.talvenia.tourist.model.datebase.ormlite.BaseDaoObject;
import top.talvenia.tourist.model.datebase.tables.PayOrderInfo;
import top.talvenia.tourist.model.order.OrderState;
import top.talvenia.tourist.payinfo.PayEstimateActivity;
import top.talvenia.tourist.utils.ConvertUtils;
import top.talvenia.tourist.utils.LogU;
import top.talvenia.tourist.utils.MtaUtils;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.ToastUtil;
import top.talvenia.tourist.widgets.ConfigureSlideBar;
import top.talvenia.tourist.widgets.FirstPageTitleBar;

/**
 * Callers must pair the constructor, which registers a receiver and resumes the map, with
 * onDestroy, and forward onResume, onPause and onActivityResult from the host.
 */
public class TouristMapFragmentView extends LinearLayout implements QuickOptionDialog.BookGuideCallBack, View.OnClickListener, ConfigureSlideBar.ConfigureBarSelectListener, CancelOrderCallBack, ChargeTipBoxView.StartChangeCallBack {

    private static final String LOG_TAG = TouristMapFragmentView.class.getSimpleName();
    public SetTitle mSetTitle;
    private GuideLocationUpdateReceive mReceive;
    private BaiduMapView mBaiduMap;
    private ConfigureSlideBar mConfigSlideBar;
    private BookSuccessView mGuideBookSuccessView;
    private ChargeTipBoxView mChargeTip;
    private Context mContext;
    private QuickOptionDialog mBookGuideDialog;


    /**
     * Details of the booked guide, filled by setGuideInfo; updateUi shows them on the booking card
     * in state 1, and startOrder hands them to the charge box.
     */
    private String mBookGuidePhone = "";
    private String mBookGuideName = "";
    private String mBookGuideAvaterUrl = "";
    /**
     * Score shown if no guide score has been set yet.
     */
    private float mBookGuideScore = 5.0f;

    private String mUserId;
    /**
     * Handler built on the thread that calls startCheckServerStateTimer, so timer ticks are moved
     * off the Timer thread before any network or view work.
     */
    private Handler mCheckStateHandler;
    private static final int START_CHECK_STATE = 0;
    private Timer mCheckStateTimer = null;
    private static final int INTERVAL_CHECK_STATE = 5000;

    /**
     * Guide type 1, 2 or 3, set from slide bar positions 0, 1 and 2 and sent with recommendation
     * requests and the pay-estimate screen.
     */
    private int mCurrentGuideType = 1;
    /**
     * Guide sex filter; -1 is the default when no choice has been returned.
     */
    private int mGuideSex = -1;

    /**
     * Initialized from CommonVar once, when the view is built; later city picks overwrite it.
     */
    private String mCurrentMapCity = CommonVar.getInstance().getCurrentCity();

    private ArrayList<SlideBarConfigResponse.TagInfo> mTagInfo = new ArrayList<>();

    private BaseDaoObject mPayOrderInfoDao = null;

    /**
     * Key prefixes for iconMap; downLoadImage appends the 1-based tag index, so the first tag's
     * icons are stored as tagIcon1, femaleIcon1 and maleIcon1.
     */
    static public final String tagIcon = "tagIcon";
    static public final String femaleIcon = "femaleIcon";
    static public final String maleIcon = "maleIcon";

    private Map<String, Drawable> iconMap = new HashMap<>();
    /**
     * Becomes true only after a slide bar config response with data arrives; updateUi shows the
     * slide bar only when it is set, so it stays hidden until tags exist.
     */
    private boolean flag;

    public TouristMapFragmentView(Context context) {
        super(context);
        initView();

    }

    public TouristMapFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TouristMapFragmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates fragment_map into this view itself; initData runs first so mUserId and mContext are
     * set before views and the receiver are wired, and the map is resumed at once rather than
     * waiting for the host's onResume.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_map, this);
        initData();
        initViews(view);
        registerMyReceiver();
        flag = false;
        mBaiduMap.onResume();
    }

    private void initData() {
        mUserId = SettingUtil.getUserId(getContext());
        mContext = getContext();
    }

    private void initViews(View view) {
        initRootView(view);
    }

    /**
     * Each child view registers this class as its callback, and the slide bar starts hidden until
     * updateUi finds flag set.
     */
    private void initRootView(View view) {
        mBaiduMap = (BaiduMapView) view.findViewById(R.id.baidu_map);
        mBaiduMap.setHostFragment(this);
        mGuideBookSuccessView = (BookSuccessView) view.findViewById(R.id.map_guide_trip_view);
        mGuideBookSuccessView.setCancelOrderListener(this);
        mChargeTip = (ChargeTipBoxView) view.findViewById(R.id.map_charge_box);
        mChargeTip.setStartChargeCallBack(this);
        mConfigSlideBar = (ConfigureSlideBar) view.findViewById(R.id.choose_guide_type);
        mConfigSlideBar.setSelectListener(this);
        mConfigSlideBar.setVisibility(GONE);
    }


    /**
     * Broadcasts are accepted only from senders holding the ORDER_STATE permission; onDestroy must
     * unregister this same receiver instance.
     */
    private void registerMyReceiver() {
        mReceive = new GuideLocationUpdateReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("top.talvenia.tourist.GUIDE_LOCATION_UPDATE");
        intentFilter.addAction("top.talvenia.tourist.START_ORDER");
        intentFilter.addAction("top.talvenia.tourist.END_ORDER");
        intentFilter.addAction("top.talvenia.tourist.CANCEL_ORDER");

        this.getContext().registerReceiver(mReceive, intentFilter, "top.talvenia.tourist.permission.ORDER_STATE", null);
    }

    /**
     * In state 1 the map is left running while paused; in every case polling stops so no timer
     * thread outlives the pause.
     */
    public void onPause() {

        if (OrderState.getIntance().getOrderState()!=1){
            mBaiduMap.onPause();
        }
        stopCheckServerStateTimer();
    }

    /**
     * updateUi runs before polling starts so the views match the cached state right away; the
     * first poll fires with no delay.
     */
    public void onResume() {
        updateUi();
        startCheckServerStateTimer();
        if (OrderState.getIntance().getOrderState()!=1){
            mBaiduMap.onResume();
        }
    }

    /**
     * Unregistering twice or without a prior registration throws, so this must run once per
     * constructed view.
     */
    public void onDestroy() {
        LogU.d(LOG_TAG, "TouristMap");
        mBaiduMap.onPause();
        mBaiduMap.onDestroy();
        this.getContext().unregisterReceiver(mReceive);
    }

    /**
     * Only stores fields; nothing is redrawn until updateUi or startOrder reads them.
     */
    public void setGuideInfo(String tel, String name, String phoneUrl, float score) {
        this.mBookGuidePhone = tel;
        this.mBookGuideAvaterUrl = phoneUrl;
        this.mBookGuideName = name;
        this.mBookGuideScore = score;
    }

    /**
     * The guard makes this a one-time transition: repeated polls that keep reporting status 1 find
     * the state already 1 and skip the toast, map clearing and guide lookup.
     */
    private void findValidNotBeginOrder(OrdersResponseDataOrderInfo ordersResponseDataOrderInfo) {
        if (ordersResponseDataOrderInfo != null) {
            if (OrderState.getIntance().getOrderState()!=1) {
                OrderState.getIntance().setOrderState(1);
                ToastUtil.showShortToast(getContext(), "存在未完成订单");
                clearMap();
                updateUi();
                setGuideInfo(ordersResponseDataOrderInfo.getGuidephone(), ordersResponseDataOrderInfo.getGuidename(),
                        ordersResponseDataOrderInfo.getGuide_head_pic(), ConvertUtils.convertGuideScore(ordersResponseDataOrderInfo.getScoresum(),
                                ordersResponseDataOrderInfo.getScorenum()));
                SettingUtil.setOrderId(getContext(), ordersResponseDataOrderInfo.getOrderid());
                getGuideLocationAndUpdate(mBookGuidePhone);
            }
        }
    }

    /**
     * Sends the user's id and the guide's phone; a failed request is silently ignored, so the
     * guide marker simply stays where it was.
     */
    private void getGuideLocationAndUpdate(String guidePhone) {
        GuideDetailParams guideDetailParams = new GuideDetailParams();
        guideDetailParams.setPhone(mUserId);
        guideDetailParams.setGuidephone(guidePhone);


         HttpRequest.getInstance().executorAsyncRequest(getContext(), Api.GET_GUIDE_DETAIL.url, guideDetailParams, new HttpCallBackIntercept<GuideDetailResponse>(getContext(),GuideDetailResponse.class) {
             @Override
             public void onSuccess(GuideDetailResponse obj) {
                 onGetGuideDetailCallBack(obj);
             }

             @Override
             public void onFail(Object obj) {

             }
         });
    }

    /**
     * Code 0 with a guide places the guide marker; a non-zero code shows the server message, and a
     * null response shows the generic HTTP failure toast. Double.parseDouble throws on a null or
     * non-numeric coordinate string.
     */
    public void onGetGuideDetailCallBack(GuideDetailResponse guideDetailResponse) {
        if (guideDetailResponse != null) {
            if (guideDetailResponse.getCode() == 0) {
                if (guideDetailResponse.getData() != null && guideDetailResponse.getData().getGuide() != null) {
                    /********拿到导游定位，更新显示*********/
                    String latitude = guideDetailResponse.getData().getGuide().getLatitude();
                    String longitude = guideDetailResponse.getData().getGuide().getLongtitude();

                    Log.i("maptrace", "onGetGuideDetailCallBack = pic" + guideDetailResponse.getData().getGuide().getGuide_head_pic());
                    mBaiduMap.updateGuideLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), guideDetailResponse.getData().getGuide().getGuide_head_pic());
                } else {
                    ToastUtil.showShortToast(getContext(), "获取导游信息失败");
                }
            } else {
                ToastUtil.showLongToast(mContext, "出错啦：" + guideDetailResponse.getMsg());
            }
        } else {
            ToastUtil.showHttpReqFailToast(mContext, LOG_TAG);
        }

    }

    /**
     * Entering state 2 starts the charge box timer with the stored guide details and begins
     * drawing the trip line; a second call while already in state 2, from either a poll or a
     * START_ORDER broadcast, is ignored.
     */
    private void startOrder(ChargeInfo chargeInfo) {
        LogU.d(LOG_TAG, "local order status:" + OrderState.getIntance().getOrderState());
        if (OrderState.getIntance().getOrderState()!=2) {
            OrderState.getIntance().setOrderState(2);
            mChargeTip.startCharging(chargeInfo, mBookGuidePhone, mBookGuideName, mBookGuideScore,mBookGuideAvaterUrl);
            mBaiduMap.startDrawLine();
        }

    }

    /**
     * Runs only if the state is not already 0, so the apology toast appears once per cancellation
     * even though polls keep returning status 0.
     */
    private void cancelOrderByGuide() {
        if (OrderState.getIntance().getOrderState()!=0){
            OrderState.getIntance().setOrderState(0);
            ToastUtil.showShortToast(getContext(), "抱歉，导游不得已取消了订单");
            updateUi();
        }
    }


    private void clearMap() {
        LogU.d(LOG_TAG, "clear map");
        mBaiduMap.clearMap();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Routes the three actions in the quick-option dialog: the pay-estimate screen gets the loaded
     * tag list and current guide type, and the recommend button starts matching with the current
     * type, sex filter and city.
     */
    @Override
    public void onBookGuideDialogClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay_evaluate:
                getContext().startActivity(PayEstimateActivity.createIntent(getContext(), mTagInfo, mCurrentGuideType));
                break;
            case R.id.tv_my_coupon:
                getContext().startActivity(new Intent(getContext(), MyCouponListActivity.class));
                break;
            case R.id.btn_recommend_guide:
                //进入匹配流程
                mBaiduMap.getRecommendGuide(mCurrentGuideType, mGuideSex, CommonVar.getInstance().getCurrentCity());

                break;
        }
    }

    public String getCurrentMapCity() {
        return mCurrentMapCity;
    }

    public void resetCurrentMapCity() {
        mCurrentMapCity = CommonVar.getInstance().getCurrentCity();
    }

    /**
     * Only OK results with data are handled; request 355 carries the guide sex chosen for the open
     * dialog, and the title bar request carries a picked place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 355) {
                // mGuideSex is only updated while a dialog exists, since the choice belongs to
                // that dialog.
                if (mBookGuideDialog != null && data != null) {
                    mGuideSex = data.getIntExtra("sex", -1);
                    mBookGuideDialog.setGuideSex(mGuideSex);
                }
            } else if (requestCode == FirstPageTitleBar.REQUEST_CODE) {
                // Missing coordinates default to 0, which would move the map to latitude 0,
                // longitude 0.
                double la = data.getDoubleExtra("latitude", 0);
                double ln = data.getDoubleExtra("longitude", 0);
                mCurrentMapCity = data.getStringExtra("city");
                CommonVar.getInstance().setCurrentMapCity(mCurrentMapCity);
                mBaiduMap.moveTo(la, ln);
                // The picked city is passed as both city and province when reloading the guide
                // types.
                updateConfigSlideBar(mCurrentMapCity, mCurrentMapCity);
            }
        }
    }

    /**
     * The intent must carry a serialized guide under the "data" extra.
     */
    public void onBookBroadCastReceiver(Intent intent) {
        if (intent != null) {
            GuideDetailResponseDataGuideInfo guideInfo = (GuideDetailResponseDataGuideInfo) intent.getExtras().getSerializable("data");
            bookDesignateGuider(guideInfo);

        }

    }

    /**
     * Books the guide the user picked, sending the user id and the guide's phone and position;
     * success moves the state straight to 1 without waiting for the next poll.
     */
    private void bookDesignateGuider(GuideDetailResponseDataGuideInfo guideInfo) {
        GetOneGuider getOneGuider = new GetOneGuider();
        getOneGuider.setPhone(CommonVar.getInstance().getUserId());
        getOneGuider.setGuidephone(guideInfo.getPhone());
        getOneGuider.setLatitude(guideInfo.getLatitude());
        getOneGuider.setLongtitude(guideInfo.getLongtitude());

        HttpRequest.getInstance().executorAsyncRequest(getContext(), Api.ORDER_APPOINT_GUIDE.url, getOneGuider, new HttpCallBackIntercept<GetOneGuideResponse>(getContext(),GetOneGuideResponse.class) {
            @Override
            public void onSuccess(GetOneGuideResponse obj) {
                if (obj != null && obj.getCode() == 0 && obj.getData() != null) {
                    SettingUtil.setOrderId(getContext(), obj.getData().getOrderid());
                    // State is set before updateUi so the booking card is shown, and setGuideInfo
                    // runs first so that card shows this guide.
                    OrderState.getIntance().setOrderState(1);
                    setGuideInfo(guideInfo.getPhone(), guideInfo.getName(), guideInfo.getGuide_head_pic(), ConvertUtils.convertGuideScore(guideInfo.getScoresum(), guideInfo.getScorenum()));
                    updateUi();
                    if (mBaiduMap != null) {
                        mBaiduMap.setGuideLocationResetView();
                    }
                    Log.i("maptrace", "bookDesignateGuider" + obj.getData().getGuide().getGuide_head_pic());
                    // A malformed guide position is logged rather than thrown, so the booking
                    // itself still stands.
                    try {
                        mBaiduMap.updateGuideLocation(Double.parseDouble(obj.getData().getGuide().getLatitude()), Double.parseDouble(obj.getData().getGuide().getLongtitude()), obj.getData().getGuide().getGuide_head_pic());
                    } catch (Exception e) {
                        LogU.e(LOG_TAG, "bad guide position: " + obj.getData().getGuide());
                    }
                } else {
                    if (obj == null) {
                        ToastUtil.showHttpReqFailToast(mContext, LOG_TAG);
                        return;
                    }
                    // -50002 means no guide nearby and is tracked as a failed booking.
                    if (obj.getCode() == -50002) {
                        MtaUtils.trackCustomEvent(getContext(), MtaCustomKey.book_guide_fail.toString());
                        ToastUtil.showShortToast(getContext(), "不好意思，附近没有导游！");
                    } else if (obj.getCode() == -70001) {
                        ToastUtil.showShortToast(getContext(), "存在未完成订单！");
                        // -1 matches none of the poll's status cases and differs from 0 to 3, so
                        // the next poll that reports the existing order passes the guard in its
                        // handler and restores it.
                        OrderState.getIntance().setOrderState(-1);
                    } else {
                        MtaUtils.trackCustomEvent(getContext(), MtaCustomKey.book_guide_fail.toString());
                        ToastUtil.showShortToast(getContext(), obj.getMsg());
                    }
                }

            }

            @Override
            public void onFail(Object obj) {
                Log.i("maptrace", "");
            }
        });
    }

    /**
     * Casts the context to FragmentActivity to read the screen size, so this view must live inside
     * one.
     */
    public void updateConfigSlideBar(String city, String province) {

        WindowManager wm = ((FragmentActivity) getContext()).getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        SlideBarConfigParams params = new SlideBarConfigParams();
        params.setCity(city);
        params.setProvince(province);
        params.setPhone(CommonVar.getInstance().getUserId());
        // The radio parameter is the screen's pixel count; for example 1080 by 1920 sends 2073600.
        params.setRadio(width * height);

        HttpRequest.getInstance().executorAsyncRequest(getContext(), Api.GET_TAG_CONFIG.url, params, new HttpCallBackIntercept<SlideBarConfigResponse>(getContext(),SlideBarConfigResponse.class) {
            @Override
            public void onSuccess(SlideBarConfigResponse obj) {
                if (obj != null && obj.getData() != null) {
                    flag = true;
                    // Clearing first keeps mTagInfo from collecting duplicates when the config is
                    // reloaded after a city change.
                    mTagInfo.clear();
                    List<SlideBarConfigResponse.TagInfo> taglist = obj.getData().getTaglist();
                    if (taglist == null) {
                        taglist = new ArrayList<>();
                    }
                    List<String> data = new ArrayList<String>(); //仅传递标签名称
                    for (SlideBarConfigResponse.TagInfo tagInfo : taglist) {
                        data.add(tagInfo.getTagname());
                        mTagInfo.add(tagInfo);
                    }
                    CommonVar.getInstance().setTagInfo(mTagInfo);
                    // The slide bar and map markers get the same iconMap instance that
                    // downLoadImage then fills by key.
                    initSeekBar(data);
                    downLoadImage(taglist);

                }

            }

            @Override
            public void onFail(Object obj) {
                ToastUtil.showShortToast(getContext(), "获取配置失败");
            }
        });
    }

    /**
     * Requests three images per tag; with two tags that is six downloads under keys ending in 1
     * and 2.
     */
    private void downLoadImage(List<SlideBarConfigResponse.TagInfo> taglist) {

        for (int i = 0; i < taglist.size(); i++) {
            HttpRequest.getInstance().downLoadImage(getContext(), taglist.get(i).getTagiconurl(), tagIcon + (i + 1), iconMap);
            HttpRequest.getInstance().downLoadImage(getContext(), taglist.get(i).getTagmapiconurlfemale(), femaleIcon + (i + 1), iconMap);
            HttpRequest.getInstance().downLoadImage(getContext(), taglist.get(i).getTagmapiconurlmale(), maleIcon + (i + 1), iconMap);

        }
    }

    /**
     * An empty or missing tag list falls back to two default entries, so the slide bar is never
     * left empty.
     */
    private void initSeekBar(List<String> data) {
        if (data != null && data.size() != 0) {
            mConfigSlideBar.setData(data, iconMap);
        } else {
            //如果没有查询到配置  则将初始化seekbar数据为全民导游和专业导游
            List<String> data1 = new ArrayList<>();
            data1.add("全民导游");
            data1.add("专业导游");
            mConfigSlideBar.setData(data1, iconMap);
        }
        mBaiduMap.setGuideMarker(mCurrentGuideType, iconMap);
    }

    /**
     * Positions 0, 1 and 2 map to types 1, 2 and 3; any other position keeps the current type, but
     * the nearby-guide list is still reloaded.
     */
    @Override
    public void onGuideTypeSelect(int i) {
        switch (i) {
            case 0:
                if (mCurrentGuideType != 1) {
                    mCurrentGuideType = 1;
                }

                break;
            case 1:
                if (mCurrentGuideType != 2) {
                    mCurrentGuideType = 2;
                }
                break;
            case 2:
                if (mCurrentGuideType != 3) {
                    mCurrentGuideType = 3;
                }
                break;
        }
        mBaiduMap.setCurrentGuideType(mCurrentGuideType);
        mBaiduMap.startGetNearByGuideLst();
    }

     /**********************查询未完成订单***********************/

    private void startCheckServerStateTimer() {
        // A new Handler is made on each start; it is not cleared on stop, so a message already
        // queued may still run one more check.
        mCheckStateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START_CHECK_STATE:

                        checkUnFinishOrder();
                        break;
                }
            }
        };
        mCheckStateTimer = new Timer();
        // Fixed-rate scheduling with zero delay polls immediately and then every
        // INTERVAL_CHECK_STATE milliseconds.
        mCheckStateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                LogU.d(LOG_TAG, "in timer!");
                if (mCheckStateHandler != null) {
                    mCheckStateHandler.sendEmptyMessage(START_CHECK_STATE);
                }

            }
        }, 0, INTERVAL_CHECK_STATE);
    }

    /**
     * A cancelled Timer cannot be restarted, so the reference is dropped and
     * startCheckServerStateTimer makes a new one.
     */
    private void stopCheckServerStateTimer() {
        if (mCheckStateTimer != null) {
            mCheckStateTimer.cancel();
            mCheckStateTimer = null;
        }
    }

    /**
     * Failed requests are ignored; the next tick simply tries again.
     */
    private void checkUnFinishOrder() {
        GetOrdersParams getOrdersParams = new GetOrdersParams();
        getOrdersParams.setPhone(mUserId);

        HttpRequest.getInstance().executorAsyncRequest(mContext, Api.GET_UNFINISHED_ORDER.url, getOrdersParams, new HttpCallBackIntercept<OrdersResponse>(getContext(),OrdersResponse.class) {
            @Override
            public void onSuccess(OrdersResponse obj) {
                onGetMyHistoryOrderCallBack(obj);
            }

            @Override
            public void onFail(Object obj) {

            }
        });

    }

    /**
     * Only the first order in the list is used. Each status handler compares against the local
     * state, so a status repeated on every 5-second poll acts only once; for example, two polls
     * with status 3 open PayActivity on the first and do nothing on the second. An empty order
     * list changes nothing, even if the local state is 1 or 2.
     */
    public void onGetMyHistoryOrderCallBack(OrdersResponse ordersResponse) {

        if (ordersResponse != null) {
            LogU.d(LOG_TAG, "进入获取订单的回调");
            LogU.d(LOG_TAG, ordersResponse.toString());
            if (ordersResponse.getCode() == 0) {
                if (ordersResponse.getData() != null && ordersResponse.getData().getOrderlist() != null && ordersResponse.getData().getOrderlist().size() > 0) {
                    String orderId;
                    int onlineStatus;
                    // The DAO is created here because startPay, reached only through this method,
                    // reads it.
                    mPayOrderInfoDao = new BaseDaoObject(getContext(), PayOrderInfo.class);
                    OrdersResponseDataOrderInfo ordersResponseDataOrderInfo = ordersResponse.getData().getOrderlist().get(0);
                    if (ordersResponseDataOrderInfo == null) {
                        LogU.d(LOG_TAG, "存在未完成订单，但是获取订单失败");
                        return;
                    }
                    orderId = ordersResponseDataOrderInfo.getOrderid();
                    // An order without an id cannot be paid or tracked, so it is treated like a
                    // failed fetch.
                    if (orderId == null || "".equals(orderId)) {
                        LogU.d(LOG_TAG, "存在未完成订单，但是获取订单失败");
                        return;
                    }
                    LogU.d(LOG_TAG, "存在未完成订单成功：" + ordersResponseDataOrderInfo.toString());
                    //更新进行中的订单
                    onlineStatus = ordersResponseDataOrderInfo.getStatus();
                    switch (onlineStatus) {
                        case 0:
                            //0 订单已取消
                            cancelOrderByGuide();
                            break;
                        case 1:
                            // 1 已导单，未开始行程
                            findValidNotBeginOrder(ordersResponseDataOrderInfo);
                            break;
                        case 2:
                            //2 已导单，开始行程
                            ChargeInfo chargeInfo = ordersResponseDataOrderInfo.getPayinfo();
                            if (chargeInfo != null) {
                                chargeInfo.setStartTime(ordersResponseDataOrderInfo.getDatetime());
                            }
                            // Guide details are stored on this view and the map before startOrder,
                            // which reads them.
                            setGuideInfo(ordersResponseDataOrderInfo.getGuidephone(), ordersResponseDataOrderInfo.getGuidename(),
                                    ordersResponseDataOrderInfo.getGuide_head_pic(), ConvertUtils.convertGuideScore(ordersResponseDataOrderInfo.getScoresum(),
                                            ordersResponseDataOrderInfo.getScorenum()));
                            mBaiduMap.setGuideInfo(ordersResponseDataOrderInfo.getGuidephone(), ordersResponseDataOrderInfo.getGuide_head_pic(),
                                    ordersResponseDataOrderInfo.getLatitude(), ordersResponseDataOrderInfo.getLongtitude());

                            startOrder(chargeInfo);
                            break;
                        case 3:
                            //3 导单结束
                            onStartPayStatus(orderId, ordersResponseDataOrderInfo);
                            break;
                    }


                }
            } else {
                ToastUtil.showLongToast(mContext, "错误码：" + ordersResponse.getCode() + ",错误信息："
                        + ordersResponse.getMsg());
            }
        } else {
            ToastUtil.showHttpReqFailToast(mContext, LOG_TAG);
        }

    }

    /**
     * Guarding on state 3 keeps the pay screen from opening again on later polls.
     */
    private void onStartPayStatus(String orderId, OrdersResponseDataOrderInfo ordersResponseDataOrderInfo) {
        if (OrderState.getIntance().getOrderState()!=3) {
            OrderState.getIntance().setOrderState(3);
                startPay(orderId, ordersResponseDataOrderInfo);
                updateUi();
        }
    }

    /**
     * Reuses any stored record for this order id, overwrites every field from the server, saves it
     * and opens PayActivity with the order id.
     */
    private void startPay(String orderId, OrdersResponseDataOrderInfo ordersResponseDataOrderInfo) {
        PayOrderInfo payOrderInfo = (PayOrderInfo) mPayOrderInfoDao.query(orderId);
        if(payOrderInfo==null){
            payOrderInfo = new PayOrderInfo();

        }

        payOrderInfo.setOrderId(orderId);
        payOrderInfo.setAmount(ordersResponseDataOrderInfo.getMoney());
        payOrderInfo.setSafetypay(ordersResponseDataOrderInfo.getSafetypay());
        payOrderInfo.setServicepay(ordersResponseDataOrderInfo.getServicepay());
        payOrderInfo.setExtrapay(ordersResponseDataOrderInfo.getExtrapay());
        payOrderInfo.setDuration(ordersResponseDataOrderInfo.getDuration());
        payOrderInfo.setDescription(ordersResponseDataOrderInfo.getDescription());
        payOrderInfo.setCouponList(ordersResponseDataOrderInfo.getCoupon());
        payOrderInfo.setGuidePhone(ordersResponseDataOrderInfo.getGuidephone());
        payOrderInfo.setDateTime(ordersResponseDataOrderInfo.getDatetime());
        mPayOrderInfoDao.add(payOrderInfo);
        Intent intent = new Intent(getContext(), PayActivity.class);
        intent.putExtra("order_id", ordersResponseDataOrderInfo.getOrderid());
        getContext().startActivity(intent);
    }

    /**
     * Case order matters through fall-through: state 3 clears the map and continues into 0, which
     * clears it again, reloads nearby guides and hides the guide marker, then continues into
     * default, which restores the idle layout. Any value without its own case, such as -1, goes
     * straight to that idle layout. States 1 and 2 each break on their own.
     */
    public void updateUi() {
        switch (OrderState.getIntance().getOrderState()) {
            case 3:
                clearMap();
            case 0:
                mBaiduMap.clearMap();
                mBaiduMap.startGetNearByGuideLst();
                mBaiduMap.setGuideLocationGone();
            default:
                if (flag) {
                    mConfigSlideBar.setVisibility(VISIBLE);
                }

                mGuideBookSuccessView.setVisibility(GONE);
                mChargeTip.stopCharging();
                mBaiduMap.ifNeedRefreshNearByGuider(true);
                break;
            case 1:
                // State 1 shows the booking card filled from the stored guide fields and stops
                // refreshing nearby guides so the booked guide's marker stays alone.
                ToastUtil.showDebugToast(getContext(), "恭喜预约成功，很快有导游来接你");
                mConfigSlideBar.setVisibility(GONE);
                mGuideBookSuccessView.setVisibility(VISIBLE);
                mGuideBookSuccessView.setData(mBookGuidePhone, mBookGuideName, mBookGuideAvaterUrl, mBookGuideScore);
                mChargeTip.stopCharging();
                mChargeTip.setGuidePhone(mBookGuidePhone);
                mBaiduMap.ifNeedRefreshNearByGuider(false);
                break;
            // State 2 leaves the charge box alone, since startOrder has already started it.
            case 2:
                mConfigSlideBar.setVisibility(GONE);
                mGuideBookSuccessView.setVisibility(GONE);
                mBaiduMap.ifNeedRefreshNearByGuider(false);
                break;

        }

    }

    /**
     * Called by the booking card after a cancel; the views are redrawn from whatever state the
     * cancel left.
     */
    @Override
    public void cancelCallBack() {
        updateUi();
    }

    /**
     * Called by the charge box when charging starts; the booking card is hidden at once before
     * updateUi redraws for the current state.
     */
    @Override
    public void startCharge() {
        if (mGuideBookSuccessView != null) {
            mGuideBookSuccessView.setVisibility(GONE);
        }
        updateUi();
    }

    /**
     * A new dialog is built on each call with the current guide type and sex, and is kept so a
     * later sex result can update it.
     */
    public void showQuickOption() {
        mBookGuideDialog = new QuickOptionDialog(getContext(), this, mCurrentGuideType);
        mBookGuideDialog.setCancelable(true);
        mBookGuideDialog.setGuideSex(mGuideSex);
        mBookGuideDialog.show();

    }

    /**
     * Does nothing until setTitleListener has supplied a listener.
     */
    public void setTitleCity(boolean outSide) {

        if (mSetTitle != null) {
            mSetTitle.setTitle(outSide);
        }

    }

    public void setTitleListener(SetTitle listener) {

        mSetTitle = listener;

    }

    public interface SetTitle {

        void setTitle(boolean outSide);
    }


    /**
     * An inner class so it can reach the map, charge box and order handlers of the enclosing view.
     */
    public class GuideLocationUpdateReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if ("top.talvenia.tourist.GUIDE_LOCATION_UPDATE".equals(intent.getAction())) {
                    // The coordinates arrive as strings; Double.parseDouble throws if either is
                    // missing or not numeric.
                    String latitude = intent.getStringExtra("latitude");
                    String longitude = intent.getStringExtra("longitude");
                    intent.getStringExtra("phone");
                    LatLng currentGuideLoc = new LatLng(
                            Double.parseDouble(latitude), Double.parseDouble(longitude));
                    Log.i("maptrace","onReceive ="+OrderState.getIntance().getOrderState());
                    // In state 2 a position extends the trip line; in state 1 it only moves the
                    // guide marker, passing null for the picture; in other states it is dropped.
                    if (OrderState.getIntance().getOrderState()==2) {
                        mBaiduMap.drawLine(currentGuideLoc);
                    } else if (OrderState.getIntance().getOrderState()==1){
                        Log.i("maptrace","GuideLocationUpdateReceive");
                        mBaiduMap.updateGuideLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), null);
                    }



                } else if ("top.talvenia.tourist.START_ORDER".equals(intent.getAction())) {
                    ChargeInfo chargeInfo = (ChargeInfo)intent.getSerializableExtra("top.talvenia.tourist.START_ORDER_charge_info");
                    startOrder(chargeInfo);
                }
                else if ("top.talvenia.tourist.END_ORDER".equals(intent.getAction())) {
                    // Ending the trip only sets state 3 and stops charging; updateUi is not
                    // called, and the guard means a later poll reporting status 3 finds the state
                    // already 3.
                    if (OrderState.getIntance().getOrderState()!=3) {
                        OrderState.getIntance().setOrderState(3);
                        mChargeTip.stopCharging();
                    }
                }
                else if ("top.talvenia.tourist.CANCEL_ORDER".equals(intent.getAction())) {
                    cancelOrderByGuide();
                }
            } else {
                ToastUtil.showDebugToast(getContext(), "收到广播，但是intent是null");
            }
        }
    }

}
