package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;

import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYUserInfo;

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

    public static void showFloatball(Activity activity) {
    }

    public static void hideFloatball(Activity activity) {
    }

    public static void loginGame(Activity activity, String cpUid, String gameId, String serverId) {
        XYGameReport.loginGame(activity, XYGameReport.params(cpUid, serverId).append("&cp_gameid=" + gameId));
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void onDestroy(Activity activity) {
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

    public void handleMessage(Context context) {
    }

    public void getGameOnlineTimeInfo(Context context) {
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
