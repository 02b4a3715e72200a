/*
 * Runs the version check on a pool thread, then shows a prompt on the UI thread; the user's choice
 * either starts the download service or declines. Each path ends in one listener call with the
 * result code.
 */
package com.solsavio.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.service.GrVersionUpdateService;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.sdk.net.model.GrNewAppVersionInfo;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.Util;

/**
 * 版本更新: after login asks the server (version_update.php) for a newer version of the game; if
 * there is one, a prompt offers it and GrVersionUpdateService downloads and installs it.
 * The listener gets 0 (no newer version), 1 (update started) or -1 (update declined).
 */
public class SolsaVioVisionUpdate {

    /** Notification id of the game's own update download. */
    private static final int NOTIFY_ID = 0x5301;

    /**
     * Used by showUpdate for the dialog and the service; checkUpdte uses its own activity
     * parameter for the request and the UI-thread hop instead.
     */
    private final Activity activity;
    private final SolsaVioCallBackListener.OnCallbackListener listener;

    public SolsaVioVisionUpdate(Activity activity, SolsaVioCallBackListener.OnCallbackListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void checkUpdte(final Activity activity, final String userName) {
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                GrNewAppVersionInfo info = null;
                try {
                    // Blocking network call, hence the pool thread; an exception leaves info null.
                    info = SystemService.getInstance().checkAppUpdate(GrAPI.getInstance().grSolsavioGameID(activity),
                            CommonFunctionUtils.getSolsavioGameVersion(activity), Util.getDeviceParams(activity),
                            userName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No answer, an error, or any ret other than 1 all report 0, and that call runs on
                // the pool thread, not the UI thread.
                if (info == null || info.getRet() != 1) {
                    listener.callback(0);
                    return;
                }
                final GrNewAppVersionInfo newVersion = info;
                // The dialog has to be built on the UI thread, so the answer is handed over with
                // runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUpdate(newVersion);
                    }
                });
            }
        });
    }

    private void showUpdate(final GrNewAppVersionInfo info) {
        GrR.init(activity);
        // Not cancelable, so back or outside taps cannot dismiss it and the user must pick one of
        // the two buttons.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(GrR.string.gr_update_title, info.getVersion()))
                .setMessage(info.getContent())
                .setCancelable(false)
                .setPositiveButton(GrR.string.gr_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, GrVersionUpdateService.class);
                        intent.putExtra("url", info.getUrl());
                        // Downloads go to a SolsavioDownload folder on external storage; the
                        // version string is also sent as the name extra.
                        intent.putExtra("sdCardPath", Environment.getExternalStorageDirectory() + "/SolsavioDownload/");
                        intent.putExtra("name", info.getVersion());
                        intent.putExtra("size", info.getSize());
                        intent.putExtra("notifyId", NOTIFY_ID);
                        activity.startService(intent);
                        // Reported as soon as the service is started, before any download has
                        // finished or succeeded.
                        listener.callback(1);
                    }
                })
                .setNegativeButton(GrR.string.gr_update_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only reports -1; the check is not repeated here.
                        listener.callback(-1);
                    }
                })
                .show();
    }
}
