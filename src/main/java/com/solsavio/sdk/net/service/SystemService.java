/*
 * Builds and sends the SDK's system-level HTTP requests: update checks, support and forum
 * addresses, notice, gift and game-list data, key and coin lookups, fast registration, device and
 * role uploads, behaviour events and real-name checks. Each method joins a query string by plain
 * concatenation, and most sign it with an MD5 over a fixed template plus a timestamp. Most also
 * append the shared device fields from PhoneModel.getBase(), then send the string through the
 * SolsavioHttp singleton to a path under one of the GRSDK domains. Blocking methods return the
 * parsed model or throw. Callback methods pass a tag and a GrRequestCallback. Handler methods run
 * on SolsaVioThreadManager's pool and report back with a Message. All callers share one lazily
 * created instance and one main-looper WeakHandler.
 */
package com.solsavio.sdk.net.service;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.game.sdk.plugin.SolsavioHttp;
import com.solsavio.mobile.base.GrRequestCallback;
import com.solsavio.mobile.base.WeakHandler;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.sdk.net.model.AlreadyReadJBean;
import com.solsavio.sdk.net.model.BBSUrl;
import com.solsavio.sdk.net.model.CoinInfo;
import com.solsavio.sdk.net.model.DownLoadFragmentJBean;
import com.solsavio.sdk.net.model.FastRegResult;
import com.solsavio.sdk.net.model.GRSDKBehavior;
import com.solsavio.sdk.net.model.GiftCodeJBean;
import com.solsavio.sdk.net.model.GiftFragmentJBean;
import com.solsavio.sdk.net.model.GrNewAppVersionInfo;
import com.solsavio.sdk.net.model.KfAddress;
import com.solsavio.sdk.net.model.MsgFragmentJBean;
import com.solsavio.sdk.net.model.PhoneModel;
import com.solsavio.sdk.net.model.PrivateKeyResult;
import com.solsavio.sdk.net.model.ShowPopImgData;
import com.solsavio.sdk.net.utilss.MD5;
import com.solsavio.sdk.net.utilss.MapEncode;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统服务
 */

public class SystemService extends BaseService {
    /**
     * Single shared instance, created on the first getInstance call and never replaced afterwards.
     */
    private static SystemService instance;
    /**
     * Main-looper handler, created together with the instance; getMainLoopHandler also creates it
     * on demand, so it can be fetched even if getInstance has not run yet.
     */
    private static WeakHandler mainLoopHandler;
    /**
     * Secret appended to the IMEI when uploadBaseInfo signs the device upload; no timestamp is
     * mixed in with it.
     */
    private static final String UPLOAD_KEY = "YOUR_UPLOAD_KEY";

    /**
     * Creates the singleton on first use and, in the same branch, the main-looper handler, so both
     * exist once this has returned.
     */
    public static SystemService getInstance() {
        if (instance == null) {
            instance = new SystemService();
            mainLoopHandler = new WeakHandler(Looper.getMainLooper());
        }
        return instance;
    }

    /**
     * Returns the shared handler, creating it if still null; it is bound to
     * Looper.getMainLooper(), so messages sent to it are handled on the UI thread.
     */
    public static WeakHandler getMainLoopHandler() {
        if (mainLoopHandler == null) {
            mainLoopHandler = new WeakHandler(Looper.getMainLooper());
        }
        return mainLoopHandler;
    }

    /**
     * 检查游戏是否有版本更新
     *
     * @throws Exception
     */
    public GrNewAppVersionInfo checkAppUpdate(String gameId, String version, String deviceId, String userName) throws Exception {
        // Milliseconds since the epoch; the same value goes into both the sign and the time field,
        // so the server can recompute the sign from what it receives.
        long time = System.currentTimeMillis();
        // The sign is the MD5 of version, time and gameId joined with no separator, in that order.
        // For example, version "1.2", time 1700000000000 and gameId "88" hash the text
        // "1.2170000000000088".
        String params = "sign=" + MD5.getMD5String(version + time + gameId) + "&time=" + time
                + "&game_id=" + gameId
                + "&version=" + version +
                "&user_name=" + userName +
                "&imei=" + deviceId +
                PhoneModel.getBase();
        // Posts synchronously and parses the reply into GrNewAppVersionInfo; backup receives the
        // inverse of the SDK's getBackup() flag.
        return SolsavioHttp.getInstance().post()
                .url(GRSDK.getInstance().getDomain() + "/user/version_update.php")
                .params(params).discover(GrNewAppVersionInfo.class)
                .backup(!GRSDK.getInstance().getBackup()).request();
    }

