/*
 * Routes game log lines to android.util.Log under one tag, gated by level and the debug setting in
 * APPConfig. It can also dump version info and every file under the preload directory.
 */
package com.sh.utils;

import android.util.Log;

import com.sh.data.APPConfig;
import com.sh.data.APPDefine;
import com.sh.data.APPVersion;

import java.io.File;

/**
 * 游戏日志：level 0 为调试日志，仅在配置 debug 开启时打印；level >= 100 为游戏请求的日志，总是打印
 */
public class GameTool {

    public static GameTool ins = new GameTool();

    public static final int LEVEL_ALWAYS = 100;

    public void Log(String msg, int level) {
        // The debug key is read on every call. Level 0 with debug "1" prints, while a missing
        // debug key reads as 0 and suppresses it.
        if (level >= LEVEL_ALWAYS || APPConfig.ins.getInt(APPDefine.APP_debug) > 0) {
            Log.i("GameTool", msg);
        }
    }

    /**
     * 打印本地地址：游戏目录、热更新目录及其中的文件
     */
    public void printNativePath() {
        Log("version: " + APPVersion.ins.getVersion() + ", ingameVersion: " + APPVersion.ins.getIngameVersion(), LEVEL_ALWAYS);
        Log("gameDir: " + APPConfig.ins.getAPP_gameDir(), LEVEL_ALWAYS);
        String preloadPath = APPConfig.ins.getAPP_preloadPath();
        Log("preloadPath: " + preloadPath, LEVEL_ALWAYS);
        // rootLen strips the directory and its separator, so under /x/preload the file
        // /x/preload/a/b.js logs as a/b.js.
        printFiles(new File(preloadPath), new File(preloadPath).getAbsolutePath().length() + 1);
    }

    private void printFiles(File dir, int rootLen) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                printFiles(child, rootLen);
            } else {
                Log(child.getAbsolutePath().substring(rootLen), LEVEL_ALWAYS);
            }
        }
    }
}
