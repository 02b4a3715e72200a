/*
 * Singleton that drives the login flow and the per-session features around it. The first `xyLogin`
 * hands off to `XYSdk` for the user agreement and notice and returns. Later calls wait on
 * `initCountDownLatch` on a background thread, then on the UI thread either auto-log-in with a
 * stored record or open `XYLoginDialog`. `loginSuccess` is the common end point for every login
 * path: it publishes the user to `XYSdk.userInfo` and `StringUtils.isLogined`, saves the account
 * with its token in `AccountStore`, shows the floating ball and notifies the game callback.
 * `logout` undoes that state and blanks the current account's stored token. Role reports,
 * heartbeats and JSON theme overrides are thin pass-throughs to `XYGameReport`, `OnlineReporter`
 * and reflection on `XYTheme`.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.AccountRecord;
import com.xy.common.xysdk.DToastUtils;
import com.xy.common.xysdk.ToastHelper;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.EData;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYApi;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.OnlineReporter;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.AccountStore;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 登录中心：登录前的用户协议与公告、登录窗口与自动登录、悬浮球、角色与在线上报、注销。
 */
public class XYLoginCenter {
    /**
     * Created lazily by `instance()` and kept for the life of the process.
     */
    private static XYLoginCenter instance;
    /** 等待 getRegAccount 与更新检查两项完成 */
    public CountDownLatch initCountDownLatch = new CountDownLatch(2);
    /** 已走过用户协议与公告，可直接打开登录窗口 (登出后重新走) */
    public boolean isStartLoging;
    private Activity activity;
    /** 最近一次 xyLogin 传入的回调 (重新登录时传 null，沿用它) */
    private XYLoginCallback loginCallback;
    /**
     * Reused across logins while its owner activity stays the same.
     */
    private XYLoginDialog loginDialog;
    /** 登录前正在显示的用户协议或公告 */
    private AlertDialog stepDialog;
    /**
     * True while an auto-login request is in flight. `showLogin` checks it so a repeated call
     * neither opens the dialog nor starts a second auto-login.
     */
    private boolean autoLogging;
    /** 当前登录的账号 */
    private String account;

    /**
     * Synchronized so two threads calling for the first time still get one instance.
     */
    public static synchronized XYLoginCenter instance() {
        if (instance == null) {
            instance = new XYLoginCenter();
        }
        return instance;
    }

    /**
     * Null before the first login and after `logout`.
     */
    public static XYUserInfo getUser() {
        return XYSdk.userInfo;
    }

    /**
     * 登录后显示悬浮球；本次隐藏（isHideFloat）或永久隐藏（isForeverHideFloat，摇一摇恢复）时不显示
     */
    public static void showFloatball(Activity activity) {
        // The login check comes first. The stored flag defaults to false, so a device that never
        // chose "永久隐藏" shows the ball.
        if (!StringUtils.isLogined || StringUtils.isHideFloat
                || (Boolean) SharedPreferencesUtil.getParam(activity, "isForeverHideFloat", false)) {
            return;
        }
        XYSdk.getFloatBall(activity);
    }

    public static void hideFloatball(Activity activity) {
        // Removes whichever ball exists; the `activity` argument is not used.
        XYFloatingItems.destroy();
    }

