/*
 * Builds signed, query-style request bodies for the payment and platform-flag endpoints and posts
 * them through SolsavioHttp to paths under GRSDK's current domain. Each method takes a timestamp,
 * computes an MD5 sign from the key template or from request fields, joins key=value pairs (often
 * followed by PhoneModel.getBase()), and sends them. Order and payment-upload calls return the
 * response directly and pass exceptions to the caller. Flag and order-state calls deliver the
 * result to a GrRequestCallback tagged with requestType, and report any failure as a null result.
 * The only shared state is the lazily created singleton.
 */
package com.solsavio.sdk.net.service;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.game.sdk.plugin.SolsavioHttp;
import com.solsavio.mobile.base.GrRequestCallback;
import com.solsavio.sdk.net.model.PhoneModel;
import com.solsavio.sdk.net.model.RechargeWebJavaBean;
import com.solsavio.sdk.net.utilss.MD5;

import java.net.URLEncoder;

/**
 * The Class PayService
 *充值接口实现类
 */
//充值接口类
public class PayService extends BaseService {

	// 签名密钥模板，%s 为 appID
	private static final String APP_KEY = "SIGN_KEY_PREFIX#%s#SIGN_KEY_SUFFIX";

	/**
	 * Created on the first getInstance call; the class has no other fields, so every caller shares
	 * this one object.
	 */
	private static PayService instance;

	// 获得充值实例
	public static PayService getInstance() {
		if (instance == null) {
			instance = new PayService();
		}
		return instance;
	}

	/**
	 * orderParams is inserted as-is between do and channelID, so it must already be in
	 * key=value&key=value form; the raw response string is returned.
	 */
	public String getOrderId(String orderParams,String channelID) throws Exception{
		long time = System.currentTimeMillis();
		// 此处签名使用未格式化的密钥模板
		String mPara = "sign=" + MD5.getMD5String(APP_KEY + time) + "&time=" + time
				+ "&do=getorderid&" + orderParams + "&channelID=" + channelID + PhoneModel.getBase();
		String url = GRSDK.getInstance().getDomain() + "/user/sdk_passport.php";
		return SolsavioHttp.getInstance().post().url(url).params(mPara).request();
	}

	public RechargeWebJavaBean alipayUpload(String appID, String reserved, String serverID, String blance, String uid,
											String userName, String agentID, String placeID, String orderID,
											GRUserExtraData data, GRPayParams params, String channelID) throws Exception {

		long time = System.currentTimeMillis();

		// The sign is MD5 of the template with %s replaced by appID, followed by the millisecond
		// time, e.g. appID "100" and time 1234 give MD5 of the filled template plus "1234".
		String sign = MD5.getMD5String(String.format(APP_KEY, appID) + time);
		// When data is null these defaults are sent: 0 for create time and power, and, because
		// Java string concatenation turns null into "null", that text for career and currency.
		long roleCreateTime = 0L;
		long power = 0L;
		String profession = null;
		String moneyNum = null;

		// Maps the exact literals "男" to 1 and "女" to 2; any other value, or a null gender, stays
		// 0.
		int sex = 0;
		if (data != null) {
			if (data.getGender() != null) {

				if (data.getGender().equals("男")) {
					sex = 1;
				} else if (data.getGender().equals("女")) {
					sex = 2;
				} else {
					sex = 0;
				}
			}
			roleCreateTime = data.getRoleCreateTime();
			power = data.getPower();
			profession = data.getProfession();

			moneyNum = data.getMoneyNum();
		}

		// params is read without a null check, so a null params throws NullPointerException before
		// any request is made.
		String mPara = "sign=" + sign + "&do=sdk_heepay_alipay" + "&appid=" + appID + "&serverid=" + serverID
				+ "&os=android&paymoney=" + blance + "&channelid=" + channelID + "&username=" + userName
				+ "&agentid=" + agentID + "&placeid=" + placeID + "&time=" + time + "&orderid=" + orderID + "&login_flag=1"
				+ "&remark_id=0" + "&server_name=" + params.getServerName() + "&uid="
				+ uid + "&role_name=" + params.getRoleName() + "&role_id=" + params.getRoleId() + "&role_level="
				+ params.getRoleLevel() + "&role_create_time=" + roleCreateTime + "&fight=" + power + "&role_career="
				+ profession + "&role_sex=" + sex + "&vip_level=" + params.getVip() + "&remain_currency=" + moneyNum
				+ "&product_id=" + params.getProductId() + "&product_name=" + params.getProductName() + "&product_desc="
				+ params.getProductDesc() + "&cp_order_id=" + params.getExtension() + PhoneModel.getBase();

		String url = GRSDK.getInstance().getDomain() + "/pay/sdk/index.php";
		// The response is requested as a RechargeWebJavaBean rather than a raw string.
		return SolsavioHttp.getInstance().post().url(url).params(mPara)
				.discover(RechargeWebJavaBean.class).request();
	}

