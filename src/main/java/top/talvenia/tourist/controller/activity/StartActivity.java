/*
 * Acts as the launch screen: it reads the saved user id and ticket, asks UpdateManager to check
 * for a new version, and picks the next screen only when UpdateManager calls back through
 * callBack. With no saved user id it opens the first-entry page on the first launch, or the
 * login/register page otherwise. With a saved id it tries an automatic login over HTTP and routes
 * on the reply. A boolean in the private "firstEntry" preferences, read by getFirstFlag and
 * written by setFirstFlag, marks the first launch, and each route ends by finishing this activity.
 */
package top.talvenia.tourist.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.ralratix.testtalk.chat.IMManager;
import com.ralratix.testtalk.chat.bean.IMUserInfo;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.ApkKiller;
import top.talvenia.tourist.controller.updater.UpdateManager;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBack;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.LoginParams;
import top.talvenia.tourist.model.api.response.LoginResponse;
import top.talvenia.tourist.model.constants.MtaCustomKey;
import top.talvenia.tourist.utils.LogU;
import top.talvenia.tourist.utils.MtaUtils;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.ToastUtil;

public class StartActivity extends Activity implements UpdateManager.CheckNewVersionFinishCallBack {

    private static final String LOG_TAG = StartActivity.class.getSimpleName();

    private Activity mContext;

    private String mUserId;

    private String mTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Registered here and removed in onDestroy, so ApkKiller holds this activity only while it
        // is alive.
        ApkKiller.addActivity(this);

        // initData must run before checkVersion, because the version callback leads to startLogic,
        // which reads mUserId and mTicket.
        initData();

