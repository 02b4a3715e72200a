/*
 * Shows an alert with one OK button on the main thread and writes info logs. init supplies the
 * fallback context used when StringUtils.gameActivity is null.
 */
package com.sh.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xy.common.xysdk.util.StringUtils;

/**
 * 提示框与日志
 */
public class MessageDialog {

    public static MessageDialog ins = new MessageDialog();
    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void init(Context context) {
        this.context = context;
    }

    public void ShowAlert(final String msg) {
        // Posting to the main looper lets callers on any thread request a dialog. The context is
        // chosen when the post runs, not when it was queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context ctx = StringUtils.gameActivity != null ? StringUtils.gameActivity : context;
                new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton("确定", null).show();
            }
        });
    }

    public void Log(String msg) {
        Log.i("MessageDialog", msg);
    }
}
