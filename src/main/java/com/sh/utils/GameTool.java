package com.sh.utils;

import android.util.Log;

/**
 * 游戏日志 (完成于后续任务)
 */
public class GameTool {

    public static GameTool ins = new GameTool();

    public void Log(String msg, int level) {
        Log.i("GameTool", msg);
    }

    public void printNativePath() {
    }
}