    public static void loginGame(Activity activity, String cpUid, String gameId, String serverId) {
        // Example: uid "u1", game "g", server "s" sends "uid=u1&token=…&sid=s&cp_gameid=g".
        XYGameReport.loginGame(activity, XYGameReport.params(cpUid, serverId).append("&cp_gameid=" + gameId));
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void onDestroy(Activity activity) {
        hideFloatball(activity);
    }

    /**
     * 主题：assets/xytheme_<名称>.json 中的键覆盖 XYTheme 的同名静态字段；"default" 或无文件时保持默认
     */
    public void XYTheme(Context context, String themeName) {
        String json;
        // Any failure here, including a missing asset file such as for "default", returns early
        // and leaves every `XYTheme` field unchanged.
        try (InputStream in = context.getAssets().open("xytheme_" + themeName + ".json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Collects the whole file before decoding, so a multi-byte UTF-8 character split
            // across two reads is still decoded correctly.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            json = out.toString("UTF-8");
        } catch (Exception e) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Only public fields are found. An unknown key throws, and the catch below then
                // skips every key that comes after it while keeping the ones already applied.
                Field field = com.xy.common.xysdk.data.XYTheme.class.getField(key);
                if (field.getType() == String.class) {
                    // `null` as the target means the field is written as a static field. Fields of
                    // types other than String, int and float are silently ignored.
                    field.set(null, obj.getString(key));
                } else if (field.getType() == int.class) {
                    field.setInt(null, obj.getInt(key));
                } else if (field.getType() == float.class) {
                    // JSON numbers are read as double and narrowed, e.g. 0.75 becomes 0.75f.
                    field.setFloat(null, (float) obj.getDouble(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录前的用户协议 (设置 agreementSet 为 "2" 且未同意时)：同意后继续公告与登录，不同意即取消登录
     */
    public void userAgreement(final Activity activity, String state) {
        TextView tvLink = new TextView(activity);
        int pad = DensityUtils.dpToPx(activity, 16);
        tvLink.setPadding(pad, pad, pad, 0);
        // The message is a clickable text view that opens the agreement and privacy page, rather
        // than plain dialog text.
        tvLink.setText(ResourceUtils.getId(activity, "string", "xyyou_agreement_dialog_text"));
        tvLink.setTextColor(activity.getResources().getColor(ResourceUtils.getId(activity, "color", "xyyou_login_link")));
        tvLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XYSdk.showUserAgreementPrivac(activity);
            }
        });
        // Stored so `xyLogin` can tell that a step dialog is already showing and not start the
        // flow twice.
        stepDialog = new AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getId(activity, "string", "xyyou_agreement_dialog_title"))
                .setView(tvLink)
                .setCancelable(false)
                .setPositiveButton(ResourceUtils.getId(activity, "string", "xyyou_login_agree"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Records agreement (value 1) before handing on to the notice step.
                        PreferenceUtils.setUserAgreem(activity, 1);
                        XYSdk.showNotice(activity);
                    }
                })
                .setNegativeButton(ResourceUtils.getId(activity, "string", "xyyou_login_disagree"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringUtils.isUserAgreem = false;
                        // Declining ends this login attempt; the game gets `onLoginCancel`.
                        loginCancel();
                    }
                })
                .show();
    }

