/*
 * Asks the update service whether this app version must be replaced. When the reply carries a
 * download URL, it clears stale APK files and opens DownloadUpActivity with that URL. The result
 * goes to XYPayCenter's xyUpdateCallback as true or false. On the paths that start no download, it
 * also triggers the floating-ball permission request and counts down XYLoginCenter's
 * initCountDownLatch. clearOldApks keeps only downloaded files whose names contain the version
 * stored by OaidHelper, and resets that stored value when none remain.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYVersionResult;
import com.xy.common.xysdk.ui.DownloadUpActivity;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.util.AppInfoUtils;
import com.xy.common.xysdk.util.OaidHelper;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

import java.io.File;

/**
 * 检测app更新
 */

public class UpdateChecker {
    private boolean showTip = false;
    private Context context;

    public interface UpdateCallback {
        void onProgress(int percent, String currentSize, String totalSize);
        void onFinish(); // 下载完成

    }

    /**
     * context is cast to Activity in the response handlers, so it must be an Activity; showTip
     * decides whether an up-to-date reply shows a toast.
     */
    public UpdateChecker(Context context, boolean showTip) {
        this.context = context;
        this.showTip = showTip;
    }

    public void checkUpdate(String appKey, String gameType) {
        // Each parameter starts with &, giving for example &request_version=12&type=1, which
        // StringUtils.AESencryption combines with the base address to build the request URL.
        StringBuilder params = new StringBuilder();
        params.append("&request_version=" + AppInfoUtils.getVersionCodeString(context));
        params.append("&type=" + gameType);


        String url = StringUtils.AESencryption(context, params, "https://update.example/sdkv3/forcedupdate/hanlder");

        // The anonymous TypeToken keeps the generic type, so the JSON body is parsed as
        // XYCommonResp<XYVersionResult>.
        Soul.loopGet(url).execute(new JsonCallback<XYCommonResp<XYVersionResult>>(new TypeToken<XYCommonResp<XYVersionResult>>() {

        }) {
            @Override
            public void onSuccess(Response<XYCommonResp<XYVersionResult>> response) {
                try {
                    // 检查是否有更新
                    if (response.body().isSuccess()) {
                        XYVersionResult xyVersionResult = response.body().result;
                        // A non-empty url means a required update, and the return below skips the
                        // permission request and the latch countdown at the end of this method.
                        if (!TextUtils.isEmpty(xyVersionResult.url)) {
                            if (XYPayCenter.instance().xyUpdateCallback != null) {
                                XYPayCenter.instance().xyUpdateCallback.onUpdateStatus(true);
                            }
                            clearOldApks();
                            openDownloadActivity(xyVersionResult.url, "");
                            return;
                        }
                    }
                    if (showTip) {
                        Toast.makeText(context, context.getResources().getString(ResourceUtils.getId(context, "string", "xyyou_apk_is_lastest_tip")), Toast.LENGTH_LONG).show();
                    }
                    XYSdk.getFloatBallPermsion((Activity) context);
                    // No update is pending, so the stored APK name is reset.
                    OaidHelper.setSavedVersion(context, "");
                    if (XYPayCenter.instance().xyUpdateCallback != null) {
                        XYPayCenter.instance().xyUpdateCallback.onUpdateStatus(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (XYPayCenter.instance().xyUpdateCallback != null) {
                        XYPayCenter.instance().xyUpdateCallback.onUpdateStatus(false);
                    }
                }
                XYSdk.getFloatBallPermsion((Activity) context);
                // Releases whatever waits on initCountDownLatch; it runs after both the up-to-date
                // path and the exception path.
                XYLoginCenter.instance().initCountDownLatch.countDown();
            }

            @Override
            public void onError(Response<XYCommonResp<XYVersionResult>> response) {
                // A failed request counts as no update, with the same latch release and false
                // status as an up-to-date reply.
                super.onError(response);
                XYSdk.getFloatBallPermsion((Activity) context);
                XYLoginCenter.instance().initCountDownLatch.countDown();
                if (XYPayCenter.instance().xyUpdateCallback != null) {
                    XYPayCenter.instance().xyUpdateCallback.onUpdateStatus(false);
                }
            }
        });

    }

    /**
     * Starting an activity from a non-Activity context would need FLAG_ACTIVITY_NEW_TASK; the
     * Activity context required by the handlers avoids that.
     */
    private void openDownloadActivity(String url, String fileMD5) {
        Intent intent = new Intent(context, DownloadUpActivity.class);
        intent.putExtra("downloadUrl", url);
        intent.putExtra("fileMd5", fileMD5);
        context.startActivity(intent);
    }

    /**
     * 清空旧的apk安装包
     */
    public void clearOldApks() {
        String newApkName = OaidHelper.getSavedVersion(context);
        File apkDir;
        // From Android 10 on, APKs live in the app's own external Downloads folder; older versions
        // use the public apkDownloads directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 保存在外部存储空间，应用被卸载时，文件会被删除
            apkDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "/apkDownloads/");
        } else {
            apkDir = Environment.getExternalStoragePublicDirectory("/apkDownloads/");
        }
        // No folder means there is nothing to keep, so the stored name is cleared.
        if (!apkDir.exists() && !apkDir.isDirectory()) {
            OaidHelper.setSavedVersion(context, "");
            return;
        }
        try
        {
            // listFiles returns null when the folder cannot be listed; the resulting exception is
            // caught below and also clears the stored name.
            if ( apkDir.listFiles().length == 0 )
            {
                OaidHelper.setSavedVersion(context, "");
            } else
            {
                boolean kept = false;
                // With stored name v2, game_v2.apk is kept and game_v1.apk is deleted; directories
                // and non-matching files go to delete, whose result is ignored.
                for (File f: apkDir.listFiles()) {
                    String fileName = f.getName();
                    if (f.isFile() && fileName.contains(newApkName)) {
                        kept = true;
                    } else {
                        f.delete();
                    }
                }
                // No matching file survived, so the stored name no longer refers to a file and is
                // cleared.
                if (!kept) {
                    OaidHelper.setSavedVersion(context, "");
                }
            }
        } catch(Exception e)
        {
            e.printStackTrace();
            OaidHelper.setSavedVersion(context, "");
        }

    }
}
