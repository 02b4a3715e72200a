package com.xy.common.xysdk.ui;

import android.app.Activity;

import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.XYSdk;

/**
 * 支付中心
 */
public class XYPayCenter {
    private static XYPayCenter instance;
    public XYUpdateCallback xyUpdateCallback;
    public String gdtId;
    public String gdtSec;
    public String gdtPackage_id;

    public static synchronized XYPayCenter instance() {
        if (instance == null) {
            instance = new XYPayCenter();
        }
        return instance;
    }

    /**
     * 设置拉取完成后的初始化：检查强制更新
     */
    public void initConfig(Activity activity, String gameId) {
        XYSdk.checkUpdate(activity, gameId);
    }

    public void setGDT(String appid, String appname, String packageId) {
        gdtId = appid;
        gdtSec = appname;
        gdtPackage_id = packageId;
    }

    /**
     * 支付弹窗 (完成于后续任务)
     */
    public void startPayDialog(Activity activity, XYPayCallback callback, String rmb, String uid, String roleName, String productId,
                               String roleId, String sid, String orderId, String notifyUrl, String gameId, String extra1, String extra2) {
    }
}
