/*
 * Handles taps on the update notification. It reads the ids that GrVersionUpdateAct placed in the
 * click intent and ends that download session, then removes the notification. It installs the
 * package when the download had finished with a file path, and frees the notifyId entry in
 * GrVersionUpdateService.map. A tap while the download is still running therefore cancels it.
 */
package com.solsavio.mobile.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.log.Log;

import java.io.File;

/**
 * notification 消息点击接收类
 * 
 */
public class GrVersionUpdateNotify extends BroadcastReceiver
{
    /**
     * Must match the action set on the click intent; broadcasts with any other action are ignored.
     */
    public static final String NOTIFY_ACTION = "android.intent.gr.sns.commplatform.versionupdate.notify";

    private Context context;

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        this.context = ctx.getApplicationContext();

        if (intent.getAction().equals(NOTIFY_ACTION))
        {
            String filePath = null;
            // Defaults stay in place if reading the extras fails; a notifyId of 0 then skips all
            // work below.
            int notifyId = 0, sessionId = 0;
            boolean downfinishFlag = false;
            NotificationManager notifyManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Log.i("GrVersionUpdateNotify", "WdVersionUpdateNotify receive");

            try
            {
                notifyId = intent.getIntExtra("nd2snsNotifyId", 0);
                sessionId = intent.getIntExtra("nd2snsSessionid", 0);
                downfinishFlag = intent.getBooleanExtra("nd2downfinishFlag", false);
                filePath = intent.getStringExtra("nd2appFilePath");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            Log.i("GrVersionUpdateNotify", notifyId + "|" + sessionId + "|" + downfinishFlag + "|" + filePath);

            // Without a notifyId there is no notification or map entry to clean up, so nothing is
            // done.
            if (notifyId != 0)
            {
                // 取消下载
                GrCheckEnvironment.getInsatnce().clearUrlConnection(sessionId, null);
                notifyManager.cancel(notifyId);

                // 获取文件路径，执行安装流程
                if (downfinishFlag && filePath != null && !filePath.trim().equals("".trim()))
                {
                    // 安装应用
                    CommonFunctionUtils.install(new File(filePath), context);
                }

                // notifyid从进入service时候，就防到了一个map里面，为了防重
                GrVersionUpdateService.map.remove(notifyId);
                System.gc();
            }

        }
    }
}
