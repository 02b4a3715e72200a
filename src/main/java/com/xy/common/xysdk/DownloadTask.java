package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;

/**
 * APK 下载任务 (完成于后续任务)
 */
public class DownloadTask {
    public UpdateChecker.UpdateCallback callback;
    private final Context context;
    private final String url;
    private final String title;
    private final String desc;
    private final String md5;

    public DownloadTask(Context context, String url, String title, String desc, String md5) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.desc = desc;
        this.md5 = md5;
    }

    public void start() {
    }

    public void install() {
    }

    public void installFile(Activity activity, String savedVersion) {
    }
}
