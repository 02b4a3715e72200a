package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;

import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.OnlineReporter;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

/**
 * 登录中心。登录界面、上报与角色接口完成于后续任务。
 */
public class XYLoginCenter {
    private static XYLoginCenter instance;
    /** 等待 getRegAccount 与更新检查两项完成 */
    public CountDownLatch initCountDownLatch = new CountDownLatch(2);
    public boolean isStartLoging;
    private Activity activity;

    public static synchronized XYLoginCenter instance() {
        if (instance == null) {
            instance = new XYLoginCenter();
        }
        return instance;
    }

    public static XYUserInfo getUser() {
        return XYSdk.userInfo;
    }

    /**
     * 登录后显示悬浮球；本次隐藏（isHideFloat）或永久隐藏（isForeverHideFloat，摇一摇恢复）时不显示
     */
    public static void showFloatball(Activity activity) {
        if (!StringUtils.isLogined || StringUtils.isHideFloat
                || (Boolean) SharedPreferencesUtil.getParam(activity, "isForeverHideFloat", false)) {
            return;
        }
        XYSdk.getFloatBall(activity);
    }

    public static void hideFloatball(Activity activity) {
        XYFloatingItems.destroy();
    }

    public static void loginGame(Activity activity, String cpUid, String gameId, String serverId) {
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
        try (InputStream in = context.getAssets().open("xytheme_" + themeName + ".json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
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
                Field field = com.xy.common.xysdk.data.XYTheme.class.getField(key);
                if (field.getType() == String.class) {
                    field.set(null, obj.getString(key));
                } else if (field.getType() == int.class) {
                    field.setInt(null, obj.getInt(key));
                } else if (field.getType() == float.class) {
                    field.setFloat(null, (float) obj.getDouble(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void userAgreement(Activity activity, String state) {
    }

    public void xyLogin(Activity activity, XYLoginCallback callback) {
    }

    public void getNotice(Activity activity, boolean show) {
    }

    /**
     * 服务器心跳（每5分钟），登录后带用户 id 与 token
     */
    public void handleMessage(Context context) {
        XYUserInfo user = getUser();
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
        XYGameReport.activeLog(activity, XYGameReport.TYPE_LEVEL_UP, XYGameReport.params(cpUid, serverId)
                .append("&rolelevel=" + roleLevel));
    }

    public void logout(Activity activity) {
    }
}
