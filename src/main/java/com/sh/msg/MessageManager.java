/*
 * Bridges the H5 game and native code. initMsgs stores the activity and its EgretNativeAndroid and
 * registers one callback per request channel. Every callback routes into handleMsg, which switches
 * on the channel to log, report role data to the XY SDK, open payment, copy text, open a URL or
 * start version handling in VersionTool. sendMsg carries replies the other way. initMsgs must run
 * after the activity has created nativeAndroid and before any sendMsg call, or nativeAndroid is
 * null.
 */
package com.sh.msg;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.sh.data.APPConfig;
import com.sh.data.APPDefine;
import com.sh.data.APPVersion;
import com.sh.utils.GameTool;
import com.sh.utils.MessageDialog;
import com.sh.utils.VersionTool;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYPayCallback;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.mobile.sqhj1.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息管理
 */
public class MessageManager {
    /**
     * Single shared instance; registered callbacks dispatch through ins.
     */
    public static MessageManager ins = new MessageManager();

    public EgretNativeAndroid nativeAndroid;
    public MainActivity mainBaseActivity;

    /**
     * Reset to true on each non-empty ReqGetVersion before remote version handling starts.
     */
    public boolean updateState = true;

    /**
     * Set by a create-role message and cleared by the next level-up, which reports the role
     * creation at that point.
     */
    private boolean isCreateRole = false;