        checkVersion();
    }

    private void checkVersion() {
        //判断版本信息
        UpdateManager updateManager = new UpdateManager(this, this);
        // Routing waits for this check: startLogic is reached only through callBack, which
        // UpdateManager invokes on this activity.
        updateManager.checkNewVersion();
    }

    private void initData() {
        mContext = this;
        mUserId = SettingUtil.getUserId(mContext);//拿到已经保存的userID

        mTicket = SettingUtil.getTicket(mContext);//拿到已经保存的ticket
    }

    private void startLogic() {
        //1.如果想要自动登录，userId不为空,加载用户登录数据

        if (mUserId == null || "".equals(mUserId)) {//2.如果用户第一次登录或者注册账号为空

            //3.如果用户是第一次登录该app，拿到用户是第一次登录的标志

            if (getFirstFlag()) {

                //4.第一次进入app，跳转到FirstEntryPageActivity

                Intent intent = new Intent(mContext, FirstEntryPageActivity.class);

                // Type 1 marks the first-entry page as reached without a login; the successful
                // auto-login path passes 0 instead.
                intent.putExtra("type", 1);

                startActivity(intent);

                //5.存储标志
                setFirstFlag();
                finish();

                //6.不是第一次进入app，进入登录注册页面
            } else {

                // This path finishes StartActivity after a one-second delay; the first-entry
                // and main-screen paths finish it at once.
                goLoginOrRegister();
            }

        } else {
            //7.已保存userId，自动登录
            loginAuto();
        }
    }

    /**
     * 自动登录
     */
    private void loginAuto() {
        //包装请求参数
        LoginParams params = new LoginParams();

        // The saved user id is sent in the phone field, together with the ticket read in initData.
        params.setPhone(mUserId);
        params.setTicket(mTicket);
        params.setType(1);

        params.setDevice(0);

        //执行请求
        HttpRequest.getInstance().executorAsyncRequest(StartActivity.this, Api.LOG_IN.url, params,

                new HttpCallBack<LoginResponse>(LoginResponse.class) {

                    // The saved state is written only when code is 0, data and user are present
                    // and the ticket is non-empty; every other reply goes to onFail.
                    @Override
                    public void onSuccess(LoginResponse obj) {

                        if (obj != null) {
                            if (obj.getCode() == 0 && obj.getData() != null
                                    && obj.getData().getUser() != null) {
                                if (obj.getData().getTicket() != null && !"".equals(obj.getData().getTicket())) {

                                    //将用户登录票据存入
                                    SettingUtil.setTicket(mContext, obj.getData().getTicket());
                                    // The saved user id is overwritten with the phone from the
                                    // reply, while CommonVar below keeps the id that was sent.
                                    SettingUtil.setLoginVersion(mContext,obj.getData().getUser().getLogin_version());
                                    SettingUtil.setUserId(mContext,obj.getData().getUser().getPhone());

                                    // CommonVar keeps the same session values in memory alongside
                                    // the copies saved through SettingUtil.
                                    CommonVar.getInstance().setTicket(obj.getData().getTicket());
                                    CommonVar.getInstance().setUserId(mUserId);
                                    CommonVar.getInstance().setLoginVersion(obj.getData().getUser().getLogin_version());

                                    ToastUtil.showShortToast(mContext, "登录成功");
                                    MtaUtils.trackCustomEvent(mContext, MtaCustomKey.login_auto_success.toString());

                                    //保存YUNTALK的用户信息
                                    IMManager.getInstace().setMyUserInfo(mContext, new IMUserInfo(obj.getData().getUser().getUser_head_pic(),
                                            obj.getData().getUser().getName(),
                                            obj.getData().getUser().getPhone(), 0));

                                    //判断是否为第一次登录app
                                    if (getFirstFlag()) {

                                        Intent intent = new Intent(mContext, FirstEntryPageActivity.class);
                                        // Type 0 marks this entry as coming after a successful
                                        // login, unlike the 1 used on the other two paths.
                                        intent.putExtra("type", 0);
                                        startActivity(intent);

                                        // The flag is written after the first-entry page is
                                        // started, so later successful launches go straight to
                                        // MainActivityNew.
                                        setFirstFlag();

                                    } else {
                                        startActivity(new Intent(mContext, MainActivityNew.class));
                                    }
                                    finish();
                                } else {
                                    onFail(obj);
                                }
                            } else {
                                onFail(obj);
                            }
                        } else {
                            onFail(obj);
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        // obj may be null, or a reply with a non-zero code, missing data or an
                        // empty ticket, since onSuccess forwards all of those here; onFailLog
                        // comes from HttpCallBack.
                        onFailLog(mContext, obj);

                        MtaUtils.trackCustomEvent(mContext, MtaCustomKey.login_auto_fail.toString());

                        // A failed auto-login repeats the first-launch check from startLogic to
                        // choose between the first-entry page and the delayed login/register page.
                        if (getFirstFlag()) {

                            Intent intent = new Intent(mContext, FirstEntryPageActivity.class);
                            intent.putExtra("type", 1);
                            startActivity(intent);

                            setFirstFlag();
                            finish();

                        } else {
                            goLoginOrRegister();
                        }
                    }
                });
    }

    /**
     * 存入完成第一次进入app的状态
     */
    public void setFirstFlag() {
        //得到有个sharPreferences对象，可读写
        SharedPreferences sp = getSharedPreferences("firstEntry", MODE_PRIVATE);

        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean("first", true);//标记已经进入过app

        // commit writes synchronously, so the flag is stored before the caller finishes the
        // activity and a quick relaunch sees it.
        edit.commit();
    }

    /**
     * 判断是不是第一次进入app
     */
    public boolean getFirstFlag() {

        SharedPreferences sp = getSharedPreferences("firstEntry", MODE_PRIVATE);

        String nameKey = "first";

        // The default false makes a missing key read as a first launch, so this returns true until
        // setFirstFlag has stored true.
        return !sp.getBoolean(nameKey, false);
    }

    private void goLoginOrRegister() {
        Class<?> clazz = LoginOrRegisterActivity.class;
        startActivityAndDelay(mContext, clazz, 1000);
    }

    private void startActivityAndDelay(final Context context, final Class clazz, int delayTime) {
        // The Handler binds to the calling thread's looper, here the main thread, so the Runnable
        // runs on the UI thread after delayTime ms; goLoginOrRegister passes 1000.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    startActivity(new Intent(context, clazz));
                } catch (Exception e) {
                    LogU.d(LOG_TAG, "start MainActivity fail!");
                    e.printStackTrace();
                }
                // finish also runs when starting the target throws an Exception, so this screen
                // closes after the delay either way.
                finish();
            }
        }, delayTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApkKiller.removeActivity(this);
    }

    //callback of UpdateManager
    @Override
    public void callBack() {
        // UpdateManager calls this back when its check is done; routing starts here and nowhere
        // else.
        startLogic();
    }
}
