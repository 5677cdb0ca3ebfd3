/*
 * Main tabbed screen. onCreate runs a fixed order: it registers with ApkKiller and loads user id,
 * ticket and login version into CommonVar. It then registers chat and push, builds the tab pager,
 * requests the city list and listens for a booking broadcast. mViewPager and mPagerAdapter are
 * shared by the tab listener, result routing and the receiver, which forward work to fragments by
 * tab index. Back must be pressed twice within two seconds to save CommonVar and end the app.
 */
package top.talvenia.tourist.controller.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.ralratix.testtalk.chat.IMManager;

import java.security.interfaces.RSAPublicKey;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.ApkKiller;
import top.talvenia.tourist.controller.activity.base.BaseFragmentActivity;
import top.talvenia.tourist.controller.adapter.SampleFragmentPagerAdapter;
import top.talvenia.tourist.controller.fragment.FirstParentFragment;
import top.talvenia.tourist.controller.receiver.xg.XgRegister;
import top.talvenia.tourist.crypt.helper.RSAHelper;
import top.talvenia.tourist.firstpageview.NewGuideView;
import top.talvenia.tourist.found.LocalServicePlaceSelectActivity;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.CirclePageParams.LocationParam;
import top.talvenia.tourist.model.api.params.GetAccessKeyParams;
import top.talvenia.tourist.model.api.response.CirclePageResponse.LocationResponse;
import top.talvenia.tourist.model.api.response.GetAccessKeyResponse;
import top.talvenia.tourist.utils.FileUtil;
import top.talvenia.tourist.utils.LogU;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.ToastUtil;
import top.talvenia.tourist.widgets.CustomViewPager;
import top.talvenia.tourist.widgets.FirstPageTitleBar;

public class MainActivityNew extends BaseFragmentActivity {

    public static final String BOOK_GUIDE_FROM_PERSON_CENTER_ACTION = "book_guide_from_person_center";

    public static final String LOG_TAG = MainActivityNew.class.getSimpleName();

    /**
     * The activity itself, used as the Context for toasts and requests.
     */
    private Activity mContext;

    /**
     * Read once in initData and sent by push registration and the access-key request; initCityList
     * reads CommonVar's user id instead.
     */
    private String mUserId;

    private CustomViewPager mViewPager;

    private SampleFragmentPagerAdapter mPagerAdapter;

    private ReceiveBroadCast mReceiveBroadCast;

    private NewGuideView mNewGuideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        // Paired with removeActivity in onDestroy and with killApp on the double back press.
        ApkKiller.addActivity(this);

        // Must run first: it fills mUserId, which initXinGePush reads, and puts the ticket into
        // CommonVar before initCityList sends its request.
        initData();

        registerIM();

        initXinGePush();

        initTab();

        initCityList();

        // Registered after initTab because the receiver switches mViewPager and reads
        // mPagerAdapter, which must already exist.
        registerBroadcast();

