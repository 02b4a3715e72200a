/*
 * Service that accepts update requests and hands each one to a new GrVersionUpdateAct on the main
 * thread. Each start first reinitializes the control center while keeping the current login
 * session. It then stops any earlier download registered under the same notifyId and posts a
 * message whose handling starts the download and records notifyId to session id in the static map.
 * The map is shared with GrVersionUpdateNotify, which removes entries on tap, and the static stop
 * helper lets callers end the service for one particular start.
 */
package com.solsavio.mobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.solsavio.mobile.GrControlCenter;
import com.solsavio.mobile.base.GrAppInfo;
import com.solsavio.mobile.base.WeakHandler;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.sdk.net.model.LoginReturn;

import java.util.HashMap;

/**
 * 自升级服务类
 * 
 */
public class GrVersionUpdateService extends Service
{
    /**
     * Lock that serializes calls to stop.
     */
    static final Object object = new Object();

    /** 下载任务队列，key=notifyId value=sessionId */
    public static HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

    @Override
    public IBinder onBind(Intent intent)
    {
        // Only started, never bound.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        try
        {
            String url = intent.getStringExtra("url");
            String sdCardPath = intent.getStringExtra("sdCardPath");
            String name = intent.getStringExtra("name");
            // A missing size becomes 0, which GrVersionUpdateAct treats as unknown and shows only
            // the received amount.
            int size = intent.getIntExtra("size", 0);
            // -1 when the caller supplies no id.
            int notifyId = intent.getIntExtra("notifyId", -1);

            GrAppInfo app = new GrAppInfo();
            app.setCtx(GrVersionUpdateService.this);
            app.setAppId(GrBaseInfo.gAppId);
            app.setAppKey(GrBaseInfo.gAppKey);
            app.setChannelId(GrBaseInfo.gChannelId);
            // inital clears the session; the player stays logged in while a download runs
            LoginReturn session = GrBaseInfo.gSessionObj;
            GrControlCenter.getInstance().inital(app);
            GrBaseInfo.gSessionObj = session;
            // 取消先前同样id的下载任务
            cancelPreDown(GrVersionUpdateService.this, notifyId);

            startUpdate(url, sdCardPath, name, size, notifyId, startId, GrVersionUpdateService.this);
        }
        catch (Exception ex)
        {
            // Any failure while reading extras or initializing stops the whole service.
            this.stopSelf();
        }
    }

    /**
     * cancelPreDown 停止notifyId相同的下载任务
     * 
     * @param ctx
     * @param notifyId
     * @return void
     */
    private void cancelPreDown(Context ctx, int notifyId)
    {
        Log.i("cancelPreDown", String.valueOf(notifyId));
        // An earlier download is cleared only when this notifyId maps to a non-zero session; the
        // new download's entry later replaces it in initHandler.
        if (map != null && !map.isEmpty() && map.get(notifyId) != null && map.get(notifyId) != 0)
        {
            GrCheckEnvironment.getInsatnce().clearUrlConnection(map.get(notifyId), null);
        }
    }

    /**
     * Replaced on every start; each handler captures the arguments of its own request.
     */
    private WeakHandler handler;

    private void startUpdate(String url, String sdCardPath, String name, int size, int notifyId, int startId,
            Context contex)
    {
        initHandler(url, sdCardPath, name, size, notifyId, startId, contex);

        // 开始下载
        handler.sendMessage(new Message());
    }

    /**
     * initHandler 构造在主线程启动下载apk的handler
     * 
     * @param url
     * @param path
     * @param name
     * @param size
     * @param notifyId
     * @param startId
     * @param contex
     * @return void
     */
    private void initHandler(final String url, final String path, final String name, final int size,
            final int notifyId, final int startId, Context contex)
    {
        handler = new WeakHandler(Looper.getMainLooper(), new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                GrVersionUpdateAct update = new GrVersionUpdateAct();
                int sessionId = update.init(url, path, name, size, notifyId, startId,
                        GrVersionUpdateService.this);
                // The session id is recorded as returned, including -1 when init rejected an empty
                // url.
                map.put(notifyId, sessionId);
                return false;
            }
        });
    }

    public static void stop(Service service, int startId)
    {
        synchronized (object)
        {
            try
            {
                // stopSelfResult stops the service only if startId is the most recent start id, so
                // finishing an older request cannot end a newer one.
                service.stopSelfResult(startId);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