    /**
     * 获取客服地址
     *
     * @throws Exception
     */
    public KfAddress getKfAddress(String gameId, String gameName, String userName, String roleId, String roleName,
                                  String serverName) throws Exception {
        // Unsigned request. The game name is sent with the fixed "安卓-" prefix in front of it, and
        // the role and server fields follow exactly as given.
        String params = "gameid=" + gameId + "&gameName=" + "安卓-" + gameName + "&userName=" + userName
                + "&roleId=" + roleId + "&roleName=" + roleName + "&serverName=" + serverName
                + PhoneModel.getBase();

        // Blocking POST; the parsed KfAddress is returned directly, and any transport or parse
        // failure propagates as the declared Exception.
        return SolsavioHttp.getInstance().post()
                .url(GRSDK.getInstance().getDomain() + "/api/kf.php")
                .params(params).discover(KfAddress.class).request();
    }

    /**
     * 获取游戏上弹窗口信息
     *
     * @throws Exception
     */
    public synchronized void getShowPopImgData(String gameId, String deviceId,
                                               String tag, String channelId, GrRequestCallback callback) throws Exception {
        long time = System.currentTimeMillis();
        // Sign scheme shared by most methods here: gameId replaces %s in the fixed template and
        // the decimal time is appended before hashing. The same gameId signed one millisecond
        // later therefore gives a different hash.
        String sign = MD5.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", gameId) + time);
        String params = "sign=" + sign +
                "&time=" + time +
                "&do=news" +
                "&os=android" +
                "&appid=" + gameId +
                "&device_id=" + deviceId +
                "&channelID=" + channelId +
                PhoneModel.getBase();
        // GET with do=news. The result is parsed into ShowPopImgData and handed to callback under
        // tag rather than returned. The synchronized modifier holds the singleton's lock for the
        // duration of this call.
        SolsavioHttp.getInstance().get().url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
                .params(params).discover(ShowPopImgData.class).request(tag, callback);
    }

