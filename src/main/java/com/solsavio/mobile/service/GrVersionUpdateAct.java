/*
 * Runs one self-update download and mirrors its progress in a custom-layout notification. The
 * public init stores the request, prepares the channel and RemoteViews, builds a main-looper
 * WeakHandler, registers callbacks on a GrUpdateHandler, then asks GrCheckEnvironment to start the
 * download and returns its session id. The download callbacks only post messages whose arg1 is a
 * status and arg2 a percent. The handler then redraws the notification and posts it, cancels it,
 * or on completion rewrites it and starts installation. Callbacks whose session id differs from
 * updateTaskId are ignored, so several instances can share the singleton without mixing their
 * notifications.
 */
package com.solsavio.mobile.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.base.WeakHandler;
import com.solsavio.mobile.log.Log;

import java.io.File;
import java.util.Date;

/**
 * 自升级操作类
 * 
 */
public class GrVersionUpdateAct
{
    private final String TAG = "GrVersionUpdateAct";

    private String url = null;

    private String path = null;

    private String name;

    /**
     * Expected download size in bytes, used both as the displayed total and to estimate bytes
     * received from a percent; 0 means unknown.
     */
    private long size;

    private Context applicationContext;

    /**
     * These status codes travel in Message.arg1 from sendMessage to the handler.
     */
    private static final int STATUS_DOWNLOADING = 1;

    private static final int STATUS_DOWNLOAD_FINISHED = 2;

    private static final int STATUS_DOWNLOAD_STOP = -1;

    /**
     * Built once by createRemoteViews and changed in place afterwards; the notification holds it
     * as its contentView.
     */
    private RemoteViews remoteViews;

    /**
     * On API 26 and above this is replaced by one built with the update channel; in every case its
     * fields are then filled in directly in updateProgress.
     */
    private Notification notification = new Notification();

    /**
     * Created on the first progress message and reused for the click PendingIntent, including the
     * one built when the download finishes.
     */
    private Intent intent;

    /**
     * Estimated bytes received, derived from the percent rather than counted from the stream.
     */
    private long reciveLength;

    /**
     * Main-looper handler through which every notification change is serialized.
     */
    private WeakHandler handler;

    /**
     * notifyId keys both the notification and the PendingIntent request code, startId is only
     * passed through to the click intent, and updateTaskId is the session returned by
     * GrCheckEnvironment that filters all callbacks.
     */
    private int notifyId, startId, updateTaskId;

    private Service service;

    private NotificationManager notifyManager;

    private GrUpdateHandler updateHandler;

    /**
     * 初始化
     * 
     * @param url
     * @param sdCardPath
     * @param name
     * @param size
     * @param notifyId
     * @param startId
     * @param service
     * @return int 会话ID，url为空时返回-1
     */
    public int init(String url, String sdCardPath, String name, int size, int notifyId, int startId,
            Service service)
    {
        // Returns -1 before any state is set, so nothing is shown and no download starts.
        if (TextUtils.isEmpty(url))
        {
            return -1;
        }

        this.url = url;
        this.path = sdCardPath;
        this.name = name;
        this.size = size;

        applicationContext = service.getApplicationContext();
        this.notifyId = notifyId;
        this.startId = startId;
        this.service = service;

        notifyManager = (NotificationManager) applicationContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 取消先前下新游的通知，以换成这个
        notifyManager.cancel(notifyId);
        // On Android 8.0 and above a notification needs a channel to be shown; low importance
        // keeps progress updates silent, and creating the same channel id again keeps the existing
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notifyManager.createNotificationChannel(new NotificationChannel("gr_version_update", "下载", NotificationManager.IMPORTANCE_LOW));
            notification = new Notification.Builder(applicationContext, "gr_version_update").build();
        }

        // Views and handler must exist before startUpdate, which posts the first progress message
        // through the handler; name must already be set because the title uses it.
        this.remoteViews = createRemoteViews(applicationContext);
        this.handler = createHandler();

        // Builds updateHandler before startUpdate passes it to GrCheckEnvironment, so the download
        // reports through these callbacks.
        init();

