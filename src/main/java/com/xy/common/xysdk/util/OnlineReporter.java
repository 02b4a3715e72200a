/*
 * Sends one report: it appends the endpoint name to BASE, encrypts the parameters together with
 * StringUtils' common ones, and logs the server's code, message and result.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.data.XYCommonResp;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

/**
 * 在线状态、打点、心跳与在线时长的上报（sdk-api 的 /mgsdk/sdkconfig/...，t/o 加密参数）。
 * Soul 在自己的线程上请求，任何线程都可调用，不阻塞调用者。
 */
public class OnlineReporter {
    static final String BASE = "https://sdk-api.example/mgsdk/sdkconfig/";

    /**
     * name both picks the endpoint and prefixes the log line. Only success is handled here, so
     * failures fall to JsonCallback's own handling.
     */
    public static void send(Context context, final String name, StringBuilder params) {
        Soul.loopGet(StringUtils.AESencryption(context, params, BASE + name))
                .execute(new JsonCallback<XYCommonResp<Object>>(new TypeToken<XYCommonResp<Object>>() {
                }) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<Object>> response) {
                        XYCommonResp<Object> resp = response.body();
                        EventReporter.info(name + ": " + resp.code + " " + resp.msg + " " + resp.result);
                    }
                });
    }
}