    /**
     * 登录。首次先经 XYSdk.showUserArengt 走用户协议与公告，之后 XYSdk.showNotice 以 null 回调再进入；
     * 等 getRegAccount 与更新检查完成后，能自动登录则自动登录，否则打开登录窗口
     */
    public void xyLogin(final Activity activity, XYLoginCallback callback) {
        if (callback != null) {
            // A null callback keeps the earlier one, so re-entry from `XYSdk.showNotice` still
            // reports to the game.
            loginCallback = callback;
        }
        this.activity = activity;
        if (!isStartLoging) {
            // Repeated taps while the agreement or notice is open are ignored.
            if (stepDialog != null && stepDialog.isShowing()) {
                return;
            }
            StringUtils.isUserAgreem = true;
            XYSdk.showUserArengt(activity, "1");
            return;
        }
        // The wait happens off the UI thread so `await` cannot freeze the screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    initCountDownLatch.await();
                } catch (InterruptedException e) {
                    // An interrupt still falls through to show the login, even if the latch has
                    // not reached zero.
                    e.printStackTrace();
                }
                // Dialog work must run on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLogin(activity);
                    }
                });
            }
        }).start();
    }

    private void showLogin(final Activity activity) {
        // Each guard stops a second login UI from stacking: already logged in, auto-login pending,
        // or the dialog already open.
        if (StringUtils.isLogined || autoLogging || (loginDialog != null && loginDialog.isShowing())) {
            return;
        }
        AccountRecord record = LoginWindowManager.getInstance().getAutoLoginRecord();
        if (record != null) {
            autoLogin(activity, record);
            return;
        }
        // A dialog is tied to the activity that created it, so a different activity gets a fresh
        // one.
        if (loginDialog == null || loginDialog.getOwnerActivity() != activity) {
            loginDialog = new XYLoginDialog(activity, this);
        }
        loginDialog.showLogin();
    }

    /** 用保存的账号与令牌登录；失败则令牌作废，打开登录窗口 */
    private void autoLogin(final Activity activity, final AccountRecord record) {
        autoLogging = true;
        // Example: account "a", token "t" gives "&username=a&token=t"; `XYApi.to` converts it for
        // the request.
        String[] to = XYApi.to(activity, new StringBuilder("&username=" + record.account + "&token=" + record.token));
        XYLoginDialog.request(XYApi.get().autoMobileLogin(to[0], to[1], "android"), new XYLoginDialog.Result() {
            @Override
            public void ok(EData data) {
                autoLogging = false;
                // The record's saved password and phone are carried into the record `loginSuccess`
                // stores.
                loginSuccess(activity, data, record.password, record.phone);
            }

            @Override
            public void fail(String msg) {
                // Cleared before `showLogin` below, which would otherwise return at once.
                autoLogging = false;
                // The blanked token is written back to the store before the login window opens.
                record.token = "";
                new AccountStore(activity).save(record);
                DToastUtils.showBottomToast(activity, msg);
                showLogin(activity);
            }
        });
    }

    /**
     * Called on the main thread, because `XYLoginDialog.request` posts results there.
     */
    void loginSuccess(Activity activity, EData data, String password, String phone) {
        XYUserInfo user = new XYUserInfo();
        user.id = data.id;
        user.token = data.token;
        XYSdk.userInfo = user;
        // Set before `showFloatball`, which returns early unless `isLogined` is true.
        StringUtils.isLogined = true;
        account = data.account;
        // Saves the fresh token with the current time, so this account can auto-log-in later.
        new AccountStore(activity).save(new AccountRecord(data.account, password, System.currentTimeMillis(), phone, data.token, "0"));
        // Auto-login has no open dialog, so dismissal happens only when one is showing.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        // The welcome text is formatted with the account name.
        ToastHelper.showLoginSuccessToast(activity, activity.getString(ResourceUtils.getId(activity, "string", "xyyou_login_welcome"), data.account));
        showFloatball(activity);
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(user);
        }
    }

    void loginError(String msg) {
        if (loginCallback != null) {
            loginCallback.onLoginError(msg);
        }
    }

    void loginCancel() {
        if (loginCallback != null) {
            loginCallback.onLoginCancel();
        }
    }

    /**
     * 公告 (设置 notice_show 为 "1")。show 为 false 时是登录前的公告，关闭后经 XYSdk.showNotice 继续登录
     */
    public void getNotice(final Activity activity, final boolean show) {
        stepDialog = new AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getId(activity, "string", "xyyou_notice_title"))
                .setMessage(XYSdk.settings == null ? "" : XYSdk.settings.notice_content)
                .setCancelable(false)
                .setPositiveButton(ResourceUtils.getId(activity, "string", "xyyou_notice_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Before login (`show` false) the OK button continues the flow; otherwise
                        // it just closes the dialog.
                        if (!show) {
                            XYSdk.showNotice(activity);
                        }
                    }
                })
                .show();
    }

    /**
     * 服务器心跳（每5分钟），登录后带用户 id 与 token
     */
    public void handleMessage(Context context) {
        XYUserInfo user = getUser();
        // No heartbeat is sent while logged out.
        if (user == null) {
            return;
        }
        OnlineReporter.send(context, "heartbeat", new StringBuilder()
                .append("&uid=" + user.id).append("&token=" + user.token));
    }

    /**
     * 查询今日在线时长（登录后每分钟，在计时器线程上调用）
     */
    public void getGameOnlineTimeInfo(Context context) {
        XYUserInfo user = getUser();
        // Example: id 5, token "t" sends "&uid=5&token=t".
        OnlineReporter.send(context, "getGameOnlineTimeInfo", new StringBuilder()
                .append("&uid=" + user.id).append("&token=" + user.token));
    }

    public void playLog(Activity activity, String cpUid, String gameId, String serverId, String roleId, String roleName, String roleLevel) {
        XYGameReport.activeLog(activity, XYGameReport.TYPE_ENTER_GAME, XYGameReport.params(cpUid, serverId)
                .append("&cp_gameid=" + gameId + "&roleid=" + roleId + "&rolename=" + roleName + "&rolelevel=" + roleLevel));
    }

    public void createRole(Activity activity, String cpUid, String gameId, String serverId, String roleId, String roleName) {
        XYGameReport.activeLog(activity, XYGameReport.TYPE_CREATE_ROLE, XYGameReport.params(cpUid, serverId)
                .append("&cp_gameid=" + gameId + "&roleid=" + roleId + "&rolename=" + roleName));
    }

    public void updateRoleGrade(Activity activity, String cpUid, String serverId, String roleLevel) {
        // Unlike the other role reports, level-up sends no cp_gameid.
        XYGameReport.activeLog(activity, XYGameReport.TYPE_LEVEL_UP, XYGameReport.params(cpUid, serverId)
                .append("&rolelevel=" + roleLevel));
    }

    /**
     * 登出：清除登录状态，本账号的令牌作废 (不再自动登录)，回调 onLogout
     */
    public void logout(Activity activity) {
        XYSdk.userInfo = null;
        // Cleared first, so any `showFloatball` call from now on returns early.
        StringUtils.isLogined = false;
        AccountStore store = new AccountStore(activity);
        List<AccountRecord> records = store.getAll();
        for (AccountRecord record : records) {
            // Only the first record for the current account is changed. Before any login `account`
            // is null and nothing matches.
            if (record.account != null && record.account.equals(account)) {
                record.token = "";
                store.save(record);
                break;
            }
        }
        // The next `xyLogin` goes through the agreement and notice steps again.
        isStartLoging = false;
        hideFloatball(activity);
        if (loginCallback != null) {
            loginCallback.onLogout();
        }
    }
}
