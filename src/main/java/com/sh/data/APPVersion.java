/*
 * Tracks the installed game version, the inner-game version and the remote version, and works out
 * which hot-update zips to download. init reads persisted files under the game directory, falls
 * back to APPConfig values and strips whitespace. initRemoteVersion fetches the server's version
 * list and keeps only the entries after the current version. getRemoteVersionZip then takes them
 * one at a time and builds each download URL. versionObj holds a per-version day stamp: it is
 * loaded in init and written back only in dispose. init must run first, because version and
 * versionObj stay null until it does.
 */
package com.sh.data;

import android.app.Activity;
import android.text.format.DateUtils;

import com.sh.utils.FileTool;
import com.sh.utils.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局版本
 */
public class APPVersion {

    /**
     * Single shared instance; several methods read state through ins rather than this, so
     * everything assumes this one object.
     */
    public static APPVersion ins = new APPVersion();
    //版本号
    private String version;
    /**
     * Loaded from the ingameVersion file or from config. It becomes "0" when it is empty after
     * whitespace is stripped.
     */
    private String ingameVersion;
    /**
     * Versions still to download, in server order. getRemoteVersionZip consumes it from the front.
     */
    public List<String> needVersionList;
    /**
     * Set only through setRemoteVerison, which must happen before initRemoteVersion or
     * getRemoteVersionZip.
     */
    private String remoteVerison;
    public int totalZipLen = 0;
    //初始化时是否需要加载zip
    private boolean isNeedLoadZip = false;

    /**
     * 正在加载的版本
     */
    private String curLoadVersion;

    /**
     * 历史加载过的版本 listObj
     */
    public JSONObject versionObj;

    /**
     * Zip names still left for curLoadVersion after the first one has been taken; it is non-empty
     * only for the remote version itself.
     */
    public List<String> zipArr;

    /**
     * APPConfig is initialised first because the game directory and every fallback value below
     * come from it.
     */
    public void init(Activity activity) {
        APPConfig.ins.init(activity);

        String itemPath = APPConfig.ins.getAPP_gameDir() + "/" + APPDefine.APP_hwPrivateCheck;
        File file = new File(itemPath);
        if (file.exists()) {
            String isCheck = FileTool.readFile(itemPath);
            if (isCheck != null) {
                // Only the first character is kept, so a trailing newline or extra text in the
                // file is ignored.
                isCheck = isCheck.substring(0, 1);
                APPConfig.ins.setString(APPDefine.APP_hwPrivateCheck, isCheck);
            }
        }

        String ingamePath = APPConfig.ins.getAPP_gameDir() + "/ingameVersion";
        file = new File(ingamePath);
        // The file takes priority over the config value, so a value persisted by setIngameVersion
        // wins.
        if (file.exists()) {
            ingameVersion = FileTool.readFile(ingamePath);
        } else {
            ingameVersion = APPConfig.ins.getString(APPDefine.APP_loadIngame);
        }
        version = APPConfig.ins.getString(APPDefine.APP_version);

        String localPath = APPConfig.ins.getAPP_gameDir() + "/version";
        file = new File(localPath);
        if (file.exists()) {
            version = FileTool.readFile(localPath);
        } else {
            isNeedLoadZip = true;
        }

        // 去掉空白字符
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        // The first alternative \s* already matches any run of whitespace, so all whitespace is
        // removed. For example, " 1.0.2\r\n" becomes "1.0.2".
        Matcher m = p.matcher(version);
        Matcher m2 = p.matcher(ingameVersion);
        ingameVersion = m2.replaceAll("");
        version = m.replaceAll("");

        if (version.equalsIgnoreCase("")) {
            version = "1.0.0";
        }

        if (ingameVersion.equalsIgnoreCase("")) {
            ingameVersion = "0";
        }

        // A missing, empty or unparsable history file leaves a fresh empty object, so versionObj
        // is non-null after init.
        String fileStr = FileTool.readFile(ins.getTotalVersions());
        if (fileStr == null || fileStr.isEmpty()) {
            versionObj = new JSONObject();
        } else {
            try {
                versionObj = new JSONObject(fileStr);
            } catch (JSONException e) {
                e.printStackTrace();
                versionObj = new JSONObject();
            }
        }

    }

    /**
     * Re-reads only the version file. ingameVersion, isNeedLoadZip and versionObj are untouched,
     * and if the file is missing, version keeps its current value.
     */
    public void reload() {
        String localPath = APPConfig.ins.getAPP_gameDir() + "/version";
        File file = new File(localPath);
        if (file.exists()) {
            version = FileTool.readFile(localPath);
        }
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(version);
        version = m.replaceAll("");
        if (version.equalsIgnoreCase("")) {
            version = "1.0.0";
        }
        APPConfig.ins.reload();
    }

    /**
     * Does nothing when the current version already equals the remote one; needVersionList then
     * keeps its earlier value.
     */
    public void initRemoteVersion() {
        if (!checkVersionEqual(remoteVerison)) {

            /**
             * 需要加载的列表
             */

            String versionFile = FileTool.readRemoteFile(APPConfig.ins.getString(APPDefine.APP_zipServer) + remoteVerison + "/adreversion.txt?v=" + remoteVerison);

            // The remote version is appended as a query parameter, giving each release a distinct
            // URL for adreversion.txt.
            String[] versionLines = versionFile.split("\n");
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");

            needVersionList = new ArrayList<String>();

            int lastIdx = -1;
            for (int i = 0; i < versionLines.length; i++) {
                String str = versionLines[i];
                Matcher m = p.matcher(str);
                String listedVersion = m.replaceAll("");
                if (!listedVersion.equalsIgnoreCase("")) {
                    needVersionList.add(listedVersion);
                    if (checkVersionEqual(listedVersion)) {
                        lastIdx = needVersionList.size() - 1;
                    }
                }
            }
            if (lastIdx != -1) {
                needVersionList = needVersionList.subList(lastIdx + 1, needVersionList.size());
                totalZipLen = needVersionList.size();
            } else {
                isNeedLoadZip = true;
            }
        }
    }

