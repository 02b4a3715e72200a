/*
 * Runs the SDK's login session for a game. A lazily created singleton keeps app settings in static
 * GrBaseInfo fields, shows progress dialogs and sends slow work to a shared thread pool. login
 * fetches a private key and the account history in the background. Results come back through
 * onGrRequestFinished, tagged "login" or "autoLogin", which closes the progress dialog and then
 * starts a saved-credential login, opens a login dialog, or passes a status to the game's
 * login-process listener. login and the coin-rate fetch read the app id and channel id that inital
 * stores.
 */
package com.solsavio.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.solsavio.game.sdk.GRSDK;
import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.GrAppInfo;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.base.GrRequestCallback;
import com.solsavio.mobile.base.GrRequestSend;
import com.solsavio.mobile.base.WeakHandler;
import com.solsavio.mobile.custom.CustProgressDialog;
import com.solsavio.mobile.floatView.GrFloatView;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.mobile.utils.StringHelper;
import com.solsavio.sdk.net.context.ApplicationContext;
import com.solsavio.sdk.net.model.CoinInfo;
import com.solsavio.sdk.net.model.HistoryLoginResult;
import com.solsavio.sdk.net.model.LoginInfo;
import com.solsavio.sdk.net.service.LoginService;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.NetUtils;
import com.solsavio.statistics.util.Util;

import java.util.HashMap;
import java.util.List;

/**
 * 功能：游戏控制中心
 */
public class GrControlCenter implements GrRequestCallback {
    private static final String TAG = "GrControlCenter";
    /**
     * Set only by login. onGrRequestFinished casts it to Activity to build the login dialog, so
     * login needs an Activity before a "login" result arrives.
     */
    private Context context;
    /**
     * Holds the single progress or caller-supplied dialog. setDialog and login cancel the old one
     * before replacing it, and autoLogin shows whichever one is held.
     */
    private Dialog dialog;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static GrControlCenter instance;

    private SystemService systemService;
    private LoginService loginService;

    /**
     * Builds both services up front. login rebuilds systemService if it has become null.
     */
    private GrControlCenter() {
        systemService = new SystemService();
        loginService = new LoginService();
    }


    private TelephonyManager teleManager = null;

