/*
 * Drives the XY SDK flow for MainActivity through static methods and the shared appActivity
 * reference. onCreate registers the update callback and shows the user agreement. loginSdk then
 * runs the login, and on success it builds the game URL from the activity's fields and the fixed
 * channel values, and starts the Egret runtime. The back-key entry points all lead to exitGame,
 * which shows a confirmation dialog and then ends the process.
 */
package com.xy.mobile.sqhj1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.msg.MessageManager;
import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYLoginCallback;
import com.xy.common.xysdk.ui.XYLoginCenter;

import org.json.JSONObject;

public class SDKUtil {

/**
 * These fixed values are added as query parameters to every game URL built in onLoginSuccess.
 */
static String channel = "508";
static String platformId = "6";
static String qudao = "508";
static String debug = "0";
/**
 * Set by MainActivity.onCreate; every method here dereferences it, so it must be set before any of
 * them runs.
 */
static MainActivity appActivity;

    public static void onCreate(Bundle savedInstanceState){
        XYSdk.setUpateCallBack(new XYUpdateCallback() {
            @Override
            public void onUpdateStatus(boolean isforce) {
                // A forced update does not start login; a non-forced update goes straight to
                // loginSdk.
                if(!isforce){
                    loginSdk();
                }
            }
        });
        XYSdk.showUserAgrement(appActivity, new XY2UserAgreementCallback() {
            @Override
            public void success() {
                // XYSdk.onCreate runs only after the user accepts the agreement.
                XYSdk.onCreate(appActivity);
            }
        });
    }
    public static void loginSdk() {
        XYLoginCenter.instance().xyLogin(appActivity,new XYLoginCallback() {
            @Override
            public void indexWeb() {

            }

            @Override
            public void refresh() {

            }

            @Override
            public void onLoginSuccess(XYUserInfo userInfo) {
                // Integer.parseInt throws NumberFormatException if the SDK id is not a decimal
                // number.
                appActivity.userid = Integer.parseInt(userInfo.id);
                Log.e(appActivity.TAG, "成功登录");
                // The margin read just below is whatever screenTopMargin holds at this moment,
                // since on Android 9 and later the listener fills it in later.
                appActivity.getCutoutInfor();
                // The URL has the form
                // gameUrl?userid=42&safeTop=80&platformId=6&qudao=508&channel=508&Token=…&debug=0&ingameVersion=…,
                // using the values at login time.
                boolean isSuccess = appActivity.nativeAndroid.initialize(APPConfig.ins.getAPP_gameUrl()
                        + "?userid=" + appActivity.userid + "&safeTop=" + appActivity.screenTopMargin + "&platformId=" +platformId+"&qudao="+qudao+"&channel="+channel
                        +"&Token="+userInfo.token+"&debug="+debug+"&ingameVersion="+APPVersion.ins.getIngameVersion());
                // If initialization fails, the launcher background stays on screen and no game
                // interfaces are registered.
                if (!isSuccess) {
                    Toast.makeText(appActivity, "Initialize native failed.", Toast.LENGTH_LONG).show();
                    return;
                }
                appActivity.setExternalInterfaces();
                MessageManager.ins.initMsgs(appActivity);
                // The game view replaces the launcher layout only after the external interfaces
                // and message handlers are in place.
                appActivity.setContentView(appActivity.nativeAndroid.getRootFrameLayout());
            }

            @Override
            public void onLoginError(String msg) {
                // A login error starts a new login at once, with no retry limit.
                loginSdk();
            }

            @Override
            public void onLoginCancel() {
                Toast.makeText(appActivity, "取消登录成功", Toast.LENGTH_SHORT).show();
            }



            @Override
            public void onLogout() {
                Log.i("xy", "logout success");
                // Logout puts the launcher background back and opens the login again right away.
                appActivity.showLoginBg();
                loginSdk();
            }
        });
    }





    public static void onBackPressed() {
        exitGame();
    }

    public static boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitGame();
        }
        return false;
    }

    /**
     * Only the first ACTION_DOWN of the back key opens the dialog, so key repeats do not stack
     * dialogs.
     */
    public static void dispatchKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0) {
            exitGame();
        }
    }

    public static void onSDKLogout() {
        appActivity.nativeAndroid.pause();

    }

    public static void exitGame() {
        new AlertDialog.Builder(appActivity)
                .setMessage("确定退出游戏吗")
                .setNegativeButton("                 取消                 ", null)
                .setPositiveButton("                 确认                 ", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The game is exited and the activity finished only when the runtime
                        // exists and a user has logged in. In every case, XYSdk.exit runs and then
                        // the process is killed.
                        if (appActivity.nativeAndroid != null && appActivity.userid != 0) {
                            appActivity.nativeAndroid.exitGame();
                            appActivity.finish();
                        }
                        XYSdk.exit(appActivity);
                        Process.killProcess(Process.myPid());
                    }
                }).show();
    }

    public static void restartGame(JSONObject data) {

    }
}