    /**
     * 检查公告消息是否已阅读
     */
    public void getMsgIsAlreadyRead(final String game_id, final String device_id,
                                    final WeakHandler msgReadHandler, final int what,
                                    final int error, String phpsessid, String notice_id,
                                    String username, String userid, String channelId) {
        // Work is moved to the shared pool because the request blocks; the outcome comes back only
        // through msgReadHandler, never by return value.
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                long time = System.currentTimeMillis();
                String sign = MD5.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", game_id) + time);
                // Builds the do=notice_read query naming the notice_id to check for this session,
                // user and channel.
                String msgData = "sign=" + sign +
                        "&time=" + time +
                        "&do=notice_read" +
                        "&os=android" +
                        "&from=u8" +
                        "&appid=" + game_id +
                        "&device_id=" + device_id +
                        "&notice_id=" + notice_id +
                        "&phpsessid=" + phpsessid +
                        "&username=" + username +
                        "&userid=" + userid +
                        "&channelID=" + channelId +
                        PhoneModel.getBase();
                // what carries either the caller's success code or its error code; obj holds the
                // parsed bean only on success.
                Message msg = new Message();
                try {
                    AlreadyReadJBean aJo = SolsavioHttp.getInstance().get()
                            .url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
                            .params(msgData).discover(AlreadyReadJBean.class).request();
                    msg.what = what;
                    msg.obj = aJo;
                } catch (Exception e) {
                    // On failure obj stays null and the error code is sent at once; the return
                    // keeps the send after the try from delivering a second message.
                    msg.what = error;
                    msgReadHandler.sendMessage(msg);
                    e.printStackTrace();
                    return;
                }
                // Success path: what and obj were both set inside the try, so the handler receives
                // the AlreadyReadJBean.
                msgReadHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取公告消息数据
     */
    public void getMsgData(final String game_id, final String device_id,
                           final WeakHandler msgHandler, final int what,
                           final int error, String phpsessid, String username,
                           String userid, String channelId) {
        // Same flow as getMsgIsAlreadyRead but with do=notice and no notice id; the reply is
        // parsed into MsgFragmentJBean.
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                long time = System.currentTimeMillis();
                String sign = MD5.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", game_id) + time);
                String msgData = "sign=" + sign +
                        "&time=" + time +
                        "&do=notice" +
                        "&os=android" +
                        "&from=u8" +
                        "&appid=" + game_id +
                        "&device_id=" + device_id +
                        "&phpsessid=" + phpsessid +
                        "&username=" + username +
                        "&userid=" + userid +
                        "&channelID=" + channelId +
                        PhoneModel.getBase();
                Message msg = new Message();
                try {
                    MsgFragmentJBean mJo = SolsavioHttp.getInstance().get()
                            .url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
                            .params(msgData).discover(MsgFragmentJBean.class).request();
                    msg.what = what;
                    msg.obj = mJo;
                } catch (Exception e) {
                    // Failure sends only the error code with a null obj, and unlike the read check
                    // no stack trace is printed.
                    msg.what = error;
                    msgHandler.sendMessage(msg);
                    return;
                }
                msgHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取游戏推荐数据
     */
    public void getDownLoadData(final String game_id, final String device_id,
                                final Handler suggestHandler, final int what,
                                final int error, String channelId) {
        // Game-list request with do=gamelist. It takes a plain android Handler rather than a
        // WeakHandler and sends no session or user fields.
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                long time = System.currentTimeMillis();
                String sign = MD5.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", game_id) + time);
                String dowoUrl = "sign=" + sign +
                        "&time=" + time +
                        "&do=gamelist" +
                        "&os=android" +
                        "&from=u8" +
                        "&appid=" + game_id +
                        "&device_id=" + device_id +
                        "&channelID=" + channelId +
                        PhoneModel.getBase();

                // Unlike the sibling methods, the message comes from
                // suggestHandler.obtainMessage(). It is therefore drawn from the Message pool with
                // its target already set to that handler.
                Message msg = suggestHandler.obtainMessage();
                try {
                    DownLoadFragmentJBean dJo = SolsavioHttp.getInstance().get()
                            .url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
                            .params(dowoUrl).discover(DownLoadFragmentJBean.class).request();
                    msg.what = what;
                    msg.obj = dJo;
                } catch (Exception e) {
                    // Error path: the pooled message is sent with the error code and no obj, and
                    // the return skips the success send.
                    msg.what = error;
                    suggestHandler.sendMessage(msg);
                    return;
                }
                suggestHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取礼包码数据
     */
    public void getGiftData(final String game_id, final String device_id,
                            final WeakHandler giftHandler, final int what,
                            final int error, String phpsessid, String username,
                            String userid, String channelId) {
        // Gift-list request with do=gamecode, carrying session and user fields; the reply is
        // parsed into GiftFragmentJBean.
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                long time = System.currentTimeMillis();
                String sign = MD5.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", game_id) + time);
                String giftDataUrl = "sign=" + sign +
                        "&time=" + time +
                        "&do=gamecode" +
                        "&os=android" +
                        "&from=u8" +
                        "&appid=" + game_id +
                        "&device_id=" + device_id +
                        "&phpsessid=" + phpsessid +
                        "&username=" + username +
                        "&userid=" + userid +
                        "&channelID=" + channelId +
                        PhoneModel.getBase();
                Message msg = new Message();

                try {
                    GiftFragmentJBean fJO = SolsavioHttp.getInstance().get()
                            .url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
                            .params(giftDataUrl).discover(GiftFragmentJBean.class).request();
                    msg.what = what;
                    msg.obj = fJO;
                } catch (Exception e) {
                    // On any exception the handler gets only the error code, so callers must treat
                    // obj as absent when what equals error.
                    msg.what = error;
                    giftHandler.sendMessage(msg);
                    return;
                }
                giftHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 领取礼包
     */
    public synchronized void getGiftCodeData(final String game_id,
                                             final String device_id, final String hd,
                                             final String phpsessid, final WeakHandler popHandler,
                                             final int what, final int error,
                                             final String username, final String userid, String channelId) {
        // The synchronized modifier holds the lock only while this task is submitted; the request
        // itself runs later on a pool thread, outside that lock.
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                long time = System.currentTimeMillis();
                String sign = MD5.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", game_id) + time);
                // Claim request with do=get_gamecode; hd is sent to pick the gift, and unlike the
                // list calls no device_id is included.
                String getGiftDataUrl = "sign=" + sign +
                        "&time=" + time +
                        "&do=get_gamecode" +
                        "&os=android" +
                        "&from=u8" +
                        "&appid=" + game_id +
                        "&hd=" + hd +
                        "&phpsessid=" + phpsessid +
                        "&username=" + username +
                        "&userid=" + userid +
                        "&channelID=" + channelId +
                        PhoneModel.getBase();
                Message msg = new Message();
                try {
                    GiftCodeJBean gBean = SolsavioHttp.getInstance().get()
                            .url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
                            .params(getGiftDataUrl).discover(GiftCodeJBean.class).request();
                    msg.what = what;
                    msg.obj = gBean;
                } catch (Exception e) {
                    // The failure message carries only the error code, and the stack trace is
                    // printed before the early return.
                    msg.what = error;
                    popHandler.sendMessage(msg);
                    e.printStackTrace();
                    return;
                }
                popHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取秘钥
     */
    public String getPrivateKey(String gameId, String channelId) throws Exception {
        long time = System.currentTimeMillis();
        // Same template sign over gameId and millisecond time as the other passport calls.
        String sign = MD5.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", gameId) + time);
        String params = "sign=" + sign +
                "&time=" + time +
                "&do=getprivkey" +
                "&os=android" +
                "&appid=" + gameId +
                "&channelID=" + channelId +
                PhoneModel.getBase();
        // Blocking POST with do=getprivkey, parsed into PrivateKeyResult.
        PrivateKeyResult key = SolsavioHttp.getInstance().post()
                .url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
                .params(params).discover(PrivateKeyResult.class).request();
        // Only the pri_k2 field of the reply reaches the caller; the rest of PrivateKeyResult is
        // dropped.
        return key.getPri_k2();
    }

    /**
     * 获取游戏币信息
     *
     * @throws Exception
     */
    public synchronized CoinInfo getGameCoinInfo(String game_id) throws Exception {
        // The method is synchronized on the singleton, so concurrent coin lookups run one after
        // another. The request goes to the pay endpoint rather than the passport one.
        long time = System.currentTimeMillis();
        // Same fields and template sign as the passport calls, just in a different order; the sign
        // still covers only game_id and time.
        String params = "do=gameInfo" +
                "&os=android" +
                "&appid=" + game_id +
                "&time=" + time +
                "&sign=" + MD5.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", game_id) + time) +
                PhoneModel.getBase();
        return SolsavioHttp.getInstance().post()
                .url(GRSDK.getInstance().getDomain() + "/pay/sdk/index.php")
                .params(params)
                .discover(CoinInfo.class)
                .request();
    }

    /**
     * Fast registration built from the header map. HashMap.get returns null for a missing key, and
     * concatenation writes that as the text "null", so every key read here should be filled. The
     * sign uses the "appid" entry.
     */
    public FastRegResult getRandomAccount(HashMap<String, String> header) throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", header.get("appid")) + time);
        // reg_type is fixed at 2. channel_id is sent under the name channelID, battery under
        // electric, and the model comes from Build.MODEL rather than the map.
        String params = "sign=" + sign +
                "&time=" + time +
                "&do=fastreg" +
                "&os=android" +
                "&agent_id=" + header.get("agent_id") +
                "&placeid=" + header.get("placeid") +
                "&cplaceid=" + header.get("cplaceid") +
                "&adid=" + header.get("adid") +
                "&appid=" + header.get("appid") +
                "&server_id=" + header.get("server_id") +
                "&reg_type=2" +
                "&uuid=" + encryptUDID() +
                "&channelID=" + header.get("channel_id") +
                "&model=" + Build.MODEL +
                "&system=" + header.get("system") +
                "&screen_resolution=" + header.get("screen_resolution") +
                "&electric=" + header.get("battery") +
                "&processor_model=" + header.get("processor_model") +
                PhoneModel.getBase();

        return SolsavioHttp.getInstance().post()
                .url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
                .params(params).discover(FastRegResult.class)
                .request();
    }

    public int uploadBaseInfo(HashMap<String, String> header, String phpsessid, String channelId) throws Exception {
        // The sign is the MD5 of the imei entry followed by UPLOAD_KEY, with no timestamp, so a
        // given device produces the same sign on every upload.
        String params = "do=device" +
                "&sign=" + MD5.getMD5String(header.get("imei") + UPLOAD_KEY) +
                "&IMEI=" + header.get("imei") +
                "&agent_id=" + header.get("agent_id") +
                "&networkType=" + header.get("networkType") +
                "&cpuHz=" + header.get("cpuHz") +
                "&cpuCores=" + header.get("cpuCores") +
                "&totalMemory=" + header.get("totalMemory") +
                "&ipAdress=" + header.get("ipAdress") +
                "&androidVersion=" + header.get("androidVersion") +
                "&placeid=" + header.get("placeid") +
                "&cplaceid=" + header.get("cplaceid") +
                "&adid=" + header.get("adid") +
                "&uuid=" + encryptUDID() +
                "&phpsessid=" + phpsessid +
                "&channelID=" + channelId +
                PhoneModel.getBase();
        // Without discover, request() yields the raw reply text, which is parsed as an int. A
        // non-numeric body throws NumberFormatException to the caller.
        return Integer.parseInt(SolsavioHttp.getInstance().post()
                .url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
                .params(params).request());
    }

    /**
     * 获取论坛地址
     *
     * @throws Exception
     */
    public BBSUrl getBBSUrl(String appId, String channelId) throws Exception {
        // The query goes directly into the URL instead of params, and the request is unsigned.
        String url = GRSDK.getInstance().getDomain() + "/user/sdk_passport.php" +
                "?do=bbsUrl&appid=" + appId + "&channelID=" + channelId +
                PhoneModel.getBase();
        String params = "";
        return SolsavioHttp.getInstance().get()
                .url(url)
                .params(params).discover(BBSUrl.class)
                .request();
    }

    /**
     * 激活游戏
     *
     * @throws Exception
     */
    public void activateGame(Map<String, String> params) throws Exception {
        // Statistics activation: MapEncode turns the caller's map into the parameter string, which
        // is sent by GET to the getDomainTj host. The reply is not read.
        SolsavioHttp.getInstance().get()
                .url(GRSDK.getInstance().getDomainTj() + "/tongji.php")
                .params(MapEncode.mapEncode(params)).request();
    }

    /**
     * 上传玩家信息到服务器
     */
    public void upDataToServer(final GRUserExtraData uData, final String appid, final String mtype, final String userID,
                               final String userName, final String mUid, final String mSid, String network,
                               final String screen_resolution, String os, final String battery,
                               final String processor_model, String baseband) {
        // Fire-and-forget upload on the pool; failures are only printed, and nothing is reported
        // to the caller.
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                // Seconds here, not milliseconds. The sign is the MD5 of appid, time and mtype
                // joined, so appid "88", time 1700000000 and mtype "login" hash
                // "881700000000login".
                long time = System.currentTimeMillis() / 1000;
                String sign = MD5.getMD5String(appid + time + mtype);
                // Gender text becomes a code: "男" gives 1, "女" gives 2, and anything else,
                // including null, stays 0.
                int gender = 0;
                if (uData.getGender() != null) {
                    if (uData.getGender().equals("男")) {
                        gender = 1;
                    } else if (uData.getGender().equals("女")) {
                        gender = 2;
                    } else {
                        gender = 0;
                    }
                }

                // Role fields are read from uData at run time and concatenated as returned by each
                // getter. The request goes to the getDomainMsdk host rather than the main domain.
                final String userDataUrl = "sign=" + sign +
                        "&time=" + time +
                        "&dataType=" + uData.getDataType() +
                        "&appid=" + appid +
                        "&mtype=" + mtype +
                        "&serverID=" + uData.getServerID() +  //服务器id
                        "&serverName=" + uData.getServerName() +  //服务器名称
                        "&userid=" + userID +
                        "&roleID=" + uData.getRoleID() +  //角色id
                        "&roleName=" + uData.getRoleName() + //角色名称
                        "&roleLevel=" + uData.getRoleLevel() + //角色等级
                        "&moneyNum=" + uData.getMoneyNum() + // 角色金币数量
                        "&uid=" + mUid +
                        "&sid=" + mSid +
                        "&model=" + Build.MODEL +
                        "&screen_resolution=" + screen_resolution +
                        "&electric=" + battery +
                        "&processor_model=" + processor_model +
                        "&user_name=" + userName +
                        "&role_career=" + uData.getProfession() + // 角色职业
                        "&role_create_time=" + uData.getRoleCreateTime() + //角色创建时间
                        "&fight=" + uData.getPower() + // 角色战力值
                        "&role_sex=" + gender + // 角色性别
                        "&vip_level=" + uData.getVip() + // VIP等级
                        "&os=android" +
                        PhoneModel.getBase();
                try {
                    // The reply is ignored; success and failure look the same to the caller.
                    SolsavioHttp.getInstance().post()
                            .url(GRSDK.getInstance().getDomainMsdk() + "/getUserInfo.php")
                            .params(userDataUrl).request();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void upDataSDKBehaviorToServer(final GRSDKBehavior grsdkBehavior) {
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

            // This is a field of the anonymous Runnable, so it is set when execute is called, not
            // when run starts. A task that waits in the queue still reports its submission second
            // as sdk_action_time.
            long time = System.currentTimeMillis() / 1000;

            @Override
            public void run() {
                try {
                    // Unsigned event record: platform is fixed to "GR", os to "android", and every
                    // other value is taken from the GRSDKBehavior getters.
                    String gSDKBehaviorUrl = "uid=" + grsdkBehavior.getUid() +
                            "&user_name=" + grsdkBehavior.getUser_name() +
                            "&platform=" + "GR" +
                            "&device_id=" + grsdkBehavior.getDevice_id() +
                            "&channel_id=" + grsdkBehavior.getChannel_id() +
                            "&game_id=" + grsdkBehavior.getGame_id() +
                            "&agent_id=" + grsdkBehavior.getAgent_id() +
                            "&site_id=" + grsdkBehavior.getSite_id() +
                            "&device_brand=" + grsdkBehavior.getDevice_brand() +
                            "&device_model=" + grsdkBehavior.getDevice_model() +
                            "&os=" + "android" +
                            "&system_version=" + grsdkBehavior.getSystem_version() +
                            "&network=" + grsdkBehavior.getNetwork() +
                            "&app_version=" + grsdkBehavior.getApp_version() +
                            "&oaid=" + grsdkBehavior.getOaid() +
                            "&memory=" + grsdkBehavior.getMemory() +
                            "&remain_memory=" + grsdkBehavior.getRemain_memory() +
                            "&cpu_name=" + grsdkBehavior.getCpu_name() +
                            "&cpu_count=" + grsdkBehavior.getCpu_count() +
                            "&cpu_max_frequency=" + grsdkBehavior.getCpu_max_frequency() +
                            "&disk_size=" + grsdkBehavior.getDisk_size() +
                            "&remain_disk_size=" + grsdkBehavior.getRemain_disk_size() +
                            "&resolution=" + grsdkBehavior.getResolution() +
                            "&sdk_action_id=" + grsdkBehavior.getSdk_action_id() +
                            "&sdk_action_time=" + time +
                            "&did=" + grsdkBehavior.getDid();

                    // POST to event.php on the getDomainMsdk host; the reply is discarded and
                    // exceptions are only printed.
                    SolsavioHttp.getInstance().post()
                            .url(GRSDK.getInstance().getDomainMsdk() + "/event.php")
                            .params(gSDKBehaviorUrl).request();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 防沉迷
     */
    public void fcm(String gameId, String realName,
                    String idCard, String tag,
                    GrRequestCallback callback, String channelId, String gameVersion) throws Exception {
        // Seconds-based time, fed into the usual template sign over gameId.
        long time = System.currentTimeMillis() / 1000;
        // Real-name submission. The session id is read from GrBaseInfo.gSessionObj while building,
        // so the session must be stored before this call. Device identity is sent as uuid and oaid
        // from PhoneModel instead of appending getBase().
        String params = "sign=" + MD5.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", gameId) + time) +
                "&time=" + time +
                "&idcard=" + idCard +
                "&truename=" + realName +
                "&do=setFcm" +
                "&appid=" + gameId +
                "&phpsessid=" + GrBaseInfo.gSessionObj.getSessionid() +
                "&channelID=" + channelId +
                "&uuid=" + PhoneModel.device_id +
                "&oaid=" + PhoneModel.oaid +
                "&game_version=" + gameVersion;
        // POST with the result passed to callback under tag; nothing is returned.
        SolsavioHttp.getInstance().post()
                .url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
                .params(params).request(tag, callback);
    }

    /**
     * 获取登录界面显示状态
     *
     * @throws Exception
     */
    public void getRegisterProtocolState(String gameId, String tag, GrRequestCallback callback) throws Exception {
        long time = System.currentTimeMillis() / 1000;
        // %010d left-pads to ten digits for the sign only, while the time field is sent unpadded.
        // For example, 123456789 signs as "0123456789" but is sent as time=123456789. Current
        // epoch seconds already have ten digits, so the two agree.
        String timeFormat = String.format("%010d", time);
        String fixedStr = String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", gameId);
        String params = "sign=" + MD5.getMD5String(fixedStr + timeFormat) +
                "&do=getRegisterProtocolState" +
                "&time=" + time +
                "&appid=" + gameId +
                PhoneModel.getBase();
        // Logs the full parameter string, including the sign, at info level.
        Log.i("sdk_service", "getRegisterProtocolState params: " + params);
        // POST to the passport endpoint; the result goes to callback under tag.
        SolsavioHttp.getInstance().post()
                .url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
                .params(params).request(tag, callback);
    }

    /**
     * 获取绑定手机号gift状态
     *
     * @throws Exception
     */
    public void getGameBindPhoneGiftRule(String gameId, String tag, GrRequestCallback callback) throws Exception {
        // Same seconds-based, padded sign procedure as getRegisterProtocolState, but with
        // do=getGameBindPhoneGiftRule.
        long time = System.currentTimeMillis() / 1000;
        String timeFormat = String.format("%010d", time);
        String fixedStr = String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", gameId);
        String params = "sign=" + MD5.getMD5String(fixedStr + timeFormat) +
                "&do=getGameBindPhoneGiftRule" +
                "&time=" + time +
                "&appid=" + gameId +
                PhoneModel.getBase();
        Log.i("sdk_service", "getRegisterProtocolState params: " + params);
        // POST with the result handed to callback under tag, like the other callback-style
        // methods.
        SolsavioHttp.getInstance().post()
                .url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
                .params(params).request(tag, callback);
    }
}