	public int getPayResult(String orderId,String channelID) throws Exception {

		long time = System.currentTimeMillis();

		// 此处签名使用未格式化的密钥模板
		String sign = MD5.getMD5String(APP_KEY + time);

		String mPara = "sign=" + sign + "&time=" + time + "&do=getorderresult&orderid=" + orderId + "&channelID="
				+ channelID + PhoneModel.getBase();

		String url = GRSDK.getInstance().getDomain() + "/user/sdk_passport.php";

		// The response is cast to String and parsed, so a non-numeric body throws
		// NumberFormatException to the caller.
		return Integer.parseInt((String) SolsavioHttp.getInstance().post().url(url).params(mPara).request());
	}

	/**
	 * orderID comes before placeID in this signature, the reverse of alipayUpload, so callers must
	 * pass them in this order.
	 */
	public RechargeWebJavaBean wechatUpload(String appID, String reserved, String serverID, String blance, String uid,
											String userName, String agentID, String orderID, String placeID,
											GRUserExtraData data, GRPayParams params, String channelID) throws Exception {
		long time = System.currentTimeMillis();

		String sign = MD5.getMD5String(String.format(APP_KEY, appID) + time);

		// Role details are sent only when data is non-null; otherwise these keys are left out
		// entirely instead of being sent with default values.
		String extra = "";

		if (data != null) {
			int sex;
			if ("男".equals(data.getGender())) {
				sex = 1;
			} else if ("女".equals(data.getGender())) {
				sex = 2;
			} else {
				sex = 0;
			}

			// Appended after PhoneModel.getBase(), so these keys come last in the body.
			extra = "&role_create_time=" + data.getRoleCreateTime() + "&role_sex=" + sex + "&fight=" + data.getPower()
					+ "&role_career=" + data.getProfession() + "&remain_currency=" + data.getMoneyNum();
		}

		String mPara = "sign=" + sign + "&do=wap_xw" + "&appid=" + appID + "&serverid=" + serverID
				+ "&os=android&paymoney=" + blance + "&channelid=" + channelID + "&username=" + userName
				+ "&agentid=" + agentID + "&orderid=" + orderID + "&placeid=" + placeID + "&time=" + time
				+ "&login_flag=1" + "&server_name=" + params.getServerName() + "&uid="
				+ uid + "&role_name=" + params.getRoleName() + "&role_id=" + params.getRoleId() + "&role_level="
				+ params.getRoleLevel() + "&vip_level=" + params.getVip() + "&product_id=" + params.getProductId()
				+ "&cp_order_id=" + params.getExtension() + "&product_name=" + params.getProductName()
				+ "&product_desc=" + params.getProductDesc() + PhoneModel.getBase() + extra;
		String url = GRSDK.getInstance().getDomain() + "/pay/sdk/index.php";
		return SolsavioHttp.getInstance().post().url(url).params(mPara)
				.discover(RechargeWebJavaBean.class).request();
	}

	//获取登录页面显示的平台标识
	public void getLoginPlatformFlag(String appID,String channelID,String agentID,
									 String siteID,String channelKey,String gameVersion,
									 String requestType,GrRequestCallback callback) {
		// Uses seconds rather than milliseconds; with appID "7", time 1000 and channelID "3", the
		// sign is MD5("710003").
		long time = System.currentTimeMillis() / 1000;
		String sign = MD5.getMD5String(appID + time + channelID);

		// Device id and oaid are read from PhoneModel's static fields, unlike
		// getChargePlatformFlag, which takes them as arguments.
		String param = "sign=" + sign + "&do=login" + "&appid=" + appID + "&platform=" + channelID + "&time=" + time
				+ "&agent_id=" + agentID + "&site_id=" + siteID + "&channelkey=" + channelKey
				+ "&gameVersion=" + gameVersion + "&uuid=" + PhoneModel.device_id + "&oaid=" + PhoneModel.oaid;

		String url = GRSDK.getInstance().getDomain() + "/user/state.php";

		try {
			// The backup flag passed on is the opposite of GRSDK's getBackup value.
			SolsavioHttp.getInstance().post().url(url).params(param).backup(!GRSDK.getInstance().getBackup()).request(requestType,callback);

		} catch (Exception e) {
			// Any exception while building or sending the request is reported as a null result, so
			// callbacks must handle null.
			callback.onGrRequestFinished(requestType,null);
			e.printStackTrace();
		}
	}

