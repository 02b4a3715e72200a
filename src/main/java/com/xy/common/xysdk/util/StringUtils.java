/*
 * Holds the SDK's process-wide state as public static fields, which the SDK reads and writes, plus
 * the helpers built on that state. Request URLs come from AESencryption, which appends the common
 * parameters taken from those fields and encrypts the result with a fresh key. gameonlineout and
 * openisclick feed their parameters to it through OnlineReporter. Other helpers cover network and
 * memory checks, a clock in seconds, click throttling and the one-time privacy agreement dialog.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYTheme;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 公共参数与工具。
 * 请求协议 t/o：t 为随机的16位密钥（字母数字），o 为参数串经 AES/ECB/PKCS5Padding（密钥为 t 的 UTF-8 字节）
 * 加密后的 URL 安全 Base64（无换行、无填充）。返回的 result 同样为 {"o":密文,"t":密钥}。
 */
public class StringUtils {
    public static String oaid = "";
    /**
     * Sent as a text field in order requests, so it stays a String rather than a boolean.
     */
    public static String isSimulatorid = "0";
    public static String total_memory = "";
    public static String run_memory = "";
    public static String appid = "";
    /**
     * Used both as a signed order field in XYPayCenter and as a common request parameter.
     */
    public static String aid = "";
    public static String appVersionName = "";
    public static String channelLock = "";
    public static String onekeyusername = "";
    public static String onekeypassword = "";
    public static String downloadUrl = "";
    public static String fileMd5 = "";
    public static String bdVid = "";
    public static String desginId = "";
    public static boolean isSimulator = false;
    public static boolean isHadShake = false;
    public static boolean isLogined = false;
    public static boolean isMobileShakeActivity = false;
    public static boolean isHideFloat = false;
    public static boolean isNewUserAgreem = false;
    public static boolean isPayShowWindow = false;
    public static boolean isLoginShowWindow = false;
    public static boolean isFloatBallShowWindow = false;
    public static boolean isUserAgreem = false;
    /**
     * Static reference to the game's activity; ExitCleanupUtil sets it back to null.
     */
    public static Activity gameActivity;
    /**
     * Holds seconds from getintTime. openisclick measures elapsed minutes from it, so it must be
     * set before reporting.
     */
    public static int startTime;

    /**
     * 62 ASCII characters, so a 16-character key is exactly 16 UTF-8 bytes, which is an AES-128
     * key.
     */
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();
    /**
     * Time of the last accepted click in ms; starting at 0 means the first call is always
     * accepted.
     */
    private static long lastClickTime;

    /**
     * 加上公共参数后加密
     */
    public static String AESencryption(Context context, StringBuilder params, String url) {
        // Copies the caller's builder so the original is left unchanged; the common parameters
        // always follow the caller's, in this order.
        StringBuilder all = new StringBuilder(params);
        all.append("&appid=" + appid);
        all.append("&aid=" + aid);
        all.append("&gameid=" + XYSdk.gameId);
        all.append("&oaid=" + oaid);
        all.append("&model=" + Build.MODEL);
        all.append("&etype=android");
        return AESencryption(all.toString(), url);
    }

