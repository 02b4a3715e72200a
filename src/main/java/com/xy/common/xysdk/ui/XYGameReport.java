/*
 * Sends game-side events to the server: server login (`loginGame`) and role events through
 * `activeLog`, where the `type` value tells enter-game, create-role and level-up apart. `params`
 * builds the shared uid/token/sid query, callers append extra fields, and `XYApi.to` turns the
 * builder into the two strings passed to each API call. Every request is subscribed on one
 * dedicated daemon thread, so reports start in the order they were made. Results and failures are
 * only written to the log and never reach the caller.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.util.Log;

import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.network.XYApi;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 游戏数据上报：选服进入（logingame），进入游戏、创建角色、角色升级（activeLog，type 区分）
 */
class XYGameReport {
    /**
     * Log tag for every report result line.
     */
    static final String TAG = "XYGameReport";
    /**
     * These values are appended as "&type=" by `activeLog`.
     */
    static final String TYPE_ENTER_GAME = "entergame";
    static final String TYPE_CREATE_ROLE = "createrole";
    static final String TYPE_LEVEL_UP = "levelup";
    /** 上报按调用顺序逐个发送（创建角色先于升级） */
    private static final Scheduler REPORTS = Schedulers.from(Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xy-report");
            // A daemon thread, so a pending report never keeps the process alive.
            t.setDaemon(true);
            return t;
        }
    }));

    static StringBuilder params(String cpUid, String serverId) {
        // With no logged-in user the report is still sent, with an empty token ("token=").
        String token = XYSdk.userInfo == null ? "" : XYSdk.userInfo.token;
        // Example: uid "u1", server "s2", token "t" gives "uid=u1&token=t&sid=s2". A builder is
        // returned so callers can append more fields.
        return new StringBuilder("uid=" + cpUid + "&token=" + token + "&sid=" + serverId);
    }

    static void loginGame(Activity activity, StringBuilder params) {
        String[] to = XYApi.to(activity, params);
        report("logingame", XYApi.get().loginGame(to[0], to[1], "13.58", "android"));
    }

    static void activeLog(Activity activity, String type, StringBuilder params) {
        // Mutates the builder the caller passed in.
        params.append("&type=" + type);
        String[] to = XYApi.to(activity, params);
        report("activeLog " + type, XYApi.get().activeLog(to[0], to[1], "android"));
    }

    private static void report(final String name, Observable<? extends com.xy.common.xysdk.data.XYCommonResp> call) {
        // Subscribing on the single-thread `REPORTS` scheduler means each call starts only after
        // the previous subscription has run.
        call.subscribeOn(REPORTS).subscribe(new Action1<com.xy.common.xysdk.data.XYCommonResp>() {
            @Override
            public void call(com.xy.common.xysdk.data.XYCommonResp resp) {
                // Success is only logged; `resp.code` is not checked here.
                Log.i(TAG, name + ": " + resp.code + " " + resp.msg);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // Errors stop here, so a failed report has no effect beyond this log line.
                Log.e(TAG, name + " 上报失败: " + e);
            }
        });
    }
}
