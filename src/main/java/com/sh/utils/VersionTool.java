/*
 * handleRemoteVersion either reports completion at once when APPVersion says the versions match,
 * or starts one worker thread that downloads and unpacks each pending version in turn. The worker
 * never calls MessageManager directly. send wraps an ID and payload in a Handler message, and the
 * main-looper handler unpacks them. MessageManager.updateState acts as a run flag: the loop checks
 * it between versions, and every exit path clears it.
 */
package com.sh.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sh.data.APPConfig;
import com.sh.data.APPDefine;
import com.sh.data.APPVersion;
import com.sh.msg.MessageID;
import com.sh.msg.MessageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import com.ys.soul.Soul;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 热更新：读取 <zipServer><版本>/adreversion.txt，逐个下载本地版本之后的 zip，解压到 preload 目录，
 * 通过 MessageManager 通知游戏进度（ResVersionUpdate）、完成（ResVersionFinish）、失败（ResUpdateFail）与重载（ResReLoadGame）
 */
public class VersionTool {

    public static VersionTool ins = new VersionTool();

    /**
     * Bound to the main looper, so sendMsg always runs on the UI thread whichever thread called
     * send; message codes other than MSG_LOAD_ZIP are ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == APPDefine.MSG_LOAD_ZIP) {
                String[] res = (String[]) msg.obj;
                MessageManager.ins.sendMsg(res[0], res[1]);
            }
        }
    };

    /**
     * 切换内部游戏版本
     */
    public void handleInGameVerion(String version) {
        APPVersion.ins.setIngameVersion(version);
        // Unlike the download path, this notifies on the caller's own thread.
        MessageManager.ins.sendMsg(MessageID.ResLoad_inGame, version);
    }

    public void handleRemoteVersion(String version) {
        APPVersion.ins.setRemoteVerison(version);
        // Matching versions skip the thread entirely and clear updateState before reporting.
        if (APPVersion.ins.checkVersionEqual()) {
            MessageManager.ins.updateState = false;
            MessageManager.ins.sendMsg(MessageID.ResVersionFinish, version);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadRemoteVersion();
            }
        }, "VersionTool").start();
    }

    private void loadRemoteVersion() {
        APPVersion av = APPVersion.ins;
        String zipServer = APPConfig.ins.getString(APPDefine.APP_zipServer);
        av.initRemoteVersion();
        // A null or empty list after initRemoteVersion is treated as failure and reported with the
        // adreversion.txt URL.
        if (av.needVersionList == null || av.needVersionList.isEmpty()) {
            fail(zipServer + av.getRemoteVerison() + "/adreversion.txt");
            return;
        }
        av.totalZipLen = av.needVersionList.size();
        int loaded = 0;
        // Rechecked once per version, so clearing updateState stops between versions, never
        // mid-zip. This method itself never removes entries from needVersionList.
        while (MessageManager.ins.updateState && av.needVersionList != null && !av.needVersionList.isEmpty()) {
            String url = av.getRemoteVersionZip();
            String version = av.getCurLoadVersion();
            while (url != null) {
                if (!loadZip(url)) {
                    fail(url);
                    return;
                }
                url = av.zipArr.isEmpty() ? null : zipServer + version + "/" + av.zipArr.remove(0);
            }
            // Recorded only after all of this version's zips unpacked, so a failure leaves the
            // recorded version at the previous one.
            av.setVersion(version);
            av.addVersionInfo(version);
            loaded++;
            // Progress reads loaded_total, for example 2_3 after the second of three versions.
            send(MessageID.ResVersionUpdate, loaded + "_" + av.totalZipLen);
        }
        // Also reached when updateState was cleared early, so finish and reload are sent even if
        // versions remain.
        av.dispose();
        MessageManager.ins.updateState = false;
        send(MessageID.ResVersionFinish, av.getVersion());
        // 资源已更新，游戏需要重新加载
        send(MessageID.ResReLoadGame, av.getVersion());
    }

    private void fail(String url) {
        MessageDialog.ins.Log("热更新失败:" + url);
        APPVersion.ins.dispose();
        MessageManager.ins.updateState = false;
        send(MessageID.ResUpdateFail, url);
    }

    private void send(String msgId, String data) {
        handler.obtainMessage(APPDefine.MSG_LOAD_ZIP, new String[]{msgId, data}).sendToTarget();
    }

    /**
     * 下载 zip 到临时文件，再解压到 preload 目录
     */
    private boolean loadZip(String url) {
        File dir = new File(APPConfig.ins.getAPP_preloadPath());
        dir.mkdirs();
        File tmp = new File(dir, "download.tmp");
        try (okhttp3.Response response = Soul.loopGet(url).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                // The whole body is saved before unzipping, so a broken download fails here and
                // nothing is extracted.
                copy(in, out);
            }
            unzip(tmp, dir);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The temp file is removed on success, failure and exception alike.
            tmp.delete();
        }
    }

    private void unzip(File zip, File dir) throws java.io.IOException {
        try (ZipInputStream zin = new ZipInputStream(new java.io.FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // Entries are placed by name under dir and overwrite existing files, so a later
                // version's zip replaces the same paths from an earlier one.
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // Reading zin stops at the end of the current entry, so copy writes only that
                    // entry's bytes.
                    copy(zin, out);
                }
            }
        }
    }

    private void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
