package com.solsavio.mobile.widget.view;

import android.content.Context;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.mobile.base.GrRequestCallback;

/** Placeholder: the H5 pay orders (PayService.wechatUpload / alipayUpload) belong to a later issue. */
public class GrControlAllPay {

    public GrControlAllPay(Context context) {
    }

    public void getWechatId(String serverId, String money, String userId, String userName, String agentId, String orderId,
                            GRUserExtraData extraData, GRPayParams params, String tag, GrRequestCallback callback) {
    }

    public void getAlipayId(String serverId, String money, String userId, String userName, String orderId,
                            GRUserExtraData extraData, GRPayParams params, String tag, GrRequestCallback callback) {
    }
}
