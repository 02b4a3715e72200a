/*
 * Requests a pay order from PayService using the shared app and channel ids and a site id from
 * CommonFunctionUtils. Each method finishes only after PayService returns. It always ends by
 * passing the result to GrRequestSend.doGrRequestFinished, together with a main-looper handler.
 */
package com.solsavio.mobile.widget.view;

import android.content.Context;
import android.os.Looper;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.GrRequestCallback;
import com.solsavio.mobile.base.GrRequestSend;
import com.solsavio.mobile.base.WeakHandler;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.sdk.net.model.RechargeWebJavaBean;
import com.solsavio.sdk.net.service.PayService;

/**
 * Asks the server for an H5 pay order (WeChat "wap_xw" or Alipay "sdk_heepay_alipay"). Both methods
 * run on the caller's (pool) thread and hand the RechargeWebJavaBean, or null on failure, to the
 * callback on the main thread under the given tag.
 */
public class GrControlAllPay {
    private static final String TAG = "GrControlAllPay";
    private Context context;
    /**
     * Created on the main looper, so the result handoff can reach the main thread from whatever
     * thread called.
     */
    private WeakHandler mainLoopHandler = new WeakHandler(Looper.getMainLooper());

    public GrControlAllPay(Context context) {
        this.context = context;
    }

    public void getWechatId(String serverId, String money, String userId, String userName, String agentId, String orderId,
                            GRUserExtraData extraData, GRPayParams params, String tag, GrRequestCallback callback) {
        // Starts as null, so an exception still reaches the callback, as a null result.
        RechargeWebJavaBean result = null;
        try {
            // Here the agent id comes from the caller, whereas getAlipayId reads it from
            // CommonFunctionUtils.
            result = PayService.getInstance().wechatUpload(GrBaseInfo.gAppId, "", serverId, money, userId, userName,
                    agentId, orderId, CommonFunctionUtils.getSiteId(context), extraData, params, GrBaseInfo.gChannelId);
        } catch (Exception e) {
            Log.d(TAG, "wechatUpload exception:" + e.toString());
            e.printStackTrace();
        }
        // Reached on both success and failure, so the callback fires once per call.
        GrRequestSend.doGrRequestFinished(tag, result, callback, mainLoopHandler);
    }

    public void getAlipayId(String serverId, String money, String userId, String userName, String orderId,
                            GRUserExtraData extraData, GRPayParams params, String tag, GrRequestCallback callback) {
        RechargeWebJavaBean result = null;
        try {
            result = PayService.getInstance().alipayUpload(GrBaseInfo.gAppId, "", serverId, money, userId, userName,
                    CommonFunctionUtils.getAgentId(context), CommonFunctionUtils.getSiteId(context), orderId,
                    extraData, params, GrBaseInfo.gChannelId);
        } catch (Exception e) {
            Log.d(TAG, "alipayUpload exception:" + e.toString());
            e.printStackTrace();
        }
        GrRequestSend.doGrRequestFinished(tag, result, callback, mainLoopHandler);
    }
}