	//获取充值页面显示的平台标识
	public void getChargePlatformFlag(String appID,String channelID,String userName,
									  String agentID,String siteID,String channelKey,String gameVersion,
									  String loginFlag,String deviceID,
									  String oaid,String requestType,GrRequestCallback callback) {

		long time = System.currentTimeMillis() / 1000;
		String sign = MD5.getMD5String(appID + time + channelID);

		String param = "sign=" + sign + "&do=pay" + "&appid=" + appID + "&platform=" + channelID + "&time=" + time
				+ "&uname=" + userName + "&agent_id=" + agentID+ "&site_id=" + siteID + "&channelkey=" + channelKey
				+ "&gameVersion=" + gameVersion + "&login_flag=" + loginFlag + "&uuid=" + deviceID + "&oaid=" + oaid;

		String url = GRSDK.getInstance().getDomain() + "/user/state.php";
		try {
			SolsavioHttp.getInstance().post().url(url).params(param).request(requestType,callback);
		} catch (Exception e) {
			callback.onGrRequestFinished(requestType,null);
			e.printStackTrace();
		}
	}

	/**
	 * Returns the raw response, or null if the request throws.
	 */
	public String getWftPayWay(String appID) {
		long time = System.currentTimeMillis();

		String sign = MD5.getMD5String(String.format(APP_KEY, appID) + time);

		String param = "sign=" + sign + "&do=wft_wx";

		String url = GRSDK.getInstance().getDomain() + "/user/p_change.php";
		try {
			return SolsavioHttp.getInstance().post().url(url).params(param).request();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	public void getThirdOrderId(String appID,String apiKey,String channelID,String extension,
								String mGameVersion, String agentID,String siteID,
								String requestType, GrRequestCallback callback) {
		try {
			// The sign joins labelled fields with no separators and ends with apiKey, e.g. appID
			// "1", channelID "2", extension "a b", apiKey "k" give
			// MD5("appID=1channelID=2extension=a bk"); the extension is signed raw.
			String sign = MD5.getMD5String("appID=" + appID + "channelID=" + channelID + "extension=" + extension + apiKey);

			// Only extension is URL-encoded (UTF-8), so "a b" is sent as "a+b". If getUToken()
			// throws or returns null, the catch below reports null.
			String param = "sign=" + sign + "&appID=" + appID + "&channelID=" + channelID + "&extension=" + URLEncoder.encode(extension, "UTF-8")
					+ "&version=" + mGameVersion + "&os=android&remark_id=0&user_name=" + GRSDK.getInstance().getUToken().getUsername()
					+ "&agent_id=" + agentID + "&site_id=" + siteID  + "&uuid=" + PhoneModel.device_id
					+ "&game_version=" + mGameVersion + PhoneModel.getBase();

			String url = GRSDK.getInstance().getDomain() + "/pay/sdk/getOrderID.php";
			SolsavioHttp.getInstance().post().url(url).params(param).request(requestType,callback);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onGrRequestFinished(requestType,null);
		}
	}

	public void getOrderPayState(String orderId,String gameID,String requestType,GrRequestCallback callback) {
		long time = System.currentTimeMillis();
		// The sign input is order id, millisecond time, game id and a fixed salt, in that order,
		// and the digest is lowercased before sending.
		String signature = orderId + time + gameID + "#ORDER_STATE_SALT#";
		String sign = MD5.getMD5String(signature).toLowerCase();

		String param = "sign=" + sign + "&orderid=" + orderId + "&time=" + time
				+ "&game_id=" + gameID + PhoneModel.getBase();

		String url = GRSDK.getInstance().getDomain() + "/api/get_order_state.php";
		try {
			SolsavioHttp.getInstance().post().url(url).params(param).request(requestType,callback);
		} catch (Exception e) {
			callback.onGrRequestFinished(requestType,null);
			e.printStackTrace();
		}

	}
}