        // The overlay guide shows only while the firstEntry preference has not stored
        // firstDescription as true; this class never writes it.
        if (getFirstFlag()) {
            mNewGuideView = (NewGuideView) findViewById(R.id.first_entry_new_guide);
            mNewGuideView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when the key is absent or false, since getBoolean falls back to false.
     */
    public boolean getFirstFlag() {
        SharedPreferences pref = getSharedPreferences("firstEntry", MODE_PRIVATE);
        return !pref.getBoolean("firstDescription", false);
    }

    private void registerIM() {
        IMManager.getInstace().registerIM(getApplicationContext());
    }

    private void initData() {
        mContext = this;
        mUserId = SettingUtil.getUserId(mContext);
        CommonVar.getInstance().setTicket(SettingUtil.getTicket(this));
        CommonVar.getInstance().setLoginVersion(SettingUtil.getLoginVersion(this));
        Log.i("loginerror", "" + CommonVar.getInstance().getLoginVersion());
    }

    /**
     * Each place whose name contains currentCity overwrites the map city id, so with several
     * matches the last in list order wins. With no match, or a null argument, the previous id
     * stays.
     */
    private void setCurrentCityId(String currentCity, List<LocationResponse.Data> placelist) {
        if (currentCity != null && placelist != null) {
            for (LocationResponse.Data data : placelist) {
                if (data.getPlacename().contains(currentCity)) {
                    CommonVar.getInstance().setCurrentMapCityId(data.getPlaceid());
                }
            }
        }
    }

    /**
     * 信鸽推送
     */
    private void initXinGePush() {
        XgRegister.registerXG(getApplicationContext(), mUserId);
    }

    /**
     * Asynchronous: on success the list replaces CommonVar's city list and the current city is
     * resolved against it; on failure nothing changes.
     */
    private void initCityList() {
        LocationParam params = new LocationParam();
        params.setPhone(CommonVar.getInstance().getUserId());
        HttpRequest.getInstance().executorAsyncRequest(this, Api.GET_LOCATION_LIST.url, params,
                new HttpCallBackIntercept<LocationResponse>(this, LocationResponse.class) {
            @Override
            public void onSuccess(LocationResponse obj) {
                List<LocationResponse.Data> list = obj.getData().getPlacelist();
                CommonVar.getInstance().setCityList(list);
                setCurrentCityId(CommonVar.getInstance().getCurrentCity(), list);
            }

            @Override
            public void onFail(Object obj) {

            }
        });
    }

    private void initTab() {
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        mViewPager.setScanScroll(false);
        mPagerAdapter = new SampleFragmentPagerAdapter(getFragmentManager(), this);
        // The offscreen limit set next keeps up to three pages alive on each side of the current
        // one, so neighbouring tab pages are not torn down when switching.
        mViewPager.setAdapter(mPagerAdapter);
        // 左右预加载页面的个数
        mViewPager.setOffscreenPageLimit(3);
        // Give the TabLayout the ViewPager
        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // 绑定ViewPager
        tabLayout.setupWithViewPager(mViewPager);
        // add listener
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // smoothScroll is false, so tapping a distant tab jumps straight to it without
                // scrolling through the pages between.
                mViewPager.setCurrentItem(tab.getPosition(), false);
            }
        });
        // 因为使用了自定义tab，所以要重新设置一下
        int tabCount = tabLayout.getTabCount();
        // setupWithViewPager builds the tabs from the adapter, so the custom views are set after
        // it, one per tab index.
        for (int i = 0; i < tabCount; ++i) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(mPagerAdapter.getTabView(i));
        }

        // The GPS check runs 2000 ms after the tabs are built, posted through the pager onto the
        // UI thread.
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                GpsInfo();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy and the ApkKiller entry removed
        // after it; the null check covers a destroy before registerBroadcast ran.
        unRegisterBroadcast();
        super.onDestroy();
        ApkKiller.removeActivity(this);
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10000 ms stores that time. A second press at 11500 is 1500 ms
            // later, within 2000, so CommonVar is saved and the app killed. One at 12500 would be
            // 2500 ms later and only show the toast again. Either way the key is consumed.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.showShortToast(mContext, getString(R.string.text_press_to_exit));
                exitTime = System.currentTimeMillis();
            } else {
                FileUtil.saveCommonVarToFile(this);
                ApkKiller.killApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取加密密钥
     */
    private void getReaKey() {
        GetAccessKeyParams params = new GetAccessKeyParams();
        params.setPhone(mUserId);
        HttpRequest.getInstance().executorAsyncRequest(mContext, Api.GET_ACCESS_KEY.url, params,
                new HttpCallBackIntercept<GetAccessKeyResponse>(this,
                        GetAccessKeyResponse.class) {

            @Override
            public void onSuccess(GetAccessKeyResponse obj) {
                onGetAccessKeyCallBack(obj);
            }

            @Override
            public void onFail(Object obj) {

            }
        });
    }

    /**
     * Decrypts the server's key with the public key from RSAHelper.getPublicKeyByEN and stores key
     * and version in CommonVar; only the key's length is logged. An exception while decrypting or
     * reading the data is printed and nothing is stored.
     */
    public void onGetAccessKeyCallBack(GetAccessKeyResponse response) {
        String key;
        if (response != null) {
            LogU.d(LOG_TAG, response.toString());
            RSAPublicKey publicKey = RSAHelper.getPublicKeyByEN();
            try {
                key = RSAHelper.decrypt(response.getData().getKey(), publicKey);
                LogU.d(LOG_TAG, "aes ver is:" + response.getData().getVer());
                int i = key.length();
                LogU.d(LOG_TAG, "aes pwd length is:" + i);
                CommonVar.getInstance().setAesKey(key);
                CommonVar.getInstance().setAesKeyVer(response.getData().getVer());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogU.d(LOG_TAG, "GetAccessKeyResponse == null");
        }
    }

    // 把结果转给对应的tab页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes map to tabs: 355 and FirstPageTitleBar.REQUEST_CODE go to tab 0, the
        // service place code to tab 2. Any other code is dropped, and super is not called.
        if(requestCode == 355) {
            mPagerAdapter.getItem(0).onActivityResult(requestCode, resultCode, data);
        } else if(requestCode == LocalServicePlaceSelectActivity.SERVICE_PLACE_REQUEST_CODE) {
            mPagerAdapter.getItem(2).onActivityResult(requestCode, resultCode, data);
        } else if(requestCode == FirstPageTitleBar.REQUEST_CODE) {
            mPagerAdapter.getItem(0).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void GpsInfo() {
        // The dialog appears only when GPS is off and the first-entry guide is not being shown.
        if (!isOPen(this) && !getFirstFlag())
            dialog();
    }

    /**
     * Only the GPS provider is checked, so network location alone still counts as off.
     */
    public boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gps;
    }

    /**
     * Tries the location settings screen and falls back to the general settings screen if none
     * handles it; a failure there is ignored. NEW_TASK applies to both attempts.
     */
    public void openGPS() {
        Intent intent = new Intent();
        intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setAction("android.settings.SETTINGS");
            try {
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请打开GPS开关！");
        builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openGPS();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.create().show();
    }

    private void registerBroadcast() {
        mReceiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BOOK_GUIDE_FROM_PERSON_CENTER_ACTION);
        registerReceiver(mReceiveBroadCast, filter);
    }

    private void unRegisterBroadcast() {
        if (mReceiveBroadCast != null) {
            unregisterReceiver(mReceiveBroadCast);
        }
    }

    /**
     * Switches to the first tab and passes the booking intent to its fragment; the cast requires
     * adapter item 0 to be a FirstParentFragment.
     */
    private class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BOOK_GUIDE_FROM_PERSON_CENTER_ACTION.equals(intent.getAction())) {
                mViewPager.setCurrentItem(0);
                FirstParentFragment firstParentFragment = (FirstParentFragment) mPagerAdapter.getItem(0);
                firstParentFragment.onBookReceiver(intent);
            }
        }
    }
}
