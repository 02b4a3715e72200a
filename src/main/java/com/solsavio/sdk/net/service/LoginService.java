/*
 * Builds and sends the SDK's account requests to one passport path under GRSDK's domain: login,
 * registration, history lookup, mail and phone binding, password recovery and change, and logout.
 * The do parameter tells these requests apart. Each method reads the clock once and signs that
 * time with an MD5 over the app-id-filled salt plus the timestamp. It then joins its fields into a
 * query string, appends PhoneModel.getBase(), and posts the body through SolsavioHttp. Most
 * methods pass a result class to discover and return what request() yields. Apart from the lazily
 * created singleton and main-looper handler, no state is shared between calls.
 */
package com.solsavio.sdk.net.service;

import android.os.Build;
import android.os.Looper;

import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.plugin.SolsavioHttp;
import com.solsavio.mobile.base.GrRequestCallback;
import com.solsavio.mobile.base.WeakHandler;
import com.solsavio.sdk.net.context.ApplicationContext;
import com.solsavio.sdk.net.model.CommenHttpResult;
import com.solsavio.sdk.net.model.EncryptType;
import com.solsavio.sdk.net.model.HistoryLoginResult;
import com.solsavio.sdk.net.model.LoginReturn;
import com.solsavio.sdk.net.model.PhoneModel;
import com.solsavio.sdk.net.model.RegisterModel;
import com.solsavio.sdk.net.utilss.MD5;
import com.solsavio.sdk.net.utilss.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class LoginService extends BaseService {

	// Salt for the request signature; %s takes the app id
	private static final String MD5_CHECK_FORMAT = "SIGN_KEY_PLACEHOLDER#%s#SIGN_KEY_PLACEHOLDER";

	/**
	 * Shared instance; it stays null until the first getInstance call creates it.
	 */
	private static LoginService instance;
	/**
	 * Handler on the main looper, set lazily by getMainLoopHandler and also assigned when
	 * getInstance first builds the instance.
	 */
	private static WeakHandler mainLoopHandler;

	public LoginService() {
	}

	/**
	 * Encodes user-typed values as UTF-8 for the query string, e.g. "a b&c" becomes "a+b%26c". A
	 * null value becomes the literal text null, which matches what plain concatenation writes for
	 * the fields that are not encoded.
	 */
	private static String urlEncode(String value) throws UnsupportedEncodingException {
		return value == null ? "null" : URLEncoder.encode(value, "UTF-8");
	}

	public static WeakHandler getMainLoopHandler() {
		// Created only on first use; later calls return the same handler.
		if(null==mainLoopHandler){
			mainLoopHandler = new WeakHandler(Looper.getMainLooper());
		}
		return mainLoopHandler;
	}

	/**
	 * 获取LoginService实例
	 *
	 * @return LoginService实例
	 */
	public static LoginService getInstance() {
		if (instance == null) {
			instance = new LoginService();
			// Building the instance also assigns a fresh handler, so a handler fetched earlier
			// from getMainLoopHandler is no longer the stored one.
			mainLoopHandler = new WeakHandler(Looper.getMainLooper());
		}
		return instance;
	}

	/**
	 * Posts a do=login request and returns the reply read as LoginReturn. Only phone and password
	 * are URL-encoded; the ids, versions and device fields go in as given. gameVersion is sent
	 * twice, as version and game_version. Exceptions from encoding or the HTTP call reach the
	 * caller.
	 */
	public LoginReturn login(String phone, String password,
			EncryptType encryptType, String appId, String platformLoginId,
			String gameServerLoginKey, String gameVersion, String channelID,
			String electric, String network) throws Exception {

		long currentTimestamp = System.currentTimeMillis();

		// Worked example: with appId 7 and time 1700, the salt's %s becomes 7, the digits 1700 are
		// appended, and the MD5 of that string is the sign. The same currentTimestamp is sent as
		// time, so both must come from this single read.
		String sign = String.format(MD5_CHECK_FORMAT, appId) + currentTimestamp;
		sign = MD5.getMD5String(sign);


		String uuid = encryptUDID();

		int samplingMethod = 1;

		// type is 2 only when the password is exactly 32 characters long, otherwise 1; a
		// 6-character password sends type=1. A null password throws here, before any request is
		// made.
		if (password.length() == 32)
			samplingMethod = 2;

		// PhoneModel.getBase() is joined straight onto processor_model with no separator added
		// here, and the same holds at the end of every body below.
		String data = "sign=" + sign + "&time=" + currentTimestamp
				+ "&do=login&uname=" + urlEncode(phone) + "&pwd=" + urlEncode(password) + "&uuid="
				+ uuid + "&type=" + samplingMethod + "&appid=" + appId
				+ "&agentid=" + platformLoginId + "&siteid=" + gameServerLoginKey
				+ "&version=" + gameVersion + "&channelID=" + channelID
				+ "&electric=" + electric + "&game_version=" + gameVersion
				+ "&model=" + PhoneModel.device_model + "&network=" + network
				+ "&screen_resolution=" + PhoneModel.screen_resolution
				+ "&system=" + PhoneModel.system + "&processor_model="
				+ PhoneModel.processor_model + PhoneModel.getBase();


		// The plain request() form returns the result to the caller, unlike the callback form used
		// by getHistoryAccount.
		return SolsavioHttp.getInstance().post()
				.url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
				.params(data)
				.discover(LoginReturn.class).request();
	}

	/**
	 * The sign uses extend's appid entry, not a parameter. agent_id, placeid, cplaceid, adid,
	 * server_id, network and battery are also read from extend, so a null map throws and a missing
	 * key is written as null. The model comes from Build.MODEL here rather than
	 * PhoneModel.device_model as in login.
	 */
	public RegisterModel register(String uname, String pwd,
			HashMap<String, String> extend, String gameVersion,
			String platformLoginId, String gameServerLoginKey, String channelID)
			throws Exception {

		long currentTimestamp = System.currentTimeMillis();
		String sign = String.format(MD5_CHECK_FORMAT,
				extend.get("appid")) + currentTimestamp;

		sign = MD5.getMD5String(sign);

		String data = "sign=" + sign + "&time=" + currentTimestamp
				+ "&do=reg&uname=" + urlEncode(uname) + "&pwd=" + urlEncode(pwd) + "&agent_id="
				+ extend.get("agent_id") + "&uuid=" + encryptUDID()
				+ "&placeid="+extend.get("placeid")+"&reg_type=1&agentid=" + platformLoginId
				+ "&cplaceid="+extend.get("cplaceid")+"&siteid=" + gameServerLoginKey +"&adid="+
				extend.get("adid")+"&appid=" + extend.get("appid")
				+"&server_id="+extend.get("server_id")
				+"&game_version="+gameVersion+"&channelID=" + channelID
				+"&model=" + Build.MODEL
				+ "&network=" + extend.get("network")
				+ "&screen_resolution=" + PhoneModel.screen_resolution
				+ "&system=" + PhoneModel.system + "&electric="
				+ extend.get("battery") + "&processor_model="
				+ PhoneModel.processor_model + "&os=android"
				+ PhoneModel.getBase();

		return SolsavioHttp.getInstance().post()
				.url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
				.params(data).discover(RegisterModel.class).request();
	}


	/**
	 * Sends the URL-encoded password and code together with the given phpsessid and appid as a
	 * do=reg_phone request. The reply is read as RegisterModel.
	 */
	public RegisterModel registerByPhone(String appId, String phpsessid,
			String pwd, String code,String channelID,String network) throws Exception {

		long currentTimestamp = System.currentTimeMillis();
		String sign = String.format(MD5_CHECK_FORMAT, appId) + currentTimestamp;

		sign = MD5.getMD5String(sign);

		String data = "sign=" + sign + "&time=" + currentTimestamp
				+ "&do=reg_phone&os=android&uuid=" + encryptUDID() + "&pwd=" + urlEncode(pwd)
				+ "&code=" + urlEncode(code) + "&phpsessid=" + phpsessid + "&appid=" + appId
				+ "&channelID=" + channelID + "&network="+network +
				PhoneModel.getBase();

		return SolsavioHttp.getInstance().post()
				.url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
				.params(data).discover(RegisterModel.class).request();
	}

	/**
	 * A blank UDID is rejected with IllegalArgumentException before anything is signed or sent.
	 * Nothing is returned: request(tag, requestCallback) hands the reply to the callback, with tag
	 * passed along.
	 */
	public void getHistoryAccount(String appid,HashMap<String, String> extend, String type, String tag,GrRequestCallback requestCallback,String channelID) throws Exception {
		if(StringHelper.isBlank(ApplicationContext.shareContext().UDID)){
			throw new IllegalArgumentException("设备id不能为空");
		}
		long currentTimestamp = System.currentTimeMillis();
		String sign = String.format(MD5_CHECK_FORMAT, appid) + currentTimestamp;
		sign = MD5.getMD5String(sign);
		String data;
		// Only an appid equal to the string 17 sends do=autogetuuid with the extra extend fields
		// and reg_type=1. Every other appid sends the shorter do=getuuid body. A null appid throws
		// at equals, and both branches read network from extend.
		if(appid.equals("17")){
			data = "sign=" + sign
					+ "&time=" + currentTimestamp
					+ "&do=autogetuuid"
					+ "&os=android"
					+ "&agent_id="+extend.get("agent_id")
					+ "&placeid="+extend.get("placeid")
					+ "&cplaceid="+extend.get("cplaceid")
					+ "&adid="+extend.get("adid")
					+ "&server_id="+extend.get("server_id")
					+ "&reg_type=1"
					+ "&uuid="+encryptUDID()
					+ "&appid="+ appid
					+ "&mtype=" + type
					+ "&channelID=" + channelID
					+ "&network="+extend.get("network")
					+ PhoneModel.getBase();
		}else{
			data = "sign=" + sign
					+ "&time=" + currentTimestamp
					+ "&do=getuuid"
					+ "&os=android"
					+ "&uuid="+encryptUDID()
					+ "&appid="+ appid
					+ "&mtype=" + type
					+ "&channelID=" + channelID
					+ "&network="+extend.get("network")
					+ PhoneModel.getBase();
		}
		SolsavioHttp.getInstance()
				.post()
				.url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
				.params(data).discover(HistoryLoginResult.class)
				.request(tag,requestCallback);
	}

	/**
	 * 绑定邮箱
	 * @param username
	 * @param password
	 * @param email
	 * @param channelID
	 * @return
	 * @throws Exception
	 */
	public int bindMail(String username,
			String password,String email,String channelID) throws Exception{
		long currentTimestamp = System.currentTimeMillis();
		String sign = MD5_CHECK_FORMAT + currentTimestamp;
		sign = MD5.getMD5String(sign);
		String data = "sign=" + sign + "&time=" + currentTimestamp
				+ "&do=bindemail"
				+ "&uname=" + urlEncode(username)
				+ "&pwd=" + urlEncode(password)
				+ "&email=" + urlEncode(email)
				+ "&channelID=" + channelID
				+ PhoneModel.getBase();
		// No discover call, so the raw reply text is returned.
		String result = SolsavioHttp.getInstance().post()
				.url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
				.params(data).request();
		// A non-numeric reply body makes parseInt throw NumberFormatException to the caller.
		return Integer.parseInt(result);
	}
	/**
	 * 绑定手机发送验证码
	 * @param uname
	 * @param appid
	 * @param bindPhone
	 * @param phpsessid
	 * @param channelID
	 * @return
	 * @throws Exception
	 */
	public CommenHttpResult bindPhoneCode(String uname,String appid,String bindPhone,String phpsessid,String channelID) throws Exception {


		long currentTimestamp = System.currentTimeMillis();
		String sign = String.format(MD5_CHECK_FORMAT, appid) + currentTimestamp;
		sign = MD5.getMD5String(sign);

		// uname and phone are URL-encoded, while appid and phpsessid go in as given; the reply is
		// read as CommenHttpResult.
		String data = "sign=" + sign + "&time=" + currentTimestamp
				+ "&do=bind_phone_code&os=android&uname="+urlEncode(uname)+"&phone=" + urlEncode(bindPhone) + "&appid="
				+ appid+ "&phpsessid=" + phpsessid + "&channelID=" + channelID + PhoneModel.getBase();
		return SolsavioHttp
				.getInstance()
				.post()
				.url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
				.params(data).discover(CommenHttpResult.class).request();
	}
	/**
	 * 手机绑定
	 * @param appid
	 * @param code
	 * @param phpsessid
	 * @param channelID
	 * @return
	 * @throws Exception
	 */
	public CommenHttpResult bindPhone(String appid,String code,String phpsessid,String channelID) throws Exception{
		long currentTimestamp = System.currentTimeMillis();
		String sign = String.format(MD5_CHECK_FORMAT, appid) + currentTimestamp;
		sign = MD5.getMD5String(sign);
		// Carries only the URL-encoded code, appid, phpsessid and channelID, with no phone number
		// in the body.
		String data = "sign=" + sign + "&time=" + currentTimestamp
				+ "&do=bind_phone&os=android&code="+urlEncode(code)+"&appid="
				+ appid+ "&phpsessid=" + phpsessid + "&channelID=" + channelID + PhoneModel.getBase();
		return SolsavioHttp
				.getInstance()
				.post()
				.url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
				.params(data).discover(CommenHttpResult.class).request();
	}
	/**
	 * 找回密码中重设新密码
	 * @param uname 用户名
	 * @param newpwd 新密码
	 * @param appid
	 * @param phpsessid sesseionid
	 * @param channelID
	 * @return
	 * @throws Exception
	 */
	public CommenHttpResult findPassword(String uname,String newpwd,String appid,String phpsessid,String channelID) throws Exception{
		long currentTimestamp = System.currentTimeMillis();
		String sign = String.format(MD5_CHECK_FORMAT, appid) + currentTimestamp;
		sign = MD5.getMD5String(sign);
		// Both uname and newpwd are URL-encoded, and the session id is sent as phpsessid.
		String data = "sign=" + sign + "&time=" + currentTimestamp
				+ "&do=getpwd_mobile_reset&uname=" + urlEncode(uname) + "&newpwd="
				+ urlEncode(newpwd) + "&appid=" + appid + "&os=android" + "&phpsessid="
				+ phpsessid+ "&channelID=" + channelID + PhoneModel.getBase();
		return SolsavioHttp
				.getInstance()
				.post()
				.url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
				.params(data).discover(CommenHttpResult.class).request();
	}

	/**
	 * 忘记密码，输入手机号获取验证码
	 * @param uname 用户名
	 * @param phone 手机号
	 * @param appid
	 * @param channelID
	 * @return
	 * @throws Exception
	 */
	public CommenHttpResult findPasswordCode(String uname,String phone,String appid,String channelID) throws Exception {

		long currentTimestamp = System.currentTimeMillis();
		String sign = String.format(MD5_CHECK_FORMAT, appid) + currentTimestamp;
		sign = MD5.getMD5String(sign);
		// Unlike the later recovery steps, this body carries no phpsessid, only uname, phone,
		// appid and channelID.
		String data = "sign=" + sign + "&time=" + currentTimestamp
				+ "&do=getpwd_mobile_code&uname=" + urlEncode(uname) + "&phone="
				+ urlEncode(phone) + "&appid=" + appid + "&os=android"
				+ "&channelID=" + channelID+ PhoneModel.getBase();
		return SolsavioHttp
				.getInstance()
				.post()
				.url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
				.params(data).discover(CommenHttpResult.class).request();
	}

	/**
	 * 忘记密码,输入验证码
	 * @param uname 用户名
	 * @param code	验证码
	 * @return
	 * @throws Exception
	 */
	public int findPasswordCodeCheck(String uname,String code,String appid,String sessionId,String channelID) throws Exception {
		long currentTimestamp = System.currentTimeMillis();
		String sign = String.format(MD5_CHECK_FORMAT, appid) + currentTimestamp;
		sign = MD5.getMD5String(sign);
		String data = "sign=" + sign + "&time=" + currentTimestamp
				+ "&do=getpwd_mobile_check&uname=" + urlEncode(uname) + "&code="
				+ urlEncode(code) + "&appid=" + appid + "&os=android"+"&phpsessid="+sessionId
				+"&channelID=" + channelID + PhoneModel.getBase();
		CommenHttpResult  result_data = SolsavioHttp
				.getInstance()
				.post()
				.url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
				.params(data).discover(CommenHttpResult.class).request();
		// Folds the reply into one int: 1 when ret is 1, otherwise the error value. For example,
		// ret 0 with error 12 returns 12.
		if(result_data.getRet() == 1){
			return result_data.getRet();
		}else{
			return result_data.getError();
		}

	}
	/**
	 * 找回密码
	 * 回车 校验验证码
	 * @param username  账户名
	 * @param code	验证码
	 * @throws Exception
	 */
	public CommenHttpResult findPasswordCodeCheck(String username,String phone,String code,String appid,String phpsessid,String channelID) throws Exception {
		long currentTimestamp = System.currentTimeMillis();
		String sign = String.format(MD5_CHECK_FORMAT, appid) + currentTimestamp;
		sign = MD5.getMD5String(sign);
		// Uses do=getpwd_mobile_check_back and also sends the URL-encoded phone. Unlike the
		// five-argument overload, it returns the whole CommenHttpResult instead of one int.
		String data = "sign=" + sign + "&time=" + currentTimestamp
				+ "&do=getpwd_mobile_check_back&uname="
				+ urlEncode(username) + "&code=" + urlEncode(code) + "&appid=" + appid + "&os=android"
				+ "&phpsessid=" + phpsessid + "&phone=" + urlEncode(phone)+"&channelID=" + channelID + PhoneModel.getBase();
		return SolsavioHttp
				.getInstance()
				.post()
				.url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
				.params(data).discover(CommenHttpResult.class).request();
	}

	public int logout(String appid,String channelID,String uid,String user_name,String agent_id,String site_id) throws Exception{
		long currentTimestamp = System.currentTimeMillis();
		String sign = String.format(MD5_CHECK_FORMAT, appid) + currentTimestamp;
		sign = MD5.getMD5String(sign);
		// Sends do=unlogin with platform fixed to GR. user_name is the only URL-encoded field;
		// uid, agent_id and site_id go in as given.
		String data = "sign=" + sign + "&time=" + currentTimestamp
				+ "&do=unlogin"
				+ "&appid=" + appid
				+ "&os=android"
				+ "&channelID=" + channelID
				+ "&platform=GR"
				+ "&uid=" + uid
				+ "&user_name=" + urlEncode(user_name)
				+ "&agent_id=" + agent_id
				+ "&site_id=" + site_id
				+ PhoneModel.getBase();
		CommenHttpResult result_data = SolsavioHttp
				.getInstance()
				.post()
				.url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
				.params(data).discover(CommenHttpResult.class).request();

		// Only ret is passed back; any error value in the reply is dropped here.
		return result_data.getRet();
	}

	/**
	 * 修改密码
	 * @param uname 用户名
	 * @param oldPassword 旧密码
	 * @param changePassword 新密码
	 * @param appid
	 * @param sessionid
	 * @param channelID
	 * @return
	 * @throws Exception
	 */
	public CommenHttpResult changePassword(String uname,
			String oldPassword, String changePassword,String appid,String sessionid,String channelID) throws Exception{

		long currentTimestamp = System.currentTimeMillis();
		String sign = String.format(MD5_CHECK_FORMAT,appid) + currentTimestamp;
		sign = MD5.getMD5String(sign);
		// The old and new passwords are both URL-encoded and sent as pwd and newpwd, and sessionid
		// is sent as phpsessid. The whole CommenHttpResult is returned for the caller to inspect.
		String data = "sign=" + sign + "&time=" + currentTimestamp
				+ "&do=password&os=android&uname=" + urlEncode(uname) + "&pwd="
				+ urlEncode(oldPassword) + "&newpwd=" +urlEncode(changePassword)+"&appid="+appid+
				"&phpsessid=" + sessionid + "&channelID=" + channelID + PhoneModel.getBase();
		return SolsavioHttp
				.getInstance()
				.post()
				.url(GRSDK.getInstance().getDomain() + "/user/sdk_passport.php")
				.params(data).discover(CommenHttpResult.class)
				.request();
	}

}