    /**
     * Precondition: needVersionList is non-empty, since remove(0) on an empty list throws.
     */
    public String getRemoteVersionZip() {
        String version = ins.needVersionList.remove(0);
        if (version.equalsIgnoreCase(ins.getRemoteVerison())){
            // Only the remote version gets a second "_1" zip. For remote 1.0.3 this returns the
            // 1.0.3/1.0.3.zip URL and leaves ["1.0.3_1.zip"] in zipArr.
            zipArr = new ArrayList<String>(Arrays.asList(version + ".zip", version + "_1.zip"));
        }else {
            zipArr = new ArrayList<String>(Arrays.asList(version + ".zip"));
        }
        String zipName = zipArr.remove(0);
        curLoadVersion = version;
        MessageDialog.ins.Log("开始下载热更新:" + zipName);
        // No separator is inserted between zipServer and version, so the configured zipServer
        // value has to supply it.
        return APPConfig.ins.getString(APPDefine.APP_zipServer) + version + "/" + zipName;
    }


    /**
     * Case-insensitive comparison of the local version with remoteVerison; the overload below
     * compares this object's version with any string.
     */
    public boolean checkVersionEqual() {
        return ins.getVersion().equalsIgnoreCase(ins.getRemoteVerison());
    }

    public boolean checkVersionEqual(String otherVersion) {
        return version.equalsIgnoreCase(otherVersion);
    }

    //1.0.0
    public String[] getVersions(String version) {
        String patternStr = "\\.";
        return version.split(patternStr);
    }


    public String getRemoteVerison() {
        return remoteVerison;
    }

    public void setRemoteVerison(String remoteVerison) {
        this.remoteVerison = remoteVerison;
    }

    public String getIngameVersion() {
        return ingameVersion;
    }

    /**
     * Persists to both config and the ingameVersion file, so the next init reads it back from the
     * file.
     */
    public void setIngameVersion(String ingameVersion) {
        this.ingameVersion = ingameVersion;
        APPConfig.ins.setString(APPDefine.APP_loadIngame, ingameVersion);
        String localPath = APPConfig.ins.getAPP_gameDir() + "/ingameVersion";
        FileTool.writeFile(ingameVersion, localPath);
    }

    /**
     * Stores the whole string, while init reads only its first character back from the file.
     */
    public void HWPrivateCheck(String isCheck) {
        APPConfig.ins.setString(APPDefine.APP_hwPrivateCheck, isCheck);
        String localPath = APPConfig.ins.getAPP_gameDir() + "/" + APPDefine.APP_hwPrivateCheck;
        FileTool.writeFile(isCheck, localPath);
    }

    public String getVersion() {
        return version;
    }

    /**
     * Persists to config and the version file; the next init and reload then read the file.
     */
    public void setVersion(String version) {
        this.version = version;
        APPConfig.ins.setString(APPDefine.APP_version, version);
        String localPath = APPConfig.ins.getAPP_gameDir() + "/version";
        FileTool.writeFile(version, localPath);
    }

    public String getCurLoadVersion() {
        return curLoadVersion;
    }

    /**
     * Call this to persist changes made by addVersionInfo or deleteCacheVersion; until then they
     * exist only in memory.
     */
    public void dispose() {
        if (needVersionList != null) {
            needVersionList.clear();
            needVersionList = null;
        }
        if (versionObj != null) {
            FileTool.writeFile(versionObj.toString(), getTotalVersions());
        }
    }

    /**
     * The same path is read in init and written in dispose. It sits under
     * APPConfig.internalStorage, not under the game directory.
     */
    public String getTotalVersions() {
        return APPConfig.internalStorage + "/fugu/version";
    }

    /**
     * The stored time is whole days since the epoch (currentTimeMillis divided by DAY_IN_MILLIS).
     * An existing entry is updated in place rather than replaced.
     */
    public void addVersionInfo(String version) {
        if (versionObj == null) {
            return;
        }

        JSONObject obj = null;
        if (versionObj.has(version)) {
            try {
                obj = versionObj.getJSONObject(version);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            obj = new JSONObject();
        }

        try {
            obj.put(APPDefine.VERSION_Time, System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS);
            obj.put(APPDefine.VERSION_Version, version);
            versionObj.put(version, obj);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Returns the version stored in the entry, or null if there is no entry; versionObj must
     * already be loaded by init.
     */
    public String getCacheVersion(String version) {
        if (versionObj.has(version)) {
            try {
                JSONObject obj = (JSONObject) versionObj.get(version);
                return obj.getString(APPDefine.VERSION_Version);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Returns the stored day stamp, or 0 if there is no entry or the read fails.
     */
    public int getCacheVersionTime(String version) {
        if (versionObj.has(version)) {
            try {
                JSONObject obj = (JSONObject) versionObj.get(version);
                return obj.getInt(APPDefine.VERSION_Time);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return 0;
    }

    /**
     * Deletes the version's preload directory at once, but the history file only changes when
     * dispose runs.
     */
    public void deleteCacheVersion(String version) {
        versionObj.remove(version);
        FileTool.delete(APPConfig.ins.getAPP_preloadPath() + "/" + version);
    }
}
