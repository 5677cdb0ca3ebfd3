/*
 * Initializes the app-wide libraries once per process: map SDK, push debug mode, crash reporting,
 * image display, bug reporting, channel detection, statistics and the chat module, in that order.
 * Channel detection stores its result through SettingUtil and initMta reads it back, which is why
 * channel detection must run first.
 */
package top.talvenia.tourist.controller.applicaiton;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.mapapi.SDKInitializer;
import com.bugtags.library.Bugtags;
import com.ralratix.testtalk.chat.utils.PathUtil;
import com.tencent.android.talk.IMCloudManager;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.Iterator;
import java.util.List;

import top.talvenia.tourist.utils.DisplayImageUtil;
import top.talvenia.tourist.utils.LogU;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.ToastUtil;
import top.talvenia.tourist.utils.channel.ChannelUtil;

public class TouristApplication extends Application {

    private static final String LOG_TAG = TouristApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

        /***** 百度地图SDK初始化 *****/
        //在使用SDK中的任何组件之前，都需要调用 SDKInitializer.initialize(Context)来初始化BMap SDK
        SDKInitializer.initialize(getApplicationContext());

        /***** 信鸽推送服务设置测试环境 *****/
        //开启测试环境，正式提交需要关闭
        XGPushConfig.enableDebug(getApplicationContext(), true);

        /***** bugly初始化 *****/
        // 第一个参数是APP ID
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        /***** 第三方图片视图框架 *****/
        DisplayImageUtil.init(getApplicationContext());

        /***** Bugtags 初始化 *****/
        initBugTags();

        /***** 渠道识别,优先级在Mta之上 *****/
        initChannel();

        /***** mta初始化 *****/
        initMta();

        /***** CLOUDTalk的init和目录初始化 *****/
        initYunTalk();

        // getMySign returns null unless debug logging is on; in debug builds this logs the app's
        // own signature.
        LogU.d(LOG_TAG, "sign is:" + getMySign());
    }

    private void initYunTalk() {
        IMCloudManager.start(getApplicationContext());
        // Starts the chat cloud service, then sets up PathUtil's directories with the given names
        // and this Application as context.
        PathUtil.getInstance().initDirs("dingding", "daoyou", this);
    }

    private void initChannel() {
        parseChannel();
    }

    private void initBugTags() {
        Bugtags.start( "YOUR_BUGTAGS_APP_KEY", this, 2 );
    }

    private void initMta() {
        try {
            StatConfig.setInstallChannel(this, SettingUtil.getChannel(this));//应用渠道号
            // 1000 * 60 * 30 gives 1,800,000 ms.
            StatConfig.setSessionTimoutMillis(1000 * 60 * 30);//30分钟
            // If any call here throws MtaSDkException, it is only printed and start-up goes on.
            StatService.startStatService(this.getApplicationContext(), null, "2.0.4");
        } catch (MtaSDkException e) {
            //mta sdk配置错误
            e.printStackTrace();
        }
    }

    private void parseChannel() {
        String channelCode = SettingUtil.getChannel(this);

        // A channel saved by an earlier launch wins, so ChannelUtil is consulted only while
        // nothing non-empty is stored.
        if (channelCode != null && !"".equals(channelCode)) {
            return;
        }

        channelCode = ChannelUtil.getChannel(this);
        if (channelCode != null && !"".equals(channelCode)) {
            SettingUtil.setChannel(this, channelCode);
            ToastUtil.showDebugToast(this, "渠道包设置成功" + channelCode);
        } else {
            // On failure nothing is saved, so the next launch tries parsing again, and initMta
            // passes on whatever SettingUtil returns.
            ToastUtil.showDebugToast(this, "解析渠道包失败");
        }
    }

    private String getMySign() {
        String sign = null;
        if (LogU.IS_DEBUG_LOG) {
            // Scans every installed package together with its signatures and stops at the one
            // whose name equals this app's package.
            List<PackageInfo> apps = getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
            Iterator<PackageInfo> iter = apps.iterator();
            while (iter.hasNext()) {
                PackageInfo packageinfo = iter.next();
                String packageName = packageinfo.packageName;
                if (
                        packageName.equals(getPackageName())
                        ) {
                    // Only the first signature is taken, converted with toCharsString.
                    sign = packageinfo.signatures[0].toCharsString();
                    break;
                }
            }
        }
        return sign;
    }
}
