/*
 * Hosts the Egret native game inside a landscape, full-screen activity. It first shows a launcher
 * background, and tapping it starts the XY login through SDKUtil. After login succeeds, SDKUtil
 * builds the game URL, starts the Egret runtime and calls setExternalInterfaces, which replaces
 * the content view with the game. The cutout margins and userid are fields that SDKUtil reads and
 * writes. Lifecycle, back-key and permission callbacks go to the Egret runtime, XYSdk and SDKUtil.
 */
package com.xy.mobile.sqhj1;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.utils.MessageDialog;
import com.xy.common.xysdk.XYSdk;

import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity implements View.OnClickListener {
    public final String TAG = "MainActivity";
    public EgretNativeAndroid nativeAndroid;
    public OrientationEventListener myOrientation;
    /**
     * Zero until onLoginSuccess stores the parsed user id. SDKUtil.exitGame treats a non-zero
     * value as a sign that the game is running.
     */
    public int userid = 0;
    /**
     * Public because SDKUtil puts it into the game URL as safeTop; it holds the top cutout inset
     * on Android 9 and later, and the status bar height before that.
     */
    public int screenTopMargin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Hides the status and navigation bars, and the sticky immersive flag brings them back
        // only for a moment after a swipe.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);               //隐藏虚拟按键


        showLoginBg();
        APPVersion.ins.init(this);
        MessageDialog.ins.init(getApplicationContext());

        nativeAndroid = new EgretNativeAndroid(this);
        // If this check fails, onCreate stops here, so the runtime config is left as it is and
        // SDKUtil.appActivity and SDKUtil.onCreate are never set up.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        // the Monitor Switch
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 60;

        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;

        // process the friendly hint once the mobile phone is notched
        nativeAndroid.config.useCutout = true;

        // The runtime config must be filled in here, before SDKUtil.loginSdk calls initialize
        // after login.
        nativeAndroid.config.preloadPath = APPConfig.ins.getAPP_preloadPath();
        // SDKUtil keeps this activity in a static field and relies on it in every callback, so it
        // must be set before SDKUtil.onCreate registers them.
        SDKUtil.appActivity = this;
        SDKUtil.onCreate(savedInstanceState);
    }

    /**
     * Called again from SDKUtil on logout; it reinflates the launcher layout and rebinds the
     * click, so tapping the background starts login again.
     */
    public void showLoginBg() {
        setContentView(R.layout.activity_launcher);
        btnLogin = findViewById(R.id.bg);
        btnLogin.setOnClickListener(this);
    }

    private RelativeLayout btnLogin;

    @Override
    public void onClick(View v) {
        // Only the launcher background has a handler; a tap on it starts the XY login flow.
        switch (v.getId()) {
            case R.id.bg: {
                SDKUtil.loginSdk();
            }
            break;
            default: {
            }
            break;
        }
    }

    /**
     * The left inset is scaled before it is sent to the game; the right and bottom insets are sent
     * raw in pixels.
     */
    private int screenleftMargin = 0, screenBottomMargin = 0, screenrightMargin = 0;

    /**
     * On Android 9 and later this only installs an insets listener, so the margin fields are
     * filled in when the window next dispatches insets, not during this call. On older versions
     * the top margin is set right away to the status bar height, and the left and right margins
     * keep their earlier values.
     */
    public void getCutoutInfor() {
        // 支持安卓9.0及以后版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    if (insets == null) {
                        return insets;
                    }
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout == null) {
                        Log.e("notch", "无刘海");
                    } else {
                        List<Rect> rects = cutout.getBoundingRects();
                        // A cutout object with no bounding rects leaves the margins unchanged.
                        if (rects != null && rects.size() > 0) {
                            Log.e(" ", "该手机有刘海");
                            screenleftMargin = cutout.getSafeInsetLeft();
                            screenBottomMargin = cutout.getSafeInsetBottom();
                            screenTopMargin = cutout.getSafeInsetTop();
                            screenrightMargin = cutout.getSafeInsetRight();
                        }
                    }
                    return insets;
                }
            });
        } else {
            screenTopMargin = getStatusBarHeight(getResources());
            screenBottomMargin = 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

        // The back key is consumed here, so the default key handling never sees it, and SDKUtil
        // shows the exit dialog instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SDKUtil.onKeyDown(keyCode, keyEvent);
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onBackPressed() {
        SDKUtil.onBackPressed();
    }

    /**
     * Must run after nativeAndroid.initialize succeeds; SDKUtil calls it from onLoginSuccess.
     */
    public void setExternalInterfaces() {
        nativeAndroid.setExternalInterface("ReqGetUserName", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The real display size includes the hidden system bars, so the width used for
                // scaling is the full screen width.
                Point point = new Point();
                MainActivity.this.getWindowManager().getDefaultDisplay().getRealSize(point);
                Log.e("进入游戏,刘海高：", (MainActivity.this.screenleftMargin * 1136) / (point.x) + "");
                // The message has the form "top:bottom:scaledLeft:right:" and ends with a trailing
                // colon. For example, a top of 80, bottom 0, left 80, right 0 and width 2340 give
                // 80*1136/2340 = 38 by integer division, so the game receives "80:0:38:0:".
                String insetInfo = MainActivity.this.screenTopMargin + ":" + MainActivity.this.screenBottomMargin + ":" + (MainActivity.this.screenleftMargin * 1136) / (point.x) + ":" + MainActivity.this.screenrightMargin + ":";
                MainActivity.this.nativeAndroid.callExternalInterface("ResSafeInsetTop", insetInfo);

                Log.e("进入游戏，华为隐私状态：", APPConfig.ins.getString("hwPrivateCheck")+"");
                MainActivity.this.nativeAndroid.callExternalInterface("ResHwProtect", APPConfig.ins.getString("hwPrivateCheck"));

                // The game can send ReqGetUserName more than once, and this null check makes sure
                // only one orientation listener is created and enabled.
                if (myOrientation == null) {
                    myOrientation = new OrientationEventListener(MainActivity.this) {
                        @Override
                        public void onOrientationChanged(int rotation) {

                            // Angles within 10 degrees of 0 or 360, angles near 180 and angles
                            // outside the three windows are ignored. Only about 90 (for example
                            // 85) and about 270 (for example 275) send "90" or "270" to the game.
                            if (rotation == ORIENTATION_UNKNOWN) return;
                            //六个角度，上 180， 下 0， 左90，右270 和四个偏转角
                            if (rotation > 350 || rotation < 10) return;
                            if (rotation > 80 && rotation < 100) {
                                //通知游戏旋转角度 90 度
                                MainActivity.this.nativeAndroid.callExternalInterface("ResOrientationChange", 90 + "");
                            } else if (rotation > 170 && rotation < 190) {
                            } else if (rotation > 260 && rotation < 280) {
                                //通知游戏旋转角度 270 度
                                MainActivity.this.nativeAndroid.callExternalInterface("ResOrientationChange", 270 + "");
                            }

                        }
                    };
                    myOrientation.enable();
                }


            }
        });

    }

    public static int getStatusBarHeight(Resources res) {
        // Looks up the platform's status bar dimension by name in the "android" package and
        // returns it in pixels.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        return res.getDimensionPixelSize(resourceId);
    }



    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        XYSdk.onResume(this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        XYSdk.onStart(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the Egret runtime along with the activity; onResume resumes it again.
        nativeAndroid.pause();
        XYSdk.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener exists only if the game has made its first ReqGetUserName request, so it is
        // disabled only when it was created.
        if (myOrientation != null) {
            myOrientation.disable();
        }
        XYSdk.onDestroy(this);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        XYSdk.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }
}