    /**
     * url?t=<密钥>&o=<AES(参数)>
     */
    public static String AESencryption(String params, String url) {
        // A fresh random key is made on every call and sent in clear as t, so the server can
        // decrypt o.
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.toString().getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] data = cipher.doFinal(params.getBytes(StandardCharsets.UTF_8));
            // The URL-safe alphabet, without padding or line breaks, lets o go straight into the
            // query. For example, 20 plaintext bytes pad to 32 cipher bytes, which encode to 43
            // characters.
            String o = Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return url + "?t=" + key + "&o=" + o;
        } catch (Exception e) {
            // Failures become unchecked, so callers need no handler.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 解密，失败返回 ""
     */
    public static String AESdecrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key must be 16, 24 or 32 bytes; any other length, bad Base64 or bad padding
            // lands in the catch.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] raw = Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new String(cipher.doFinal(raw), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // An empty result cannot be told apart from an empty plaintext.
            return "";
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 总内存（MB）
     */
    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Integer division floors to whole MB: 3,900,000,000 bytes gives 3719.
        return info.totalMem / (1024 * 1024);
    }

    /**
     * 可用内存（MB）
     */
    public static long getAvailMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.availMem / (1024 * 1024);
    }

    /**
     * 当前时间（秒）
     */
    public static int getintTime() {
        // Whole seconds since the epoch, truncated to int.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Returns true, and records the time, when at least ms have passed since the last true result.
     * With ms 500 and an accepted call at T, calls at T+300 and T+600 return false then true,
     * because a rejected call does not move lastClickTime.
     */
    public static synchronized boolean isFastClick(int ms) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= ms) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    public static void getFloatBallPermsion(Activity activity) {
        XYSdk.getFloatBallPermsion(activity);
    }

    /**
     * 用户协议弹窗：已同意过则直接回调；同意后记住并回调 success()，不同意则退出
     */
    public static void showUserAgrement(final Activity activity, final XY2UserAgreementCallback callback) {
        // The flag lives in SharedPreferencesUtil's store under "privacyAgreem", apart from
        // PreferenceUtils' userAgreem. Once it is true, the dialog never shows again.
        if ((Boolean) SharedPreferencesUtil.getParam(activity, "privacyAgreem", false)) {
            callback.success();
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // Shown before setContentView because AlertDialog installs its own content when first
        // shown, which would replace a layout set earlier.
        dialog.show();
        dialog.setCancelable(false);
        dialog.setContentView(ResourceUtils.getId(activity, "layout", "xyyou_dialog_select"));
        TextView tvTip = dialog.getWindow().findViewById(ResourceUtils.getId(activity, "id", "xyyou_tv_content_dialog"));
        // The view with the ok id gets the disagree text and the cancel id gets the agree text;
        // the listeners below follow the same pairing.
        TextView tvDisagree = dialog.getWindow().findViewById(ResourceUtils.getId(activity, "id", "xyyou_tv_ok_dialog"));
        TextView tvAgree = dialog.getWindow().findViewById(ResourceUtils.getId(activity, "id", "xyyou_tv_cancel_dialog"));

        tvTip.setText(ResourceUtils.getId(activity, "string", "xyyou_agreement_content"));
        tvDisagree.setText(ResourceUtils.getId(activity, "string", "xyyou_agreement_disagree"));
        tvAgree.setText(ResourceUtils.getId(activity, "string", "xyyou_agreement_agree"));
        // Only the agree view takes the theme's text style and main-colour background.
        ButtonStyleUtil.applyTextStyle(tvAgree, XYTheme.buttonSize, XYTheme.buttonColor);
        tvAgree.setBackground(ButtonStyleUtil.createBackground(activity, tvAgree, 0, 0, XYTheme.mainColor, 0, 0, 0, XYTheme.UIRadius));
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The flag is stored before success(), so later calls skip the dialog even if the
                // callback throws.
                SharedPreferencesUtil.setParam(activity, "privacyAgreem", true);
                callback.success();
            }
        });
        tvDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Disagreeing finishes the activity and never calls back.
                activity.finish();
            }
        });
    }

    /**
     * 在线状态上报：state "1" 回到前台，"0" 转入后台；destroy 为 true 表示游戏界面销毁（下线）
     */
    public static void gameonlineout(Context context, String state, String uid, String token, boolean destroy) {
        // destroy is sent as "1" or "0", and time in whole seconds.
        OnlineReporter.send(context, "gameonlineout", new StringBuilder()
                .append("&state=" + state).append("&uid=" + uid).append("&token=" + token)
                .append("&destroy=" + (destroy ? "1" : "0")).append("&time=" + getintTime()));
    }

    /**
     * 打点上报：type "2" 为每分钟的在线打点（state 为前后台状态），"1" 为事件打点（如 PackUpdateTime-秒数）
     */
    public static void openisclick(Context context, String type, String uid, String state, String extra) {
        // minute uses integer division: startTime 1000 and a current time of 1150 give 2. If
        // startTime is still 0, it counts minutes since the epoch.
        OnlineReporter.send(context, "openisclick", new StringBuilder()
                .append("&type=" + type).append("&uid=" + uid).append("&state=" + state).append("&extra=" + extra)
                .append("&minute=" + (getintTime() - startTime) / 60));
    }
}
