/*
 * String channel names shared with the H5 side. Request ids are registered as JS-to-native
 * callbacks in MessageManager.initMsgs, and Res ids are sent back through MessageManager.sendMsg.
 * Both numeric strings and plain names are just channel names, so each value must match the one
 * the JS side uses.
 */
package com.sh.msg;

/**
 * 消息ID
 */
public class MessageID {

    /**
     * JS 调用原生消息
     */
    public static final String sendToNative = "sendToNative";

    /**
     * H5 返回初始化状态
     */
    public static final String onState = "@onState";

    /**
     * H5 游戏错误
     */
    public static final String onError = "@onError";

    /**
     * H5 js错误
     */
    public static final String onJSError = "@onJSError";


    /**
     * 请求创建角色
     */
    public static final String Req_apiCreateRole = "1004";

    /**
     * 请求升级
     */
    public static final String Req_apiLevelUp = "1005";

    /**
     * 请求进入游戏
     */
    public static final String Req_apiEnterGame = "1001";

    /**
     * 请求切服
     */
    public static final String Req_apiSelectServer = "1002";


    /**
     * 请求充值
     */
    public static final String Req_apiPay = "1007";


    /**
     * 打开资源请求日志
     */
    public static final String ReqResourceUrlLog = "10001";


    /**
     * 打印原地址
     */
    public static final String ReqPrintResourceUrlLog = "10002";


    /**
     * 请求获取版本号
     */
    public static final String ReqGetVersion = "ReqGetVersion";

    /**
     * Has no native handler: it is not registered in initMsgs, so it can only travel from native
     * to JS.
     */
    public static final String ResVersionUpdate = "ResVersionUpdate";

    /**
     * 请求退出游戏
     */
    public static final String Req_apiLeaveGame = "1003";

    /**
     * 请求进入内部游戏
     */
    public static final String Req_Load_inGame = "1009";


    /**
     * 反回退出游戏
     */
    public static final String ResExitGame = "ResExitGame";

    /**
     * Like the other Res ids, it is not registered in initMsgs and arrives only through sendMsg.
     */
    public static final String ResLoad_inGame = "ResLoad_inGame";

    public static final String ReqGetUserName = "ReqGetUserName";

    public static final String ResGetUserName = "ResGetUserName";

    /**
     * Its payload is copied to the clipboard as plain text.
     */
    public static final String Req_Copy = "1011";

    public static final String ResOrientationChange = "ResOrientationChange";

    public static final String ResReLoadGame = "ResReLoadGame";

    public static final String ResUpdateFail = "ResUpdateFail";

    /**
     * Its payload is treated as a URI and opened with ACTION_VIEW.
     */
    public static final String Req_windowOpen = "1012";

    public static final String ResHwProtect = "ResHwProtect";
    /**
     * Sent with a text reason when ReqGetVersion carries an empty version.
     */
    public static final String ResVersionFinish = "ResVersionFinish";

    /**
     * Its payload is saved through APPVersion.HWPrivateCheck.
     */
    public static final String Req_HW_PrivateCheck = "1013";

    /**
     * Sent as "<config baseVersion>_<base baseVersion>", for example "3_5".
     */
    public static final String ResNeedLoadNewAPP = "ResNeedLoadNewAPP";
}
