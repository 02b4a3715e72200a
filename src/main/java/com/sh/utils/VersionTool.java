package com.sh.utils;

/**
 * 热更新 (完成于后续任务)
 */
public class VersionTool {

    public static VersionTool ins = new VersionTool();

    public void handleInGameVerion(String version) {
    }

    public void handleRemoteVersion(String version) {
    }
}
