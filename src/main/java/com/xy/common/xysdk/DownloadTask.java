/*
 * Downloads one APK on its own thread, checks it against an optional MD5, records a version tag,
 * and hands the file to the system installer through ApkFileProvider. start fixes the target path;
 * the worker then streams the body with Soul's OkHttp client and posts progress as it goes. After
 * that it verifies the file, calls OaidHelper.setSavedVersion and posts onFinish, while any
 * failure posts a toast instead. callback is read on the main thread when each post runs, so it
 * may be set after start. install needs start to have run first.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.xy.common.xysdk.util.OaidHelper;
import com.ys.soul.Soul;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

/**
 * APK 下载任务：下载到 apkDownloads 目录，进度经 callback.onProgress(百分比, 已下载MB, 总MB)，
 * 完成经 callback.onFinish()，均在主线程回调。文件名含保存的版本（OaidHelper.setSavedVersion），
 * 下次启动时 UpdateChecker.clearOldApks / DownloadUpActivity.checkDownloadedFiles 按它找到安装包。
 */
public class DownloadTask {
    /**
     * Public and unchecked: updates posted while it is null are dropped.
     */
    public UpdateChecker.UpdateCallback callback;
    private final Context context;
    private final String url;
    private final String title;
    private final String desc;
    /**
     * Expected hex digest of the file; null or empty skips the check, and the comparison ignores
     * case.
     */
    private final String md5;
    /**
     * Main-looper handler, so callback and toast calls run on the UI thread whatever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in start and null before that.
     */
    private File apkFile;

    public DownloadTask(Context context, String url, String title, String desc, String md5) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.desc = desc;
        this.md5 = md5;
    }

    /**
     * 安装包目录，与 UpdateChecker.clearOldApks、DownloadUpActivity.checkDownloadedFiles 相同
     */
    static File apkDir(Context context) {
        // From Android 10 (API 29) this uses the app's own external files area; earlier versions
        // use a public top-level directory named apkDownloads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apkDownloads");
        }
        return Environment.getExternalStoragePublicDirectory("apkDownloads");
    }

    /**
     * 保存的版本：下载地址的 md5，每个安装包地址一个
     */
    private String version() {
        // Depends only on the URL, so one address always gives the same name, "xyapk_" plus 32 hex
        // digits.
        return "xyapk_" + md5Hex(url.getBytes());
    }

    public void start() {
        final String version = version();
        // A second start with the same URL writes over the same file.
        apkFile = new File(apkDir(context), version + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download();
                    // Verification runs after the whole body is written; on a mismatch the file is
                    // deleted and the exception goes to the catch, so no version is saved and
                    // onFinish never fires.
                    if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(fileMd5(apkFile))) {
                        apkFile.delete();
                        throw new IllegalStateException("md5 mismatch");
                    }
                    // Saved only after a complete, verified download.
                    OaidHelper.setSavedVersion(context, version);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinish();
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Every failure ends here, whether HTTP status, I/O or digest, with no retry.
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The toast carries the task title and shows for any failure, not only
                            // network errors.
                            Toast.makeText(context, title + "下载失败，请检查网络后重试", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }, "xy-apk-download").start();
    }

    private void download() throws Exception {
        // Creates apkDir if it is missing; if that fails, the FileOutputStream below throws.
        apkFile.getParentFile().mkdirs();
        Request request = new Request.Builder().url(url).get().build();
        // try-with-resources closes the response, and with it the connection, even on error.
        try (Response response = Soul.getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status throws before any file is opened.
                throw new IllegalStateException("HTTP " + response.code());
            }
            // contentLength is -1 when the server sends no length; then percent stays 0 and the
            // total shown is the bytes received so far.
            final long total = response.body().contentLength();
            long current = 0;
            int lastPercent = -1;
            byte[] buf = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apkFile)) {
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    // 5,242,880 of 20,971,520 bytes gives 25; the long product avoids int overflow
                    // on large files.
                    int percent = total > 0 ? (int) (current * 100 / total) : 0;
                    // Posts only when the whole percent changes, at most about 101 times for a
                    // known length instead of once per 8 KiB; with an unknown length only the
                    // first chunk posts.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(percent, current, total > 0 ? total : current);
                    }
                }
            }
        }
    }

    private void postProgress(final int percent, long current, long total) {
        // One MB here is 1,048,576 bytes, so 5242880 gives "5.00"; Locale.US keeps a dot as the
        // decimal mark.
        final String curMB = String.format(Locale.US, "%.2f", current / 1048576f);
        final String totalMB = String.format(Locale.US, "%.2f", total / 1048576f);
        // The values are formatted on the worker and captured as finals, while callback is read
        // only when the post runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onProgress(percent, curMB, totalMB);
                }
            }
        });
    }

    /**
     * 安装本任务下载的安装包
     */
    public void install() {
        // apkFile is null until start has run.
        installApk(context, apkFile);
    }

    /**
     * 安装 apkDownloads 目录中文件名含 savedVersion 的安装包
     */
    public void installFile(Activity activity, String savedVersion) {
        // listFiles returns null when the directory is missing or unreadable.
        File[] files = apkDir(activity).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Takes the first name that contains the tag; listFiles order is unspecified, so with
            // several matches any one may be picked.
            if (file.isFile() && file.getName().contains(savedVersion)) {
                installApk(activity, file);
                return;
            }
        }
    }

    private static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant gives the installer temporary access to this one URI, which it opens
        // through ApkFileProvider.
        intent.setDataAndType(ApkFileProvider.uriFor(context, file), "application/vnd.android.package-archive");
        // NEW_TASK is required when the context is not an Activity, as install may pass the
        // constructor's context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    private static String fileMd5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8 KiB chunks, so the whole APK is never held in memory.
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
        }
        // Lower-case hex, which is why start compares md5 ignoring case.
        return hex(digest.digest());
    }

    private static String md5Hex(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this path is not expected.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