    private void addCallBack(final String Msg) {
        // The final Msg is captured so the shared handler knows which channel fired; the JS
        // payload arrives as message.
        nativeAndroid.setExternalInterface(Msg, new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                MessageManager.ins.handleMsg(Msg, message);
            }
        });
    }


    public void sendMsg(String Msg, String json) {
        // A null payload is sent as an empty string.
        if (json == null) {
            json = "";
        }
        nativeAndroid.callExternalInterface(Msg, json);
    }


    /**
     * Only channels registered here reach handleMsg; the Res ids are never registered.
     */
    public void initMsgs(MainActivity mActivity) {
        mainBaseActivity = mActivity;
        nativeAndroid = mainBaseActivity.nativeAndroid;
        addCallBack(MessageID.sendToNative);
        addCallBack(MessageID.onState);
        addCallBack(MessageID.onError);
        addCallBack(MessageID.onJSError);

        addCallBack(MessageID.Req_apiCreateRole);
        addCallBack(MessageID.Req_apiLevelUp);
        addCallBack(MessageID.Req_apiEnterGame);
        addCallBack(MessageID.Req_apiSelectServer);
        addCallBack(MessageID.Req_apiPay);
        addCallBack(MessageID.ReqResourceUrlLog);
        addCallBack(MessageID.ReqPrintResourceUrlLog);
        addCallBack(MessageID.ReqGetVersion);
        addCallBack(MessageID.Req_apiLeaveGame);
        addCallBack(MessageID.Req_Load_inGame);
        addCallBack(MessageID.Req_Copy);
        addCallBack(MessageID.Req_windowOpen);
        addCallBack(MessageID.Req_HW_PrivateCheck);
    }

    /**
     * Returns null when str is not valid JSON.
     */
    private JSONObject getJsonObj(String str) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    private void handleMsg(String Msg, String data) {
        // Unregistered or unknown channels fall through silently. Report types: select server 1,
        // create role 2, enter game 3, level up 4.
        switch (Msg) {
            case MessageID.sendToNative:
            case MessageID.onState:
            case MessageID.onError:
            case MessageID.onJSError:
                GameTool.ins.Log("Get " + Msg + ": " + data, 0);
                break;
            case MessageID.Req_apiCreateRole:
                submitExtendData(2, data);
                break;
            case MessageID.Req_apiLevelUp:
                submitExtendData(4, data);
                break;
            case MessageID.Req_apiEnterGame:
                submitExtendData(3, data);
                break;
            case MessageID.Req_apiSelectServer:
                submitExtendData(1, data);
                break;
            case MessageID.Req_apiPay:
                handleReq_apiPay(data);
                break;
            case MessageID.ReqResourceUrlLog:
                handleReqResourceUrlLog(data);
                break;
            case MessageID.ReqPrintResourceUrlLog:
                GameTool.ins.printNativePath();
                break;
            case MessageID.ReqGetVersion:
                handlerReqGetVersion(data);
                break;
            case MessageID.Req_apiLeaveGame:
                handleReq_apiLeaveGame();
                break;
            case MessageID.Req_Load_inGame:
                handlerReqLoadinGame(data);
                break;
            case MessageID.Req_Copy:
                handleCopy(data);
                break;
            case MessageID.Req_windowOpen:
                // The whole payload is used as the URI, and the system chooses the app that views
                // it.
                Uri webPage = Uri.parse(data);
                Intent intent = new Intent(Intent.ACTION_VIEW,webPage);
                mainBaseActivity.startActivity(intent);
                break;
            case MessageID.Req_HW_PrivateCheck:
                handlerReqHWPrivateCheck(data);
                break;
        }
    }

    private void handlerReqHWPrivateCheck(String data) {
        APPVersion.ins.HWPrivateCheck(data);
    }

    private void handlerReqLoadinGame(String version) {
        // Case-sensitive equals, unlike APPVersion's case-insensitive checks. A repeat request for
        // the current inner version does nothing.
        if (APPVersion.ins.getIngameVersion().equals(version)) {
            return;
        } else {
            VersionTool.ins.handleInGameVerion(version);
        }
    }

    private void handlerReqGetVersion(String version) {
        System.out.println("所选版本:" + version);
        // The new-app notice does not stop the flow; handling still continues with the requested
        // version below.
        if (APPConfig.ins.getIsNeedLoadNewAPP()) {
            MessageDialog.ins.ShowAlert("请下载最新游戏客户端");
            int baseVersion = APPConfig.ins.getIntByBase(APPDefine.APP_baseVersion);
            sendMsg(MessageID.ResNeedLoadNewAPP, APPConfig.ins.getInt(APPDefine.APP_baseVersion) + "_" + baseVersion);
        }

        // An empty version is answered with ResVersionFinish and triggers no version handling.
        if (version.equalsIgnoreCase("")) {
            ins.sendMsg(MessageID.ResVersionFinish, "版本号空的");
            return;
        } else {
            updateState = true;
            VersionTool.ins.handleRemoteVersion(version);
        }
    }

    /**
     * Needs roleName, level and url. If any is missing, the JSONException is caught and nothing is
     * logged.
     */
    private void handleReqResourceUrlLog(String data) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(data);
            String roleName = obj.getString("roleName");
            String level = obj.getString("level");
            String url = obj.getString("url");
            GameTool.ins.Log(roleName + "," + level + "," + url, GameTool.LEVEL_ALWAYS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleReq_apiPay(String data) {
        try {
            // Every listed field must be present; a missing one throws before the payment dialog
            // opens. A completed payment triggers no native action.
            JSONObject obj = new JSONObject(data);
            XYPayCenter.instance().startPayDialog(mainBaseActivity, new XYPayCallback() {
                @Override
                public void onPayComplete(String msg) {

                }

                @Override
                public void onPayError(String msg) {
                    Log.i("支付失败", msg);
                }
            }, obj.getString("rmb"), mainBaseActivity.userid + "", obj.getString("roleName"), obj.getString("id"), obj.getString("roleId"), obj.getString("sid"), obj.getString("orderId"), "https://pay.shop.example/pay/508", "YOUR_GAME_ID", "", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Puts the payload on the clipboard as plain text, replacing the current primary clip.
     */
    private void handleCopy(String text) {
        System.out.println("所选版本:" + text);
        ClipboardManager clipboardManager = (ClipboardManager) mainBaseActivity.getSystemService(mainBaseActivity.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", text);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Needed fields depend on types: 1 reads only sid, 2 adds roleName, and 3 and 4 also need
     * level and roleId. A missing one aborts the report through the caught JSONException.
     */
    private void submitExtendData(Integer types, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String cpUid = mainBaseActivity.userid + "";
            String serverId;
            String roleLevel;
            String roleName;
            String roleId;
            String gameId = "YOUR_GAME_ID";

            // A sid sent as the literal string "null" is reported as server "1".
            if ("null".equals(jsonObject.getString("sid"))) {
                serverId = "1";
            } else {
                serverId = jsonObject.getString("sid");
            }

            if (types == 1) {
                roleName = null;
            } else {
                roleName = jsonObject.getString("roleName");
            }
            if (types == 1 || types == 2) {
                roleLevel = null;
            } else {
                roleLevel = jsonObject.getString("level");
            }
            if (types == 1 || types == 2) {
                roleId = null;
            } else {
                roleId = jsonObject.getString("roleId");
            }

            switch (types) {
                case 1:
                    XYLoginCenter.instance();
                    XYLoginCenter.loginGame(mainBaseActivity, cpUid, gameId, serverId);
                    break;
                case 2:
                    // Creation is not reported here; the role fields from this payload are
                    // discarded.
                    isCreateRole = true;
                    break;
                case 3:
                    XYLoginCenter.instance().playLog(mainBaseActivity, cpUid, gameId, serverId, roleId, roleName, roleLevel);
                    break;
                case 4:
                    // 创建角色的上报延迟到首次升级时进行
                    if (isCreateRole) {
                        isCreateRole = false;
                        // Reports creation using roleId and roleName from the level-up payload,
                        // not from the earlier create-role payload.
                        XYLoginCenter.instance().createRole(mainBaseActivity, cpUid, gameId, serverId, roleId, roleName);
                    }
                    // Runs on every level-up, whether or not a creation report was pending.
                    XYLoginCenter.instance().updateRoleGrade(mainBaseActivity, cpUid, serverId, roleLevel);
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void handleReq_apiLeaveGame() {
        // Only an SDK logout is performed; no message is sent back to the game.
        XYLoginCenter.instance().logout(mainBaseActivity);
    }
}