    /**
     * Given to GrLoginControl only on the saved-credential path of a "login" result. msg.what of
     * -95 becomes status 0 and any other value becomes 1. For example, what -95 sends empty
     * message 0 and what 3 sends 1 to the game's login-process listener.
     */
    private WeakHandler weakHandler = new WeakHandler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {

            // -95 表示登录成功，其余均视为失败
            int status = 1;
            if (msg.what == -95) {
                status = 0;
            }

            // Detaches this handler from GrLoginControl after the first result, so GrLoginControl
            // holds no reference to it afterwards.
            GrLoginControl.getInstance().setHandler(null);

            if (SolsaVioCallBackListener.onLoginProcessListener != null) {
                SolsaVioCallBackListener.onLoginProcessListener.sendEmptyMessage(status);
            }
            return false;
        }
    });

    public void setDialog(Dialog dialog) {
        // Closes the previous dialog first so two dialogs are never left open when one replaces
        // the other.
        CommonFunctionUtils.cancelDialog(this.dialog);
        this.dialog = dialog;
    }

    public void cancelDialog() {
        // Keeps the reference, so a later autoLogin can show the same dialog again.
        CommonFunctionUtils.cancelDialog(this.dialog);
    }

    /**
     * 功能：获取控制中心的实例
     *
     * @return 控制中心的实例
     */
    public static GrControlCenter getInstance() {
        if (instance == null) {
            instance = new GrControlCenter();
        }
        return instance;
    }

    public boolean isRestartSwitchAccount() {
        return GrBaseInfo.gIsRestartWhenSwitchAccount;
    }

    public void setRestartSwitchAccount(boolean isRestart) {
        GrBaseInfo.gIsRestartWhenSwitchAccount = isRestart;
    }

    /**
     * 功能：判断是否已登录
     *
     * @param activity 上下文
     * @return boolean 是否已登录
     */

    public boolean isLogin(Context activity) {
        // The user counts as logged in only when GRSDK holds a token whose user id is not 0. The
        // context argument is not read.
        if (GRSDK.getInstance().getUToken() == null || GRSDK.getInstance().getUToken().getUserID() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 功能：获取登录玩家的用户名
     *
     * @param activity 上下文
     * @return 用户名
     */
    public String getAccount(Context activity) {
        // Reads the same "solsavio_account" preference that a "login" result uses for the
        // saved-credential login.
        return ImageUtils.getStringKeyForValue(activity, "solsavio_account");
    }

    /**
     * 功能：获取游戏角色名
     *
     * @param activity 上下文
     * @return 角色名
     */
    public String getGameRoleName(Context activity) {
        return ImageUtils.getStringKeyForValue(activity, "game_role");
    }


    /**
     * 功能：设置退出平台的回调
     *
     * @param onExitPlatformListener 回调类对象
     */
    public void setOnExitPlatform(SolsaVioCallBackListener.OnExitPlatformListener onExitPlatformListener) {

        // A null argument leaves any earlier exit listener in place.
        if (onExitPlatformListener != null) {
            SolsaVioCallBackListener.exitPlatformListener = onExitPlatformListener;
        }
    }

    /**
     * 功能：平台初始化
     *
     * @param appInfo 应用信息
     * @return 0 表示成功，-5 表示参数错误
     */
    public int inital(final GrAppInfo appInfo) {
        // Only the context, app id and app key are required. The channel id is copied even when it
        // is null.
        if (appInfo == null || appInfo.getCtx() == null || appInfo.getAppId() == null || appInfo.getAppKey() == null) {
            return -5;
        } else {
            GrBaseInfo.gAppId = appInfo.getAppId();
            GrBaseInfo.gAppKey = appInfo.getAppKey();
            GrBaseInfo.gContext = appInfo.getCtx();
            GrBaseInfo.gChannelId = appInfo.getChannelId();
            // Clears the session, so getUserID, getFcm and getSessionId return null until a new
            // session object is set.
            GrBaseInfo.gSessionObj = null;

            // GrR.init runs on the pool, and inital returns 0 without waiting for it to finish.
            SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    GrPlatformApplication.getApp();
                    GrR.init(appInfo.getCtx());
                }
            });
            // The upload happens only when the saved "solsavio_is_upload" flag is true.
            boolean isUpload = ImageUtils.getStringKeyForBoolValue(appInfo.getCtx(), "solsavio_is_upload");
            if (isUpload) {
                // 上传信息
                GrLoginControl.getInstance().uploadInfo(appInfo.getCtx());
            }

            // 返回OK
            return 0;
        }
    }

    public void setScreenOrientation(int orientation) {
        // 0 is stored as 1, 1 is stored as 0, and any other input keeps the default 4. For
        // example, 7 stores 4.
        int screenOrientation = 4;
        switch (orientation) {
            case 0:
                screenOrientation = 1;
                break;
            case 1:
                screenOrientation = 0;
                break;
        }
        GrBaseInfo.screenOrientation = screenOrientation;
    }

    /**
     * 功能：游戏内主动登录
     *
     * @param context 上下文
     * @param packageCode PackageCode
     */
    public void login(final Context context, boolean isVerticalScreen, String packageCode) {
        // Removes any floating view before a fresh login starts.
        GrFloatView.getInstance().onDestroyFloatView();
        teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.context = context;
        // Closes any open dialog before the new progress dialog is assigned below.
        CommonFunctionUtils.cancelDialog(dialog);

        // Network work stays off the calling thread. The private key is put into the shared
        // ApplicationContext and the UDID is set before the history request is sent.
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(systemService == null){
                        systemService = new SystemService();
                    }
                    String key = systemService.getPrivateKey(GrBaseInfo.gAppId, GrBaseInfo.gChannelId);
                    ApplicationContext.shareContext().constructPrivateKey(key);
                    ApplicationContext.shareContext().UDID = Util.getDeviceParams(context);

                    HashMap<String, String> header_paras = new HashMap<String, String>();
                    // The server id is always sent as "1".
                    header_paras.put("server_id", "1");
                    header_paras.put("appid", GrBaseInfo.gAppId);
                    header_paras.put("agent_id", CommonFunctionUtils.getAgentId(context));
                    header_paras.put("placeid", CommonFunctionUtils.getSiteId(context));
                    header_paras.put("network", NetUtils.getNetworkStateName(context));
                    // The stored login type is read as an int and sent as a string. For example, 2
                    // is sent as "2".
                    int loginType = ImageUtils.getIntKeyForValue(context, "solsavio_login_platformType");

                    // This object is the callback, so the history result arrives in
                    // onGrRequestFinished under the tag "login".
                    loginService.getHistoryAccount(GrBaseInfo.gAppId, header_paras, "" + loginType, "login", GrControlCenter.this, GrBaseInfo.gChannelId);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Ends like a failed history request: the progress dialog closes and the login dialog opens.
                    GrRequestSend.doGrRequestFinished("login", null, GrControlCenter.this, GrLoginControl.getMainLoopHandler());
                }
            }
        });
        // 查找上次登录时使用的帐号
        dialog = new CustProgressDialog(context, GrR.style.gr_LoginDialog, "检测账号");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // The progress dialog is shown after the background task is queued, and the "login" branch
        // of onGrRequestFinished closes it.
        dialog.show();

        // Runs the coin-rate fetch alongside the login on its own thread.
        getCoinRate(context);

    }

    /**
     * Makes up to three attempts and stops at the first reply whose ret is 1, which is then saved
     * to preferences. An exception or any other ret uses up one attempt. For example, if attempt
     * one throws, attempt two returns ret 0 and attempt three returns ret 1, the rate is saved on
     * attempt three.
     */
    public void getCoinRate(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    boolean isSuccessful = false;
                    for (int i = 0; i < 3 && !isSuccessful; i++) {
                        try {
                            //获取充值汇率信息
                            CoinInfo coinRate = SystemService.getInstance().getGameCoinInfo(GrBaseInfo.gAppId);
                            if (coinRate == null) {
                                // A null reply ends the fetch at once with no retry.
                                return;
                            }
                            if (coinRate.getRet() == 1) {
                                Log.d(TAG, "CoinInfo:" + coinRate);
                                ImageUtils.setCoinInfoToSharePreferences(context, coinRate);
                                isSuccessful = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }).start();
    }

    /**
     * 功能：登出
     *
     * @param context            上下文
     * @param onCallbackListener 回调类对象
     */
    public void logout(Context context, SolsaVioCallBackListener.OnCallbackListener onCallbackListener) {
        // A null listener keeps the one already stored. The logout itself runs in GrLoginControl's
        // logout thread.
        if (onCallbackListener != null) {
            SolsaVioCallBackListener.logoutListener = onCallbackListener;
        }

        GrLoginControl.getInstance().startLogoutThread(context);
    }

    /**
     * 功能：更改密码
     */
    public void changePassword(Context context, String account, String pass, String newpass, SolsaVioCallBackListener.OnCallbackListener onCallbackListener) {
        // As with logout, a null listener keeps the earlier one, and GrLoginControl does the work
        // on its own thread.
        if (onCallbackListener != null) {
            SolsaVioCallBackListener.changePasswordListener = onCallbackListener;
        }

        GrLoginControl.getInstance().startChangePasswordThread(context, account, pass, newpass);
    }

    /**
     * 功能：自动登录
     *
     * @param context  上下文
     * @param account  账号
     * @param password 密码
     * @param isInput  是否手动输入
     */
    public void autoLogin(final Context context, final String account, final String password, final boolean isInput) {
        // Shows the currently held dialog again, if there is one, and swaps its dismiss listener
        // for one that only logs. The result comes back under the tag "autoLogin".
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.i(TAG, "autoLogin: autoLogin dialog onDismiss listener");
                }
            });
            dialog.show();
        }
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The stored battery value is read as an int and passed on as a string.
                GrLoginControl.getInstance().startAutoLogin(context, account, password, isInput,
                        "" + ImageUtils.getIntKeyForValue(context, "solsavio_phone_battery"), "autoLogin", GrControlCenter.this);
            }
        });

    }

    /**
     * 功能：获取该登录用户的令牌
     */
    public String getSessionId(Context context) {
        // Returns null whenever isLogin is false, even if a session object exists.
        if (!isLogin(context)) {
            return null;
        }
        if (GrBaseInfo.gSessionObj != null)
            return GrBaseInfo.gSessionObj.getSessionid();
        else
            return null;
    }


    /**
     * 功能：获取某用户的UserID
     *
     * @return UserID
     */
    public String getUserID() {
        // Unlike getSessionId, this does not check isLogin and reads the session object directly.
        if (GrBaseInfo.gSessionObj != null) {
            return GrBaseInfo.gSessionObj.getUid();
        } else {
            return null;
        }
    }

    /**
     * 功能：获取未成年信息
     */
    public String getFcm() {
        if (GrBaseInfo.gSessionObj != null) {
            return GrBaseInfo.gSessionObj.getFcm();
        } else {
            return null;
        }
    }

    /**
     * 功能：设置未成年信息
     */
    public void setFcm(String fcm) {
        // Does nothing when no session object is set.
        if (GrBaseInfo.gSessionObj != null) {
            GrBaseInfo.gSessionObj.setFcm(fcm);
        }
    }

    /**
     * 功能：注册回调
     */
    public void setRegisterListener(SolsaVioCallBackListener.OnRegisterCallbackListener onRegisterCallbackListener) {
        if (onRegisterCallbackListener != null) {
            SolsaVioCallBackListener.registerListener = onRegisterCallbackListener;
        }

    }

    /**
     * 功能：注册成功自动登录
     */

    public void registerSuccess(final Context context, final String account, final String password, final boolean isInput) {

        // Registration success simply goes through the normal autoLogin path with the new
        // credentials.
        autoLogin(context, account, password, isInput);
    }


    /**
     * 请求成功的回调函数
     */
    @Override
    public void onGrRequestFinished(String tag, Object object) {
        // Only the "login" and "autoLogin" tags are handled. Any other tag is ignored.
        if (tag.equals("login")) {
            CommonFunctionUtils.cancelDialog(dialog);
            // Posts to this main-looper handler build the login dialogs on the UI thread.
            final WeakHandler handler = new WeakHandler(Looper.getMainLooper());
            HistoryLoginResult result = (HistoryLoginResult) object;
            // A null result, including the one the catch in login sends, opens the login dialog
            // with no history list and the flag set to true.
            if (result == null) {
                GrLoginControl.createLoginDialog((Activity) context, null, true).show();
                return;
            }
            final List<LoginInfo> list = result.getData();
            final LoginInfo lastLoginInfo = GrLoginControl.getLastLoginInfo(context, list);
            // When the saved "solsavio_login" flag is true, the stored account and password are
            // used to log in through GrLoginControl, and weakHandler reports the outcome.
            boolean isLogin = ImageUtils.getStringKeyForBoolValue(context, "solsavio_login");
            if (isLogin) {
                GrLoginControl.getInstance().setHandler(weakHandler).startLoginThread(context,
                        ImageUtils.getStringKeyForValue(context, "solsavio_account"),
                        ImageUtils.getStringKeyForValue(context, "solsavio_password"),
                        true,
                        "" + ImageUtils.getIntKeyForValue(context, "solsavio_phone_battery")
                );
            } else {
                // With no last login, or a blank user on it, the dialog opens empty with the flag
                // true. Otherwise it opens with the history list and the flag false.
                if (lastLoginInfo == null || StringHelper.isBlank(lastLoginInfo.getU())) {
                    Log.i("list is 0");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            GrLoginControl.createLoginDialog((Activity) context, null, true).show();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            GrLoginControl.createLoginDialog((Activity) context, list, false).show();
                        }
                    });
                }
            }
        } else if (tag.equals("autoLogin")) {
            CommonFunctionUtils.cancelDialog(dialog);
            // The object must be an Integer. Its value goes to the listener as the message's what.
            int status = (Integer) object;
            if (SolsaVioCallBackListener.onLoginProcessListener != null) {
                SolsaVioCallBackListener.onLoginProcessListener.sendEmptyMessage(status);
            } else {
                Log.d(TAG, "SolsaVioCallBackListener.mOnLoginProcessListener = null");
            }
        }
    }
}
