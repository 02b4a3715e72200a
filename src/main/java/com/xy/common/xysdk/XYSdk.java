/*
 * Central static entry point that a host game calls through its Application and Activity lifecycle
 * to set up device identifiers, remote configuration, channel reporters, login, floating ball,
 * heartbeat and shake handling. init(Application, ...) gathers device data and starts fetchConfig
 * on a background thread; a second thread waits on initLatch until that fetch ends and then sets
 * up reporters that need config. onCreate (or onRequestPermissionsResult after the phone-state
 * request) runs startTasks, which fetches settings and verify images, starts the one-minute timer
 * and the five-minute heartbeat, and migrates stored accounts. onResume/onPause/onStart/onDestroy
 * must be forwarded from each game Activity so the heartbeat, floating ball, shake listener and
 * broadcast receivers are started and torn down in step. Almost all state lives in static fields
 * shared with StringUtils, XYLoginCenter and XYPayCenter.
 */
package com.xy.common.xysdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;
import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XY2Config;
import com.xy.common.xysdk.data.XY2Pics;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.ui.ActivityControlReceiver;
import com.xy.common.xysdk.ui.LoginWindowManager;
import com.xy.common.xysdk.ui.XYFloatingItems;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.ui.XYServiceActivity;
import com.xy.common.xysdk.ui.XYUserAgreementPrivacyActivity;
import com.xy.common.xysdk.util.AppIdUtil;
import com.xy.common.xysdk.util.AppInfoUtils;
import com.xy.common.xysdk.util.BaiduReporter;
import com.xy.common.xysdk.util.ButtonStyleUtil;
import com.xy.common.xysdk.util.EventReporter;
import com.xy.common.xysdk.util.ExitCleanupUtil;
import com.xy.common.xysdk.util.GdtReporter;
import com.xy.common.xysdk.util.KuaiShouReporter;
import com.xy.common.xysdk.util.MsaOaidProvider;
import com.xy.common.xysdk.util.OaidHelper;
import com.xy.common.xysdk.util.PackageInfoUtil;
import com.xy.common.xysdk.util.PermissionUtil;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.SimulatorDetector;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.TapUtil;
import com.xy.common.xysdk.util.UCSdkUtil;
import com.xy.common.xysdk.widget.AccountStore;
import com.ys.floatingitem.OverlayPermissionChecker;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class XYSdk {
    /**
     * Single repeating timer created by timer(); it is cancelled before a new one is made and
     * again in onDestroy, so at most one schedule runs at a time.
     */
    private static Timer refreshTimer;
    public static final int FLAG_SCANQCODE = 0x4E8D;
    /**
     * Sent with every timer tick: "0" while at least one Activity is started, "1" once the started
     * count drops back to zero.
     */
    private static String onlineState = "0";
    /**
     * Request code used by requestAlertWindowPermission when opening the overlay-permission
     * settings screen.
     */
    public static final int REQUEST_ALERT_WINDOW_PERMISSION = 0x110;
    /**
     * Request code passed by onCreate to PermissionUtil.checkPermission;
     * onRequestPermissionsResult matches it to run startTasks.
     */
    public static final int XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0x1001;
    public static final int XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0x1002;
    public static final int XYYOU_PERMISSIONS_REQUEST_OR_CODE_LOGIN = 0x1006;
    public static XY2Config config;
    public static XY2Settings settings;
    public static XY2Pics XY2Pics;
    public static String gameId;
    public static String gameType;
    public static XYUserInfo userInfo;
    /**
     * Maps activity.toString() to the ActivityControlReceiver registered in onCreate, so onDestroy
     * can unregister the same instance for that Activity.
     */
    private static Map<String, BroadcastReceiver> receivers = new HashMap();
    /**
     * Set by onResume so that a heartbeat is still started if onResume ran before startTasks
     * created mHandler; startTasks clears it once it has sent the first message.
     */
    private static boolean isRequest = false;
    /**
     * Created once in startTasks and reused; its self-rescheduling message 0 is the heartbeat
     * loop.
     */
    private static HeartbeatHandler mHandler = null;
    public static boolean isPCLogin = false;
    public static boolean isOtherLogin = false;
    public static boolean isFirstOtherLogin = true;
    /**
     * Number of Activities currently started; the 0 to 1 and 1 to 0 transitions mark the app
     * entering and leaving the foreground.
     */
    private static int resumedCount = 0; //计数

    public static void setUpateCallBack(XYUpdateCallback xyUpdateCallback) {
        // Stores the callback straight on the XYPayCenter singleton, so only the most recent
        // callback is kept.
        XYPayCenter.instance().xyUpdateCallback = xyUpdateCallback;
    }

    /**
     * 初始化
     */
    public static void init(final Application application, final String gameId, Boolean isBugly) {
        // A cached OAID is used first; only when it is empty, and only on Android P or later, is
        // an asynchronous request made, whose result is stored in StringUtils.oaid and saved so
        // later launches skip the request.
        try {
            //获取oaid
            StringUtils.oaid = OaidHelper.readOaid(application.getApplicationContext());
            if (TextUtils.isEmpty(StringUtils.oaid)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    MsaOaidProvider.requestOaid(application, new MsaOaidProvider.OaidCallback() {
                        @Override
                        public void onOaid(String oaid) {
                            StringUtils.oaid = oaid;
                            EventReporter.debug("===oaid" + oaid);
                            OaidHelper.saveOaid(application, oaid);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //获取是否模拟器
            StringUtils.isSimulator = SimulatorDetector.getInstance().isSimulator(application, 0);
            if (StringUtils.isSimulator) {
                StringUtils.isSimulatorid = "1";
            } else {
                StringUtils.isSimulatorid = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Memory figures are stored as strings for fetchConfig's query; on failure they keep
            // whatever value they had before.
            StringUtils.total_memory = StringUtils.getTotalMemory(application) + "";
            StringUtils.run_memory = StringUtils.getAvailMemory(application) + "";
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Must run before the crash-report setup below, because the channel string is built from
        // StringUtils.appid and StringUtils.aid which this call fills in; gameType is left as the
        // empty string on this path.
        init(application, gameId, "");

        Soul.litBonfire(application, false);

        //CrashReport
        if (isBugly) {
            CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false);
            // Channel is appid and aid joined by a dash, e.g. appid 100 and aid 7 give "100-7".
            CrashReport.setAppChannel(application, StringUtils.appid + "-" + StringUtils.aid);
            CrashReport.setAppPackage(application, application.getPackageName());
            CrashReport.setAppVersion(application, AppInfoUtils.getVersionCode(application) + "");
        }
        // Counts started Activities across the whole app so foreground and background changes are
        // reported once, not per Activity.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                // When the last started Activity stops, the app is treated as backgrounded and, if
                // a user is logged in, StringUtils.gameonlineout is sent with "0".
                resumedCount--;
                if (resumedCount == 0) {
                    //当前应用处于非前台状态
                    onlineState = "1";
                    if (XYLoginCenter.getUser() != null) {
                        StringUtils.gameonlineout(activity, "0", userInfo.id, userInfo.token, false);
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Checked before incrementing, so only the first Activity to start after a
                // background period sets onlineState to "0" and reports "1".
                if (resumedCount == 0) {
                    //当前应用处于前台状态
                    onlineState = "0";
                    if (XYLoginCenter.getUser() != null) {
                        StringUtils.gameonlineout(activity, "1", userInfo.id, userInfo.token, false);
                    }
                }
                resumedCount++;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        //---------------------------------------------------------
        //配置
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchConfig(application);
            }
        }).start();
        //---------------------------------------------------------
        //配置返回后初始化渠道上报，不阻塞主线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this worker thread until the first fetchConfig completes; initLatch
                    // starts at 1, so later countDown calls from repeated fetchConfig runs have no
                    // further effect.
                    initLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //---------------------------------------------------------
                if (config != null) {
                    // isGDT reads the id and secret that fetchConfig stored in XYPayCenter through
                    // setGDT, which is why this check must wait for the latch.
                    if (isGDT()) {
                        GdtReporter.init(application, XYPayCenter.instance().gdtId, XYPayCenter.instance().gdtSec, XYPayCenter.instance().gdtPackage_id);
                    }
                    //UC
                    if (config.isUCAppid() && config.isUCAppname()) {
                        UCSdkUtil.init(application, config.ucappid, config.ucappname);
                        UCSdkUtil.start();
                    }
                    //UC_END
                    //BAIDU
                    if (config.isBaiduAppid() && config.isBaiduAppname()) {
                        DebugLog.error("上报百度 init");
                        // The app id from config is a string and is parsed to long here; both
                        // Baidu branches call the same init, one per configured pair.
                        BaiduReporter.init(application, Long.parseLong(config.baiduappid), config.baiduappname);
                    }
                    if (config.isBaidusosoAppid() && config.isBaidusosoAppname()) {
                        DebugLog.error("上报百度凤巢 init");
                        BaiduReporter.init(application, Long.parseLong(config.baidusosoappid), config.baidusosoappname);
                    }
                    //BAIDU_END
                }
            }
        }).start();
    }

    /**
     * 初始化sdk
     *
     * @param context
     * @param gameId
     * @param gameType
     */
    public static void init(Application context, String gameId, String gameType) {
        // Stores identifiers in static fields read by fetchConfig and checkUpdate; the version and
        // app id fields are left unchanged if the package lookup throws, but AppIdUtil.init still
        // runs.
        XYSdk.gameId = gameId;
        XYSdk.gameType = gameType;
        try {
            StringUtils.appVersionName = AppInfoUtils.getVersionName(context);
            StringUtils.appid = AppIdUtil.getAppId(context);
            StringUtils.aid = AppIdUtil.getAid(context);
            StringUtils.channelLock = AppIdUtil.getChannelLock(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppIdUtil.init(context);
    }

    /**
     * Main start sequence after the phone-state permission step; reached from onCreate when the
     * check returns 0, or from onRequestPermissionsResult otherwise.
     */
    private static void startTasks(Activity activity) {
        // These reporters are only initialised when config has already arrived from fetchConfig;
        // if it has not, they are skipped on this run.
        if (config != null) {
            //TAP
            if (config.isTappid() && config.isTappname()) {
                TapUtil.init(activity, config.tappid, StringUtils.appid + StringUtils.aid);
            }
            //TAP_END
            //快手
            if (config.isKappid() && config.isKappname()) {
                KuaiShouReporter.init(activity, config.kappid, config.kappname);
            }
            //快手_END
            if (config != null) {
                //BAIDU
                if (config.isBaiduAppid() && config.isBaiduAppname()) {
                    // Only starts the reporter; its init happens on the background thread in init
                    // once config has arrived.
                    BaiduReporter.start();
                }
                if (config.isBaidusosoAppid() && config.isBaidusosoAppname()) {
                    BaiduReporter.start();
                }
                //BAIDU_END
            }
        }
        // State "1" makes handleStartStep fetch settings, verify-code images and config again, or
        // show a retry dialog when offline.
        handleStartStep(activity, "1");
        XYLoginCenter.instance().init(activity);
        timer(activity);
        //心跳计时器任务
        if (mHandler == null) {
            mHandler = new HeartbeatHandler(activity.getApplicationContext());
        }
        if (isRequest) {
            // hasMessages(0) prevents a second self-rescheduling chain from being started
            // alongside one already queued.
            if (!mHandler.hasMessages(0)) {
                mHandler.sendEmptyMessage(0);
                isRequest = false;
            }
        }
        // Copies every account from the older PreferenceUtils list into AccountStore with the
        // current time, then empties the list so the migration is not repeated.
        ArrayList<XYAccount> list = PreferenceUtils.getAccountList(activity);
        if (list != null && list.size() > 0) {
            for (XYAccount bean : list) {
                new AccountStore(activity).save(new AccountRecord(bean.account, bean.password, System.currentTimeMillis(), "", "", "0"));
            }
        }
        PreferenceUtils.setAccountList(activity, new ArrayList<XYAccount>());

        // Requests a one-key registration account; on success it becomes the first saved account
        // only when AccountStore holds nothing yet.
        Soul.loopGet(StringUtils.AESencryption(activity, new StringBuilder().append("&isonekeyusername=1"), "https://sdk-api.example/sdkv3/account/getRegAccount"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                        new TypeToken<XYCommonResp<EncryptedResult>>() {
                        }, activity) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> resp = response.body();
                        if (response.body().isSuccess()) {
                            // The response carries encrypted data plus a key; AESdecrypt turns
                            // them into the JSON parsed into XY2BindPhone.
                            String json = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                            XY2BindPhone model = new Gson().fromJson(json, XY2BindPhone.class);

                            // Both username and password must be non-empty, otherwise the one-key
                            // fields in StringUtils are left as they were.
                            if (!TextUtils.isEmpty(model.onekeyusername) && !TextUtils.isEmpty(model.onekeypassword)) {
                                StringUtils.onekeyusername = model.onekeyusername;
                                StringUtils.onekeypassword = model.onekeypassword;
                                List<AccountRecord> hisList = new AccountStore(activity).getAll();
                                if (hisList == null || hisList.size() <= 0) {
                                    new AccountStore(activity).save(new AccountRecord(model.onekeyusername, model.onekeypassword, System.currentTimeMillis(), "", "", "0"));
                                }
                            }
                        }
                        // Counted down on both success and error so that whatever waits on
                        // XYLoginCenter's initCountDownLatch is released either way.
                        XYLoginCenter.instance().initCountDownLatch.countDown();
                    }

                    @Override
                    public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                        super.onError(response);
                        XYLoginCenter.instance().initCountDownLatch.countDown();
                    }
                });


    }

    /**
     * ActivityCallBack onRequestPermissionsResult
     *
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        EventReporter.debug("onRequestPermissionsResult");
        // startTasks runs for this request code regardless of grantResults, so the SDK starts
        // whether or not the permission was granted.
        if (requestCode == XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            startTasks(activity);
        }
        // Forwarded to GdtReporter only when isGDT holds and the request code is 4353.
        if (isGDT() && 4353 == requestCode) {
            GdtReporter.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        // Both Baidu branches forward the same result, so with both pairs configured BaiduReporter
        // receives it twice.
        if (config != null) {
            if (config.isBaiduAppid() && config.isBaiduAppname()) {
                EventReporter.debug("baidu onRequestPermissionsResult");
                BaiduReporter.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            if (config.isBaidusosoAppid() && config.isBaidusosoAppname()) {
                EventReporter.debug("baidu onRequestPermissionsResult");
                BaiduReporter.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        // PermissionUtil always receives the result last, after the SDK-specific handlers.
        PermissionUtil.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * exit
     *
     * @param activity
     */
    public static void exit(Activity activity) {
        AppInfoUtils.exitApp(activity);
    }

    /**
     * 交互和处理方法，1为正常逻辑。2为显示用户协议
     *
     * @param activity
     * @param state
     */
    private static void handleStartStep(Activity activity, String state) {
        // When offline, nothing is fetched; a non-cancelable dialog offers retry, which re-enters
        // this method with the same state, or quit.
        if (!StringUtils.isNetworkConnected(activity)) {
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.show();
            dialog.setCancelable(false);
            dialog.setContentView(ResourceUtils.getId(activity, "layout", "xyyou_dialog_select"));
            TextView tvTip = dialog.getWindow().findViewById(ResourceUtils.getId(activity, "id", "xyyou_tv_content_dialog"));
            TextView tvQuit = dialog.getWindow().findViewById(ResourceUtils.getId(activity, "id", "xyyou_tv_ok_dialog"));
            TextView tvRetry = dialog.getWindow().findViewById(ResourceUtils.getId(activity, "id", "xyyou_tv_cancel_dialog"));

            tvQuit.setText("退出");
            tvRetry.setText("重连");
            ButtonStyleUtil.applyTextStyle(tvRetry, XYTheme.buttonSize, XYTheme.buttonColor);
            tvRetry.setBackground(ButtonStyleUtil.createBackground(activity, tvRetry, 0, 0, XYTheme.mainColor, 0, 0, 0, XYTheme.UIRadius));
            tvTip.setText("网络断开，请打开网络");
            tvRetry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    handleStartStep(activity, state);
                }
            });
            tvQuit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    activity.finish();
                    // Quit finishes the Activity and then ends the process with System.exit(0).
                    System.exit(0);
                }
            });
        } else {
            // Any state other than "1" or "2" does nothing when online.
            if (state.equals("1")) {
                fetchSettings(activity);
                getVerifyCodeImages(activity);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchConfig(activity.getApplication());
                    }
                }).start();
            } else if (state.equals("2")) {
                // Uses the callback stored by showUserAgrement, which must be called first for it
                // to be set.
                StringUtils.showUserAgrement(activity, userAgreementCallback);
            }

        }
    }

    /**
     * Set by showUserAgrement and read when handleStartStep reaches state "2".
     */
    private static XY2UserAgreementCallback userAgreementCallback;

    /**
     * onCreate
     *
     * @param activity
     */
    public static void onCreate(Activity activity) {
        // Stores the Activity globally; the shake listener uses it rather than the Activity passed
        // to onStart.
        StringUtils.gameActivity = activity;
        // When checkPermission returns 0, startTasks runs now; otherwise it waits for
        // onRequestPermissionsResult with the same request code.
        if (PermissionUtil.checkPermission(activity, Manifest.permission.READ_PHONE_STATE, XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE) == 0) {
            startTasks(activity);
        }
        GdtReporter.onCreate(activity);
        ActivityControlReceiver receiver = new ActivityControlReceiver(activity);
        // Registers one receiver per Activity for the "activity_control" action and remembers it
        // by activity.toString() for onDestroy.
        activity.registerReceiver(receiver, new IntentFilter("activity_control"));
        receivers.put(activity.toString(), receiver);
    }

    /**
     * onResume
     *
     * @param activity
     */
    public static void onResume(Activity activity) {
        KuaiShouReporter.onResume(activity);
        // Marks that a heartbeat is wanted even if mHandler does not exist yet; startTasks picks
        // this up once it creates the handler.
        isRequest = true;
        if (mHandler != null) {
            // Restarts the heartbeat that onDestroy stopped, without stacking a second chain if
            // one is already queued.
            if (!mHandler.hasMessages(0)) {
                mHandler.sendEmptyMessage(0);
            }
        }
        EventReporter.info("onResume");
        XYLoginCenter.showFloatball(activity);
        if (isGDT()) {
            GdtReporter.onResume(activity);
        }
        TapUtil.onResume(activity);
    }

    /**
     * onPause
     *
     * @param activity
     */
    public static void onPause(Activity activity) {
        KuaiShouReporter.onPause(activity);
        XYLoginCenter.hideFloatball(activity);
        TapUtil.onPause(activity);
    }

    /**
     * onDestroy
     *
     * @param activity
     */
    public static void onDestroy(Activity activity) {
        EventReporter.debug("===onDestroy");
        // Sends the offline report with a final argument of true, unlike the lifecycle callback in
        // init which passes false.
        if (XYLoginCenter.getUser() != null) {
            StringUtils.gameonlineout(activity, "0", userInfo.id, userInfo.token, true);
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        // 清理
        ExitCleanupUtil.cleanup(activity);
        //清理广播
        try {
            String key = activity.toString();
            activity.unregisterReceiver(receivers.get(key));
            receivers.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //销毁处理
        if (mHandler != null) {
            // Removing message 0 stops the heartbeat loop, since each message only reschedules
            // itself from handleMessage.
            mHandler.removeMessages(0);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
        }
        XYLoginCenter.instance().onDestroy(activity);
    }

    /**
     * Shared listener for all Activities; it always forwards to onShake with
     * StringUtils.gameActivity.
     */
    private static SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            onShake(StringUtils.gameActivity, event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    static SensorManager sensorManager;
    static Sensor accelerometer;

    /**
     * onStart
     *
     * @param activity
     */
    public static void onStart(Activity activity) {
        // Shake detection is set up only on Android M or later and only on devices not flagged as
        // simulators; isHadShake records which case applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !StringUtils.isSimulator) {
            StringUtils.isHadShake = true;
            Log.e("XYSDK", "调用onStart  activity.isDestroyed " + activity.isDestroyed());
            // Any earlier registration is removed first so the listener is never registered twice
            // on successive onStart calls.
            if (sensorManager != null && accelerometer != null) {
                sensorManager.unregisterListener(shakeListener);
                sensorManager = null;
                accelerometer = null;
            }
            //获取传感器管理服务
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                //加速度传感器
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                //注册加速度传感器 listener 参数：1.监听信息的监听器；. 2.监听的传感器3  .传感器事件的更新速率
                if (accelerometer != null) {
                    // SENSOR_DELAY_UI sets the event rate; if the device has no accelerometer, no
                    // listener is registered.
                    sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
                }
            }
        } else {
            StringUtils.isHadShake = false;
        }
    }

    /**
     * 摇晃手机事件对象
     */
    private static void onShake(Activity activity, SensorEvent event) {
        // Shakes are ignored until a login has happened.
        if (StringUtils.isLogined == false) {
            return;
        }
        Sensor sensor = event.sensor;
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            //围绕三个坐标轴的加速度
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            //摇一摇打开浮标
            if (Math.abs(x) > 27 || Math.abs(y) > 27) {// 开始摇动触发的事件
                // StringUtils.isFastClick(2000) gates the action, so a single long shake producing
                // many sensor events does not reopen the ball repeatedly.
                if (StringUtils.isFastClick(2000)) {
                    try {
                        // Clears the saved permanent-hide preference and the in-memory hide flags
                        // before showing the ball, so it stays visible after the shake.
                        SharedPreferencesUtil.setParam(activity, "isForeverHideFloat", false);
                        //打开浮标
                        StringUtils.isMobileShakeActivity = false;
                        StringUtils.isHideFloat = false;
                        XYLoginCenter.showFloatball(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 请求悬浮窗权限
     *
     * @param activity
     */
    public static void requestAlertWindowPermission(Activity activity) {
        try {
            // Below Android M nothing happens; any exception shows a Toast telling the user to
            // enable the overlay permission by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StringUtils.getFloatBallPermsion(activity);
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, REQUEST_ALERT_WINDOW_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "请点击【权限管理】-打开【悬浮窗】权限", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 检测权限
     *
     * @param context
     * @return
     */
    public static boolean hasPermissionOnActivityResult(Context context) {
        return OverlayPermissionChecker.hasPermission(context);
    }

    //检测更新
    public static void checkUpdate(Activity activity, String gameid) {
        // Passes the gameType stored by init, which is the empty string when the SDK was started
        // through init(Application, String, Boolean).
        UpdateChecker checker = new UpdateChecker(activity, false);
        checker.checkUpdate(gameid, gameType);
    }

    public static void getFloatBall(Activity activity) {
        // Destroying before creating keeps only one floating-items instance alive.
        XYFloatingItems.destroy();
        XYFloatingItems.create(activity);
        XYFloatingItems.display();
    }

    /**
     * Becomes true only after a successful settings response, so failed attempts can retry on the
     * next startTasks while a success is never fetched again.
     */
    private static boolean stateLoaded = false;

    /**
     * 拉取sdk设置
     */
    private static void fetchSettings(final Context context) {
        if (stateLoaded == true) {
            return;
        }
        String url = "https://sdk-api.example/sdkv3/sdkinit/sdkSettings";
        // The context is cast to Activity in the callbacks, so callers pass an Activity, as
        // handleStartStep does.
        Soul.loopGet(StringUtils.AESencryption(context, new StringBuilder(), url)).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> resp = response.body();
                if (response.body().isSuccess()) {

                    stateLoaded = true;

                    String json = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                    settings = new Gson().fromJson(json, XY2Settings.class);
                    // Applies the theme from settings; the failure and error paths fall back to
                    // the "default" theme and disable automatic login window display.
                    XYLoginCenter.instance().XYTheme(context, settings.XYTheme);
                    EventReporter.info("info:" + json);
                    // initShowWindow and applyAutoLogin both read the settings just parsed, so
                    // they must run after this assignment.
                    initShowWindow();
                    applyAutoLogin((Activity) (context));
                    //新用户协议
                    try {
                        // New-agreement flag is set only when agreements are enabled, a version
                        // was stored before and it differs from the server's; for example stored
                        // "3" and server "4" set it, while an empty stored value does not.
                        if (settings != null && settings.agreementSet != null && !settings.agreementSet.equals("0")) {
                            if (!TextUtils.isEmpty(PreferenceUtils.getAgreementVersion(context))) {
                                if (settings.agreementVersion != null && !PreferenceUtils.getAgreementVersion(context).equals(settings.agreementVersion)) {
                                    StringUtils.isNewUserAgreem = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    XYLoginCenter.instance().XYTheme(context, "default");
                    //不允许自动弹窗
                    LoginWindowManager.getInstance().disableAutoShow();
                }
                // Runs on every successful response, whether or not isSuccess holds, and the error
                // path calls it too, so pay configuration always proceeds.
                XYPayCenter.instance().initConfig((Activity) context, gameId);
            }

            @Override
            public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                super.onError(response);
                //不允许自动弹窗
                LoginWindowManager.getInstance().disableAutoShow();
                XYLoginCenter.instance().XYTheme(context, "default");
                XYPayCenter.instance().initConfig((Activity) context, gameId);
            }
        });
    }

    /**
     * 自动登录界面显示状态
     *
     * @param activity
     */
    private static void applyAutoLogin(Activity activity) {
        // "1" enables automatic login window display, "0" and "2" disable it, and any other value
        // leaves the current state unchanged.
        if (settings.autologin.equals("0")) {
            LoginWindowManager.getInstance().disableAutoShow();
        } else if (settings.autologin.equals("1")) {
            LoginWindowManager.getInstance().enableAutoShow(activity);
        } else if (settings.autologin.equals("2")) {
            LoginWindowManager.getInstance().disableAutoShow();
        }
    }

    /**
     * 配置初始化配置
     *
     * @param app
     */
    private static void fetchConfig(final Application app) {
        // Builds the query from device and app data gathered in init, including OAID, memory and
        // simulator flag, before encryption.
        StringBuilder buffer = new StringBuilder();
        try {
            buffer.append("&bd_vid=" + StringUtils.bdVid);
            buffer.append("&design_id=" + StringUtils.desginId);
            buffer.append("&aid=" + StringUtils.aid);
            buffer.append("&appid=" + StringUtils.appid);
            buffer.append("&version=13.58");
            buffer.append("&model=" + Build.MODEL);
            buffer.append("&package=" + PackageInfoUtil.getPackageName(app));
            buffer.append("&packageVersion=" + PackageInfoUtil.getVersionName(app));
            buffer.append("&gameid=" + XYSdk.gameId);
            buffer.append("&etype=android");
            buffer.append("&oaid=" + StringUtils.oaid);
            buffer.append("&total_memory=" + StringUtils.total_memory);
            buffer.append("&run_memory=" + StringUtils.run_memory);
            buffer.append("&is_simulator=" + StringUtils.isSimulatorid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            okhttp3.Response response = Soul.loopGet(StringUtils.AESencryption(buffer.toString(), "https://sdk-api.example/sdkv3/sdkinit/sdkConfig")).execute();
            // The result object holds two strings, "o" and "t", that AESdecrypt combines into the
            // config JSON.
            JSONObject result = new JSONObject(response.body().string()).optJSONObject("result");
            String json = StringUtils.AESdecrypt(result.optString("o"), result.optString("t"));
            Gson gson = new Gson();
            EventReporter.info("config info:" + json);
            config = gson.fromJson(json, XY2Config.class);
            // LoginWindowManager is initialised only after config has been parsed successfully.
            LoginWindowManager.getInstance().init(app);
            // The package-id request reuses the same query; if it fails, packageId stays "" and
            // setGDT is still called with the config's id and name.
            if (config.isGDTAppid() && config.isGDTAppname()) {
                //获取广点通包id
                String packageId = "";
                try {
                    okhttp3.Response pacakgeResponse = Soul.loopGet(StringUtils.AESencryption(buffer.toString(), "https://sdk-api.example/sdkv3/sdkinit/getQudaoPackageId")).execute();
                    result = new JSONObject(pacakgeResponse.body().string()).optJSONObject("result");
                    String pacakgeJson = StringUtils.AESdecrypt(result.optString("o"), result.optString("t"));
                    JSONObject jsonObject = new JSONObject(pacakgeJson);
                    packageId = jsonObject.optString("package_id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                XYPayCenter.instance().setGDT(config.gdtappid, config.gdtappname, packageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally so the thread waiting on initLatch in init is released even when the
            // request or parsing fails.
            initLatch.countDown();
        }
    }

    /**
     * 初始化首页显示逻辑
     */
    public static void initShowWindow() {
        // Only sets flags to true and never clears them; a trigger list of ["2","3"] with
        // public_show "1" turns on the login and floating-ball flags, and unknown values are
        // ignored.
        if (settings.trigger != null) {
            if (settings.public_show.equals("1")) {
                if (settings.trigger.size() > 0) {
                    for (int i = 0; i < settings.trigger.size(); i++) {
                        switch (settings.trigger.get(i)) {
                            case "1":
                                StringUtils.isPayShowWindow = true;
                                break;
                            case "2":
                                StringUtils.isLoginShowWindow = true;
                                break;
                            case "3":
                                StringUtils.isFloatBallShowWindow = true;
                                break;
                        }
                    }
                }
            }

        }
    }

    /**
     * 用户协议
     *
     * @param activity
     */

    public static void showUserArengt(Activity activity, String state) {
        // The agreement screen is shown only when agreementSet is "2" and
        // PreferenceUtils.getUserAgreem returns 0; otherwise the notice step runs.
        if (settings != null && settings.agreementSet != null && settings.agreementSet.equals("2") && PreferenceUtils.getUserAgreem(activity) == 0) {
            XYLoginCenter.instance().userAgreement(activity, state);
        } else {
            showNotice(activity);
        }
    }

    /**
     * Toggles between calls: set when a notice is shown, then consumed by the next showNotice
     * call, which goes on to login instead of showing the notice again.
     */
    private static boolean mHasNotice;

    //获取公告
    public static synchronized void showNotice(Activity activity) {
        // Second call after a notice: starts login if the agreement flag is set, clears both flags
        // and returns without fetching the notice.
        if (mHasNotice) {
            if (StringUtils.isUserAgreem) {
                XYLoginCenter.instance().isStartLoging = true;
                XYLoginCenter.instance().xyLogin(activity, null);
                StringUtils.isUserAgreem = false;
            }
            mHasNotice = false;
            return;
        }
        if (settings != null && settings.notice_show != null && settings.notice_show.equals("1")) {
            XYLoginCenter.instance().getNotice(activity, false);
            mHasNotice = true;
        } else {
            // With notices off, login starts immediately when the agreement flag is set, and the
            // flag is cleared so it happens once.
            if (StringUtils.isUserAgreem) {
                XYLoginCenter.instance().isStartLoging = true;
                XYLoginCenter.instance().xyLogin(activity, null);
                StringUtils.isUserAgreem = false;
            }
        }
    }

    /**
     * 服务器心跳，每5分钟一次
     */
    private static class HeartbeatHandler extends Handler {

        /**
         * Holds the application context weakly so a queued message does not keep it alive.
         */
        private WeakReference<Context> mContextRef;

        HeartbeatHandler(Context context) {
            mContextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContextRef.get();
            XYLoginCenter.instance().handleMessage(context);
            // Each message reschedules the next one 300000 ms (5 minutes) later, so the loop
            // continues until onDestroy removes message 0.
            sendEmptyMessageDelayed(0, 1000 * 60 * 5);
        }
    }

    /**
     * 间隔一分钟请求一次，上传当前第几分钟
     *
     * @param context
     */

    public static void timer(final Context context) {
        // Resets the start time used by the per-minute reports each time the timer is restarted.
        StringUtils.startTime = StringUtils.getintTime();
        //在任务调度器执行定时任务

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        // Daemon timer, so its thread does not keep the process alive.
        refreshTimer = new Timer(true);//“守护进程”式执行定时任务
        TimerTask task = new TimerTask() {
            //run方法在执行定时任务
            @Override
            public void run() {
                // Without a logged-in user id the report is sent with an empty id and the
                // online-time query is skipped.
                if (XYSdk.userInfo == null) {
                    StringUtils.openisclick(context, "2", "", XYSdk.onlineState, "");
                } else if (XYSdk.userInfo.id == null) {
                    StringUtils.openisclick(context, "2", "", XYSdk.onlineState, "");
                } else {
                    StringUtils.openisclick(context, "2", XYSdk.userInfo.id, XYSdk.onlineState, "");
                    XYLoginCenter.instance().getGameOnlineTimeInfo(context);
                }

            }
        };
        //开启任务 100毫秒之后开始，每隔1分钟执行一次
        refreshTimer.schedule(task, 100, 1 * 60 * 1000);
    }

    static boolean mRequested;

    /**
     * 魅族悬浮球权限
     */
    public static void getFloatBallPermsion(Activity activity) {
        String brand = Build.MANUFACTURER;
        brand = brand.toLowerCase();
        // Only devices whose lowercased manufacturer is "meizu" continue; all others return
        // immediately.
        if (!brand.equals("meizu")) {
            return;
        }
        // Opens the overlay settings with request code 400 only on Android M or later and only
        // when overlays are not yet allowed, setting mRequested first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            mRequested = true;
            Toast.makeText(activity, "请点击【权限管理】-打开【悬浮窗】权限", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 400);
        }

    }

    public static boolean isGDT() {
        // Both the id and the secret must be non-empty; they are filled by fetchConfig through
        // XYPayCenter.setGDT, so this is false before config arrives.
        if (!TextUtils.isEmpty(XYPayCenter.instance().gdtId) && !TextUtils.isEmpty(XYPayCenter.instance().gdtSec)) {
            return true;
        }
        return false;
    }

    /**
     * Count of 1, released by the first fetchConfig to finish; the reporter-init thread in init
     * waits on it.
     */
    private static CountDownLatch initLatch = new CountDownLatch(1);

    public static void showUserAgreementPrivac(Activity activity) {
        Log.e("XYSDK", "XYUserAgreementPrivacyActivity");
        Intent intent = new Intent(activity, XYUserAgreementPrivacyActivity.class);
        // Opens the agreement and privacy screen with the "code" extra set to "1".
        intent.putExtra("code", "1");
        activity.startActivity(intent);
    }

    public static void showUserAgrement(Activity activity, XY2UserAgreementCallback callback) {
        // The callback must be stored before handleStartStep, because state "2" reads it; when
        // offline the dialog retries with the same state.
        userAgreementCallback = callback;
        Log.e("XYSDK", "showUserAgrement");
        handleStartStep(activity, "2");
    }

    public static void helpService(Activity activity) {
        Log.e("XYSDK", "helpService");
        Intent intent = new Intent(activity, XYServiceActivity.class);
        activity.startActivity(intent);

    }

    /**
     * 获取验证码的背景图片集合
     */

    public static void getVerifyCodeImages(final Context context) {
        // Fetches the verify-code background images; on success they replace the XY2Pics field, a
        // parse failure leaves the previous value, and errors are left to the callback's default
        // handling.
        Soul.loopGet(StringUtils.AESencryption(context, new StringBuilder(), "https://sdk-api.example/sdkv3/sdkinit/getVerifyCodeImages")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, context) {

            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> resp = response.body();
                if (response.body().isSuccess()) {
                    String json = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                    try {
                        XY2Pics = new Gson().fromJson(json, XY2Pics.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