        // 开始升级
        return startUpdate();
    }

    /**
     * 开始升级
     * 
     * @return 返回会话ID
     */
    private int startUpdate()
    {
        // The returned id becomes updateTaskId, the value every callback is compared against.
        updateTaskId = GrCheckEnvironment.getInsatnce().startUpdate(url, path, false, null, updateHandler,
                applicationContext);
        Log.d("WdVersionUpdateAct", "startUpdate sessionId:" + updateTaskId);
        // Posts an immediate 0% message so the notification and its click intent are set up before
        // any real progress arrives.
        sendMessage(STATUS_DOWNLOADING, 0);
        return updateTaskId;
    }

    /**
     * 初始化升级回调
     */
    private void init()
    {
        updateHandler = new GrUpdateHandler();
        updateHandler.setCallBackListener(new GrUpdateHandler.SuccesCallback()
        {
            @Override
            public void callback(int sessionId, int code)
            {
                // On completion the finished state is queued first, then the session's handler
                // mapping is dropped.
                if (sessionId == updateTaskId)
                {
                    sendMessage(STATUS_DOWNLOAD_FINISHED, 100);
                    stopUpdate();
                }
            }
        });

        updateHandler.setCallBackListener(new GrUpdateHandler.HttpCreateConnectionCallback()
        {
            @Override
            public void callback(int sessionId, int code)
            {
                // A non-zero code from connection setup is treated as failure and only removes the
                // notification.
                if (code != 0 && sessionId == updateTaskId)
                {
                    sendMessage(STATUS_DOWNLOAD_STOP, 0);
                }
            }
        });
        updateHandler.setCallBackListener(new GrUpdateHandler.ExceptionCallback()
        {

            @Override
            public void callback(int sessionId, int type, Exception exception)
            {
                // Any non-zero exception type for this session likewise removes the notification.
                if (sessionId == updateTaskId && type != 0)
                {
                    sendMessage(STATUS_DOWNLOAD_STOP, 0);
                }
            }
        });
        updateHandler.setCallBackListener(new GrUpdateHandler.OnlyPercentCallback()
        {
            @Override
            public void callback(int sessionId, int percent)
            {
                Log.d("GrVersionUpdateAct", "OnlyPercentCallback: " + percent);
                if (sessionId == updateTaskId)
                {
                    // The percent is forwarded unchanged as arg2; the handler derives the byte
                    // estimate from it.
                    sendMessage(STATUS_DOWNLOADING, percent);

                }
            }
        });
    }

    /**
     * 停止升级
     */
    private void stopUpdate()
    {
        try
        {
            // 清除会话id和handler的映射关系
            GrCheckEnvironment.getInsatnce().clearUrlConnection(updateTaskId, updateHandler);

        }
        catch (Exception ex)
        {
            // Failures are only printed; the finished message was already queued before this call.
            ex.printStackTrace();
        }

    }

    /**
     * createRemoteViews 创建Notification上面的进度展示
     * 
     * @param ctx
     * @return RemoteViews
     */
    private RemoteViews createRemoteViews(Context ctx)
    {
        // Builds the views only once; later calls return the same instance, so the title and
        // timestamp come from the first call.
        if (remoteViews == null)
        {
            remoteViews = new RemoteViews(ctx.getPackageName(), GrR.layout.gr_version_update);
            remoteViews.setTextViewText(
                    GrR.id.gr_title,
                    CommonFunctionUtils.getAppName(ctx)
                            + ctx.getString(GrR.string.gr_version_update_loading,
                                    name == null ? "" : name));
            remoteViews.setViewVisibility(GrR.id.gr_progress_tip, View.GONE);
            remoteViews.setProgressBar(GrR.id.gr_version_update, 100, 0, false);

            // 只展示时间
            long when = System.currentTimeMillis();
            Date date = new Date(when);
            String tipText = null;
            // Shows the start time as a time of day when it is today and otherwise as a date, both
            // in the device's locale format.
            if (DateUtils.isToday(when))
            {
                tipText = DateFormat.getTimeFormat(ctx).format(date);
            }
            else
            {
                tipText = DateFormat.getDateFormat(ctx).format(date);
            }
            remoteViews.setTextViewText(GrR.id.gr_time, tipText);

        }

        return remoteViews;
    }

    /**
     * 向handler发送消息
     * 
     * @param arg1 下载完成或正在下载的标识
     * @param arg2 下载的百分比
     */
    private void sendMessage(int arg1, int arg2)
    {
        // Only arg1 and arg2 are set; all view and notification work happens later on the main
        // looper.
        Message msg = new Message();
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        handler.sendMessage(msg);
    }

    /**
     * 更新进度
     */
    private void updateProgress()
    {
        // The first call only sets up the notification fields and click intent, so the byte-count
        // tip is drawn from the next progress message on.
        if (intent == null)
        {
            intent = new Intent(applicationContext, GrVersionUpdateNotify.class);
            intent.setAction(GrVersionUpdateNotify.NOTIFY_ACTION);
            intent.putExtra("nd2snsNotifyId", notifyId);
            intent.putExtra("nd2snsSessionid", updateTaskId);
            intent.putExtra("nd2downfinishFlag", false);
            intent.putExtra("nd2startId", startId);
            // Using notifyId as request code with FLAG_UPDATE_CURRENT means a later PendingIntent
            // for the same id replaces these extras instead of adding a second intent.
            notification.contentIntent = PendingIntent.getBroadcast(applicationContext, notifyId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notification.contentView = remoteViews;
            notification.icon = GrR.drawable.gr_bbs_logo;
            notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动清除
        }
        else
        {
            Log.d("GrVersionUpdateAct", "updateProgress else");
            updateProgressText(applicationContext);
        }
        Log.i("GrVersionUpdateAct", "updateProgress reciveLength : " + reciveLength);
    }

    /**
     * updateProgressText 更新进度文描
     * 
     * @param ctx
     */
    private void updateProgressText(Context ctx)
    {
        String tip = null;
        // With an unknown size only the received amount is shown, and it stays at 0 because
        // reciveLength is derived from size.
        if (size == 0)
        {
            tip = String.format(ctx.getString(GrR.string.gr_version_download_progress_2),
                    GrUpdateTextHelp.getSizeText(reciveLength));
        }
        else
        {
            // For example 740,000 of 2,000,000 bytes, each formatted by
            // GrUpdateTextHelp.getSizeText.
            tip = String.format(ctx.getString(GrR.string.gr_version_download_progress),
                    GrUpdateTextHelp.getSizeText(reciveLength),
                    GrUpdateTextHelp.getSizeText(size));
        }

        remoteViews.setViewVisibility(GrR.id.gr_progress_tip, View.VISIBLE);
        remoteViews.setTextViewText(GrR.id.gr_progress_tip, tip);
    }

    /**
     * 构造handler,通知handler更新进度
     * 
     * @return
     */
    private WeakHandler createHandler()
    {
        // Runs on the main looper, so updates queued by the callbacks are applied in the order
        // they were sent.
        handler = new WeakHandler(Looper.getMainLooper(), new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                if (msg.arg1 == STATUS_DOWNLOADING)
                {
                    Log.i("WdVersionUpdateAct", "NOTI" + size);
                    // Example: size 2,000,000 at 37% gives 740,000; the product is formed as a
                    // long, so large sizes cannot overflow int.
                    reciveLength = (long) size * msg.arg2 / 100;
                    remoteViews = createRemoteViews(applicationContext);
                    remoteViews.setProgressBar(GrR.id.gr_version_update, 100, msg.arg2, false);

                    updateProgress();
                    // Once the session's connection is gone, for instance after completion or
                    // after a tap cleared it, late progress messages remove the notification
                    // instead of posting it again.
                    if (GrCheckEnvironment.getInsatnce().getURLConnection(updateTaskId) == null)
                    {
                        notifyManager.cancel(notifyId);
                    }
                    else
                    {
                        // 发出通知
                        notifyManager.notify(notifyId, notification);
                    }
                }
                else if (msg.arg1 == STATUS_DOWNLOAD_STOP)
                {
                    notifyManager.cancel(notifyId);// 取消通知
                    Log.i("WdVersionUpdateAct", "stop service");
                }
                else if (msg.arg1 == STATUS_DOWNLOAD_FINISHED)
                {
                    // The in-progress notification is removed, then posted again under the same id
                    // with the finished title, a full bar and no byte tip.
                    notifyManager.cancel(notifyId);// 取消通知
                    // 当下载完成后，重设通知栏上的标题和进度
                    remoteViews.setTextViewText(
                            GrR.id.gr_title,
                            CommonFunctionUtils.getAppName(applicationContext)
                                    + applicationContext.getString(GrR.string.gr_version_update_loaded,
                                            name == null ? "" : name));
                    remoteViews.setProgressBar(GrR.id.gr_version_update, 100, 100, false);
                    remoteViews.setViewVisibility(GrR.id.gr_progress_tip, View.GONE);
                    // downfinishFlag true and the file path let a tap install the package, and
                    // FLAG_UPDATE_CURRENT swaps these extras into the existing PendingIntent.
                    intent.putExtra("nd2snsNotifyId", notifyId);
                    intent.putExtra("nd2snsSessionid", updateTaskId);
                    intent.putExtra("nd2downfinishFlag", true);
                    intent.putExtra("nd2startId", startId);
                    intent.putExtra("nd2appFilePath", GrCheckEnvironment.getInsatnce().getFilePath(updateTaskId));
                    notification.contentIntent = PendingIntent.getBroadcast(applicationContext, notifyId,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    notification.icon = GrR.drawable.gr_bbs_logo;
                    notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动清除
                    // 发出通知
                    notifyManager.notify(notifyId, notification);
                    // Installation is also started right away, without waiting for a tap on the
                    // notification.
                    CommonFunctionUtils.install(new File(GrCheckEnvironment.getInsatnce().getFilePath(
                            updateTaskId)), applicationContext);
                }

                return false;
            }
        });

        return handler;
    }
}
