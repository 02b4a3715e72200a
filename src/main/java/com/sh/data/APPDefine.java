/*
 * Shared string keys for reading and writing APPConfig settings and the per-version JSON entries,
 * plus one message code. APP_hwPrivateCheck also names a file under the game directory in
 * APPVersion. APP_version and VERSION_Version share a value but are used in different places.
 */
package com.sh.data;

/**
 * 常量
 */
public class APPDefine {
    public static final String APP_version = "version";
    public static final String APP_baseVersion = "baseVersion";
    public static final String APP_zipServer = "zipServer";
    public static final String APP_gameUrl = "gameUrl";
    public static final String APP_publish = "publish";
    public static final String APP_loadIngame = "loadIngame";
    public static final String APP_debug = "debug";
    public static final String APP_hwPrivateCheck = "hwPrivateCheck";


    public static final String APP_listObj = "listObj";

    /**
     * 加载时间（天）
     */
    public static final String VERSION_Time = "time";

    /**
     * 版本号
     */
    public static final String VERSION_Version = "version";

    public static final int MSG_LOAD_ZIP = 1;
}
