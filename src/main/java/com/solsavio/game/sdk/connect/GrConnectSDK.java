/*
 * Bridges a game to the SDK core. initSDK stores the activity and callback, reads app meta-data,
 * installs a GRSDK listener and asks the server, on a pool thread, which login platform applies.
 * onGrRequestFinished receives every network answer and picks the work by its tag; the "login"
 * answer sets loginPlatformFlag, which decides whether login, logout, exit and extra data go to
 * SolsavioUser or to the built-in flow. Payment takes two requests: sdkPay fetches an order id,
 * then doPay asks for the charge channel, which opens a channel dialog or SolsavioPay. All state
 * lives in the singleton's fields, so initSDK must run before the other entry points.
 */
package com.solsavio.game.sdk.connect;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solsavio.game.sdk.GRInitResult;
import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRPayResult;
import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.GRSDKListener;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.game.sdk.GrSDKCallBack;
import com.solsavio.game.sdk.plugin.SolsavioAddictionCheck;
import com.solsavio.game.sdk.plugin.SolsavioCrash;
import com.solsavio.game.sdk.plugin.SolsavioIM;
import com.solsavio.game.sdk.plugin.SolsavioPay;
import com.solsavio.game.sdk.plugin.SolsavioUser;
import com.solsavio.game.sdk.utils.GRHttpUtils;
import com.solsavio.game.sdk.verify.GRToken;
import com.solsavio.mobile.SolsaVioCallBackListener;
import com.solsavio.mobile.SolsaVioVisionUpdate;
import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.GrControlCenter;
import com.solsavio.mobile.GrPayVivoControl;
import com.solsavio.mobile.GrPayXiaomiControl;
import com.solsavio.mobile.GrPayYsdkControl;
import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.GrAppInfo;
import com.solsavio.mobile.base.GrRequestCallback;
import com.solsavio.mobile.base.PhoneBaseInfoHelper;
import com.solsavio.mobile.custom.GrProgressDialog;
import com.solsavio.mobile.dialog.GrPayDialog;
import com.solsavio.mobile.dialog.common.GrExitDialog;
import com.solsavio.mobile.floatView.GrFloatView;
import com.solsavio.mobile.gamenotice.GrShowGameNotice;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.mobile.widget.view.GrPayHuaweiDialog;
import com.solsavio.mobile.widget.view.GrPayOppoDialog;
import com.solsavio.sdk.net.model.GRSDKBehavior;
import com.solsavio.sdk.net.model.KfAddress;
import com.solsavio.sdk.net.model.PhoneModel;
import com.solsavio.sdk.net.service.GrBatteryReceiver;
import com.solsavio.sdk.net.service.PayService;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.SolsavioManage;
import com.solsavio.statistics.util.GrRUtil;
import com.solsavio.statistics.util.NetUtils;
import com.solsavio.statistics.util.ScreenUtils;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GrRequestCallback so that every PayService and SystemService request started here
 * reports back to onGrRequestFinished, tagged with the string passed when the request was made.
 */
public class GrConnectSDK implements GrRequestCallback {

	/**
	 * Static game callback, set in initSDK; every listener branch that reports to the game
	 * dereferences it, so results that arrive before initSDK cannot be delivered.
	 */
	private static GrSDKCallBack SDKCallBack = null;
	/**
	 * Created lazily by getInstance; every pool-thread runnable and the listener refer back to
	 * this one object's fields.
	 */
	private static GrConnectSDK instance = null;
	private Activity  activity;
	private GRPayParams params;
	private GRUserExtraData extraData;
	/**
	 * agentId, siteId and deviceId are filled by setGameInfo and stay null until initSDK runs; did
	 * keeps the last non-null value passed to uploadSDKBehavior.
	 */
	private String agentId, siteId,deviceId,did;
	/**
	 * Upper bound checked against params.getPrice() in the "pay" branch; for example a price of
	 * 30000 is refused with a toast and no pay dialog opens.
	 */
	private final int maxPrice = 20000;
	/**
	 * These values are compared with the "login" answer: "1" selects the built-in flow, "-1" marks
	 * a failed query, and any other non-null answer selects the third-party plugin.
	 */
	private final String FAILPLATFORM = "-1";
	private final String THIRDPLATFORM = "0";
	private final String GRPLATFORM = "1";
	/**
	 * Stays THIRDPLATFORM until the "login" answer arrives, so isSupportThird returns true before
	 * that point.
	 */
	private String loginPlatformFlag = THIRDPLATFORM;
	/**
	 * isGetLoginType means the platform is known; isGettingLoginType means a query is in flight;
	 * isLoginAfter holds a login request that must be replayed once the answer comes.
	 */
	private boolean isGetLoginType = false;
	private boolean isGettingLoginType = false;
	private boolean isLoginAfter = false;
	/**
	 * Role id of the last enter-game report, used by extraDataEnterGame to send player info once
	 * per role.
	 */
	private String enterRoleId = null;
	private boolean isInited = false;

	/**
	 * Filled from the "order" answer; orderid is also read by the listener's code 10 branch when
	 * it publishes the pay finish.
	 */
	private String orderid = "";
	private String ext = "";
	private String paid_amount = "";
	private String discount = "";

	/**
	 * Non-null only while a dialog is showing; showProgressDialog and hideProgressDialog use this
	 * to keep at most one dialog open.
	 */
	private GrProgressDialog progressDialog = null;
	private GrBatteryReceiver batteryReceiver = null;

	public static GrConnectSDK getInstance() {
		if (instance == null) {
			instance = new GrConnectSDK();
		}
		return instance;
	}

	public GrConnectSDK() {
	}

	/**
	 * The steps run in a fixed order: the listener and SDKCallBack are set before getLoginType,
	 * because the "login" answer raises GRSDK.onResult codes that go through that listener to the
	 * game callback.
	 */
	public void initSDK(Activity activity, GrSDKCallBack callback) {
		this.activity = activity;

		// The activity becomes the GRSDK main context; later calls that take a different activity
		// do not update it here.
		GRSDK.getInstance().setMainContext(this.activity);
		Util.setGrPhoneModel(activity);
		//初始化gaoreim
		SolsavioIM.getInstance().init(activity);
		//使第三方登录成功标志复位，因为账号的具体类型在getlogintype中获得，此标识也复原
		ImageUtils.setSharePreferences(activity,"GR_COM_PLATFORM_SUCCESS",false);
		ImageUtils.setSharePreferences(activity,"GAME_BIND_PHONE_GIFT_RULE",false);
		// 注册获取电池信息的广播
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registered on the application context, so the receiver stays registered after this
		// activity finishes. The battery broadcast is sticky, so the current level is delivered
		// straight away. A later initSDK keeps the receiver already registered.
		if (batteryReceiver == null) {
			// The receiver is created once per singleton, so repeated initSDK calls register only
			// one receiver.
			batteryReceiver = new GrBatteryReceiver();
			activity.getApplication().registerReceiver(batteryReceiver, filter);
		}

		// Missing application setup only logs and shows a toast; initialisation still goes on.
		if(GRSDK.getInstance().application==null){
			Log.e("solsavio","don't have onAppCreate");
			ToastUtils.toastShow(activity,"请在application类接入onAppCreate方法并在manifest.xml中注册application");
		}
		if(GRSDK.getInstance().developInfo==null || GRSDK.getInstance().domainInfo==null){
			Log.e("solsavio","don't have onAppAttachBaseContext");
			ToastUtils.toastShow(activity,"请在application类接入onAppAttachBaseContext方法并在manifest.xml中注册application");
		}
		Log.e("solsavio","application is already");
		// The width is read after layout (see saveMainWidth), so the stored value appears a little
		// later than this call.
		saveMainWidth(activity);
		GrAPI.getInstance().grSavePlatformType(this.activity);
		GrAPI.getInstance().grPrintVersion();
		SDKCallBack = callback;
		setCallBackListener(activity);
		//初始化游主游戏
		setGameInfo(this.activity);
		SolsavioIM.getInstance().start();
		// Set before the platform query returns, so isInited reports true even while the login
		// type is still unknown.
		isInited = true;
		getLoginType(activity);
	}

	public boolean isInited(){
		return isInited;
	}
	/**
	 * view.post delays the read until the first child of the decor view has been measured; read
	 * straight away, getMeasuredWidth can still return 0.
	 */
	private void saveMainWidth(final Activity activity){

		final View view =((ViewGroup)activity.getWindow().getDecorView()).getChildAt(0);
		view.post(new Runnable() {
			@Override
			public void run() {
				int main_Width = view.getMeasuredWidth();
				ImageUtils.setSharePreferences(activity,"solsavio_main_width",main_Width);
			}
		});
	}
	/**
	 * *********初始化数据信息*************
	 */
	private void setGameInfo(Activity activity) {
		// Builds the app identity from manifest meta-data and hands it to GrControlCenter, then
		// stores the ad and device ids used later by login, bind and pay.
		GrAppInfo appinfo = new GrAppInfo();
		appinfo.setCtx(activity);

		appinfo.setAppId(GRHttpUtils.getIntFromMateData(activity, "SOLSAVIO_GAME_ID")+"");
		appinfo.setAppKey(GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_APP_KEY"));
		// When SOLSAVIO_CHANNELID is missing or 0, the channel id defaults to 67.
		int channelid = GRHttpUtils.getIntFromMateData(activity, "SOLSAVIO_CHANNELID")==0?67:GRHttpUtils.getIntFromMateData(activity, "SOLSAVIO_CHANNELID");
		appinfo.setChannelId(channelid+"");
		GrControlCenter.getInstance().inital(appinfo);

		//设置广告id
		agentId = CommonFunctionUtils.getAgentId(activity);
		siteId = CommonFunctionUtils.getSiteId(activity);
		deviceId = Util.getDeviceParams(activity);
	}

	/**
	 *
	 *  获取第三方平台，没有就微端，用以初始化
	 *
	 */
	private void getLoginType(final Activity activity) {
		// The flag is raised before the task is queued, so an sdkLogin arriving meanwhile waits
		// for this query instead of starting a second one; the "login" branch clears it.
		isGettingLoginType = true;
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				String version = CommonFunctionUtils.getSolsavioGameVersion(activity);
				// The answer arrives in onGrRequestFinished under the "login" tag.
				PayService.getInstance().getLoginPlatformFlag("" + GRHttpUtils.getIntFromMateData(activity, "SOLSAVIO_GAME_ID"), "" + ImageUtils.getIntKeyForValue(activity, "solsavio_login_platformType"), agentId, siteId, "" + GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_CHANNEL_KEY"), version, "login", GrConnectSDK.this);
			}
		});
	}

	/**
	 * Fetches contact info on a pool thread and stores four preferences; when ret is not 1 nothing
	 * is written, so earlier values stay.
	 */
	private void getKfadress() {

		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					KfAddress res = SystemService.getInstance().getKfAddress("" + GRHttpUtils.getIntFromMateData(activity, "SOLSAVIO_GAME_ID"), ImageUtils.getApplicationName(activity), "123456789", "", "", "");
					if (res.getRet() == 1) {
						ImageUtils.setSharePreferences(activity, "solsavio_kfaddress_phonenum", res.getPhonenum());
						ImageUtils.setSharePreferences(activity, "solsavio_kfaddress_url", res.getContact_url());
						ImageUtils.setSharePreferences(activity, "solsavio_kfqqaddress_url",res.getQq_url());
						ImageUtils.setSharePreferences(activity, "solsavio_kfaddress_state", res.getState());
					}
				}catch (Exception e) {
					//如果出错给空
					ImageUtils.setSharePreferences(activity, "solsavio_kfaddress_phonenum", "");
					ImageUtils.setSharePreferences(activity, "solsavio_kfaddress_url", "");
					ImageUtils.setSharePreferences(activity, "solsavio_kfqqaddress_url", "");
					ImageUtils.setSharePreferences(activity, "solsavio_kfaddress_state", 1);
				}
			}
		});
	}

	private void setCallBackListener(final Activity activity) {
		// Cleared first so this listener replaces any earlier one rather than running beside it.
		GRSDK.getInstance().clearSDKListener();
		GRSDK.getInstance().setSDKListener(new GRSDKListener() {
			@Override
			public void onResult(int code, String resp) {
				// Maps core result codes to game callbacks: 1 gives onInitResult(0), 33 and 34 are
				// passed on to onInitUserPluginResult, 7 gives onLoginCancel, 10 gives
				// onPayResult(-62), 11 gives onPayResult(-61), and -81 is passed on to
				// onLogoutResult; codes 2 and 5 and any other code are only logged.
				switch (code) {
				case 1:
					SDKCallBack.onInitResult(0);
					Log.i("solsavio", "onResult:init success");
					break;
				case 2:
					Log.i("solsavio", "onResult:init fail");
					break;
				case 5:
					Log.i("solsavio", "onResult:login fail");
					break;
				case 34:
				case 33:
					SDKCallBack.onInitUserPluginResult(code);
					break;
				case 7:
					android.util.Log.i("solsavio","CODE_UNLOGIN");
					SDKCallBack.onLoginCancel();
					break;
				case 10:
					// Uses the orderid saved by the last "order" answer, so the finish event names
					// the order fetched most recently.
					SolsavioIM.getInstance().publishPayFinish(orderid, "log", 1);
					SDKCallBack.onPayResult(-62);
					break;
				case 11:
					SDKCallBack.onPayResult(-61);

					break;
				case -81:
					SDKCallBack.onLogoutResult(code);
					break;
				default:
					Log.i("solsavio", "code :" + code);
					break;
				}
			}

			//用于登录或者绑定
			@Override
			public void onAuthResult(final GRToken authResult) {

				// On success the progress dialog from the built-in login is closed, the game gets
				// the token, and both login flags are saved before the addiction, IM, crash and
				// update steps run.
				if (authResult.isSuc()) {
					try {
						Log.i("solsavio", "get Token success !");
						hideProgressDialog(activity);
						SDKCallBack.onLoginResult(authResult);
						ImageUtils.setSharePreferences(activity, "GR_COM_PLATFORM_SUCCESS",true);
						ImageUtils.setSharePreferences(activity, "solsavio_is_logined",true);
						// Only the built-in platform updates the verified flag from the session;
						// on the third-party path it keeps whatever value GrAPI already held.
						if (loginPlatformFlag.equals(GRPLATFORM)) {
							if(GrBaseInfo.gSessionObj.getCheck_verified() == 1){
								//已经实名认证过了
								GrAPI.getInstance().grSetCheckVerified(true);
							}else{
								//没有实名认证
								GrAPI.getInstance().grSetCheckVerified(false);
							}
						}
						if(GrAPI.getInstance().getCheckVerified()){
							// Integer.valueOf turns the flag string into 1 for the built-in
							// platform or 0 for third-party.
							SolsavioAddictionCheck.getInstance().start(activity,Integer.valueOf(loginPlatformFlag));
						}
						SolsavioAddictionCheck.getInstance().ageWarnTipsDismiss(activity);
						Log.i("solsavio", "dismiss age warn tips");
						// user is logined
						SolsavioIM.getInstance().publishLogin(authResult.getUsername(), "log", 1);
						SolsavioCrash.getInstance().login(authResult.getUsername());
						new SolsaVioVisionUpdate(activity, new SolsaVioCallBackListener.OnCallbackListener() {
							@Override
							public void callback(int code) {

							}
						}).checkUpdte(activity, authResult.getUsername());
					}catch (Exception e){
						e.printStackTrace();
					}
				} else {
					// The failure toast is posted to the UI thread because this callback may
					// arrive on another thread; a null message shows nothing.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Log.i("solsavio", "get Token fail !");
							if (authResult.getMsg() != null) {
								ToastUtils.toastShow(activity, authResult.getMsg());
							}
						}
					});
				}
			}

			// 支付成功或失败回调
			@Override
			public void onPayResult(final GRPayResult payResult) {

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}

			@Override
			public void onInitResult(GRInitResult initResult) {

			}

			@Override
			public void onBindTokenResult(GRToken bindResult) {
				// A successful bind is reported to the game twice: once as a login with the new
				// token and once as onBindTokenResult(0); a failed bind gives -100.
				if (bindResult.isSuc()) {
					try {
						Log.i("solsavio", "on bind token result get token success !");
						SDKCallBack.onLoginResult(bindResult);
						SDKCallBack.onBindTokenResult(0);
						ImageUtils.setSharePreferences(activity, "GR_COM_PLATFORM_SUCCESS",true);
						ImageUtils.setSharePreferences(activity, "solsavio_is_logined",true);
						SolsavioCrash.getInstance().login(bindResult.getUsername());
					}catch (Exception e){
						e.printStackTrace();
					}
				}else{
					SDKCallBack.onBindTokenResult(-100);
				}

			}

			@Override
			public void onLoginResult(String resp) {

			}

			@Override
			public void onLogout() {

				// Runs on the UI thread: tells the game -81, clears the platform-success flag,
				// publishes LOGOUT, shows the age warning again and logs the crash reporter out.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						android.util.Log.i("solsavio", "logout sdk inner");
						SDKCallBack.onLogoutResult(-81);
						ImageUtils.setSharePreferences(activity, "GR_COM_PLATFORM_SUCCESS",false);

						SolsavioIM.getInstance().publishMessage("LOGOUT", "log", 1);
						SolsavioAddictionCheck.getInstance().ageWarnTipsShow(activity);
						//调用登出接口
						SolsavioCrash.getInstance().logout();

					}
				});
			}

		});
	}


	/**
	 * Routes login by platform: third-party goes to SolsavioUser, and the built-in path shows the
	 * game notice first and then logs in with the session it returns.
	 */
	public void sdkLogin(final Activity activity){

		SolsavioAddictionCheck.getInstance().ageWarnTipsShow(activity);

		// Login cannot start until the platform flag is known. The request is remembered in
		// isLoginAfter and replayed from onGrRequestFinished once the "login" response arrives.
		// The age warning above is shown again on that replay. The type is asked again only when
		// no request for it is pending.
		if (!isGetLoginType) {
			Log.i("solsavio", "getlogin type fail");
			isLoginAfter = true;
			if (!isGettingLoginType) {
				getLoginType(activity);
			}
			return;
		}
		// Compared by reference, so this branch is taken when loginPlatformFlag holds the
		// THIRDPLATFORM constant object itself, as set in onGrRequestFinished or by default.
		if(loginPlatformFlag == THIRDPLATFORM){
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					SolsavioUser.getInstance().login();
				}
			});
		}else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GrShowGameNotice.getInstance().show(activity, new SolsaVioCallBackListener.OnLoginProcessListener() {
						@Override
						public void finishLoginProcess(int code) {
							// Code -1 reports a cancel to the game; 0 starts the server login with
							// the session's name and id and platflag "1"; -100 and any other code
							// do nothing.
							switch (code) {
								case -1:
									SDKCallBack.onLoginCancel();
									break;
								case -100:
									break;
								case 0:
									// The dialog opened here is closed by onAuthResult when the
									// token arrives.
									showProgressDialog(activity, "正在登陆游戏服务器，请稍后");
									String loginParam = getSolsavioLoginParam(GrBaseInfo.gSessionObj.getUname(), GrBaseInfo.gSessionObj.getSessionid(), deviceId, agentId, siteId, "1");
									GRSDK.getInstance().onLoginResult(loginParam, activity);
									break;
								default:
									break;
							}

						}

						@Override
						public void finishLogoutProcess(int code) {
							// The token fields are cleared only when a token object exists;
							// GRSDK.onLogout is called in either case.
							if(GRSDK.getInstance().getUToken()!=null) {
								GRSDK.getInstance().getUToken().setExtension(null);
								GRSDK.getInstance().getUToken().setSdkUserID(null);
								GRSDK.getInstance().getUToken().setSdkUsername(null);
								GRSDK.getInstance().getUToken().setSuc(false);
								GRSDK.getInstance().getUToken().setToken(null);
								GRSDK.getInstance().getUToken().setUserID(0);
								GRSDK.getInstance().getUToken().setUsername(null);
							}
							GRSDK.getInstance().onLogout();
						}
					});
				}
			});
		}
	}


	/**
	 * Serialises the built-in login request as JSON, for example
	 * {"openid":"u","sessionid":"s","uuid":"d","agent_id":"a","site_id":"b","platflag":"1"}; on
	 * Android's JSONObject a null value drops its key instead of writing null.
	 */
	private String getSolsavioLoginParam(String openid, String sessionid, String uuid, String agent_id, String site_id, String platflag){
		JSONObject jobj = new  JSONObject();
		try {
			jobj.put("openid", openid);
			jobj.put("sessionid", sessionid);
			jobj.put("uuid", uuid);
			jobj.put("agent_id", agent_id);
			jobj.put("site_id", site_id);
			jobj.put("platflag", platflag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}

	/**
	 * Sends nothing if initSDK has not filled the device, agent and site ids; platflag is "1" on
	 * the built-in platform and "0" otherwise.
	 */
	public void bindThirdToken(final Activity activity, final String openid){
		if(deviceId == null){
			android.util.Log.i("solsavio", "设备id为空");
			return;
		}
		if(agentId == null){
			android.util.Log.i("solsavio", "渠道id为空");
			return;
		}
		if(siteId == null){
			android.util.Log.i("solsavio", "广告位id为空");
			return;
		}
		final String bindParam = getThirdLoginParam(openid, deviceId, agentId, siteId, loginPlatformFlag.equals(GRPLATFORM)?"1"+"":"0"+"");
		GRSDK.getInstance().onBindTokenResult(bindParam, activity);
	}
	/**
	 * 第三方登录参数
	 * @param openid2  第三方ID
	 * @param uuid  设备ID
	 * @param agent_id  广告ID(选择)
	 * @param site_id   广告位置(选择)
	 * @param platflag 平台标志
	 * @return  json串
	 */
	private String getThirdLoginParam(String openid2, String uuid, String agent_id, String site_id, String platflag){
		JSONObject jobj = new  JSONObject();
		try {
			jobj.put("openid2", openid2);
			jobj.put("uuid", uuid);
			jobj.put("agent_id", agent_id);
			jobj.put("site_id", site_id);
			jobj.put("platflag", platflag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}

	/**
	 * The params object given here is the same one the "order" answer later fills with order id,
	 * extension, discount and paid amount.
	 */
	public void sdkPay(Activity context, GRPayParams params) {
		this.params = params;
		getOrderId(context);
	}

	/**
	 * Replaces the stored activity with the paying one, which the "order" and "pay" branches then
	 * use for dialogs and preferences.
	 */
	private void getOrderId(final Activity activity) {
		this.activity = activity;
		// Closed by hideProgressDialog in the "order" branch, whatever the answer.
		showProgressDialog(activity, "正在获取订单号，请稍后...");
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				PayService.getInstance().getThirdOrderId(GrBaseInfo.gAppId, GrBaseInfo.gAppKey,GrBaseInfo.gChannelId,
						getThirdPayParam(activity), CommonFunctionUtils.getSolsavioGameVersion(activity),
						CommonFunctionUtils.getAgentId(activity), CommonFunctionUtils.getSiteId(activity),
						"order", GrConnectSDK.this);
			}
		});
	}

	/**
	 * Role details are added only after submitExtendData has stored extraData; gender "男" becomes
	 * role_sex 1, "女" becomes 2, and null or anything else becomes 0.
	 */
	private String getThirdPayParam(Activity activity){
		JSONObject params_json = new JSONObject();
		try {
			if(this.extraData!=null){
				params_json.put("role_create_time", this.extraData.getRoleCreateTime() +"");
				params_json.put("fight", this.extraData.getPower() +"");
				params_json.put("role_career", this.extraData.getProfession() +"");
				int role_sex = 0;
				if(this.extraData.getGender() != null){
					if(this.extraData.getGender().equals("男")){
						role_sex = 1;
					}else if(this.extraData.getGender().equals("女")){
						role_sex = 2;
					}
				}
				params_json.put("role_sex", role_sex+"");
				params_json.put("vip_level", this.params.getVip()+"");
				params_json.put("remain_currency", this.extraData.getMoneyNum() +"");
			}
			// Any exception, such as one from the token or params lookups, stops filling at that
			// point, and the JSON built so far is returned.
			params_json.put("openid", GRSDK.getInstance().getUToken().getSdkUserID()).put("uuid", Util.getDeviceParams(activity)).put("userID", GRSDK.getInstance().getUToken().getUserID())
					.put("roleName", this.params.getRoleName()).put("role_id", this.params.getRoleId()).put("roleLevel", "" + this.params.getRoleLevel()).put("serverID", this.params.getServerId())
					.put("server_name", this.params.getServerName()).put("money", this.params.getPrice() + "").put("product_id", this.params.getProductId()).put("product_name", this.params.getProductName())
					.put("product_desc", this.params.getProductDesc()).put("ext", "" + this.params.getExtension()+"")
					.put("openkey", ""+ImageUtils.getStringKeyForValue(activity, "YSDK_OPENKEY")+"");


		} catch (Exception e) {
			e.printStackTrace();
		}
		return params_json.toString();
	}

	/**
	 * A second call while a dialog is open keeps the first dialog and its message; the dialog
	 * cannot be cancelled by back or an outside touch.
	 */
	private void showProgressDialog(final Activity activity, String msg) {
		if(progressDialog != null){
			return;
		}
		progressDialog = new GrProgressDialog(activity, android.R.style.Theme_Dialog, msg);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		progressDialog.show();
	}

	/**
	 * Clearing the field lets the next showProgressDialog create a fresh dialog.
	 */
	private void hideProgressDialog(final Activity activity) {
		if(progressDialog == null){
			return;
		}
		progressDialog.dismiss();
		progressDialog = null;
	}

	/**
	 * Second pay step: asks which charge channel applies, sending the current platform flag and
	 * device ids; the answer comes back under the "pay" tag.
	 */
	private void doPay(final Activity activity){
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				String version = CommonFunctionUtils.getSolsavioGameVersion(activity);
				PayService.getInstance().getChargePlatformFlag("" + GRHttpUtils.getIntFromMateData(activity, "SOLSAVIO_GAME_ID"),
						"" + ImageUtils.getIntKeyForValue(activity, "solsavio_login_platformType"),
						GRSDK.getInstance().getUToken().getUsername(), CommonFunctionUtils.getAgentId(activity),
						CommonFunctionUtils.getSiteId(activity),
						"" + GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_CHANNEL_KEY"),
						version,loginPlatformFlag, Util.getDeviceParams(activity),Util.getMSADeviceParams(activity),
						"pay", GrConnectSDK.this);
			}
		});
	}

	/**
	 * Stores the data for later pay requests, forwards it to the third-party plugin when that
	 * platform is active, and uploads it with device details; the switch on data type only logs.
	 */
	public void submitExtendData(final Activity activity,GRUserExtraData data){
		this.extraData  = data;
		extraDataEnterGame(data);
		if(loginPlatformFlag.equals(THIRDPLATFORM)){
			SolsavioUser.getInstance().submitExtraData(data);
		}
		switch (data.getDataType()) {
		case 1:
			Log.i("solsavio", "proxy");

			break;

		case 2:
			Log.i("solsavio", "create role");
			break;

		case 3:
			Log.i("solsavio", "enter game");

			break;

		case 4:
			Log.i("solsavio", "leavel up");
			break;

		case 5:
			Log.i("solsavio", "exit");
			break;
		}
		Log.i("solsavio", "createroletime : "+data.getRoleCreateTime());
		String siteId = CommonFunctionUtils.getSiteId(activity);
		String agentId = CommonFunctionUtils.getAgentId(activity);
		String network= NetUtils.getNetworkStateName(activity);
		String resolution=ScreenUtils.getScreenResolution(activity);
		String os=Build.VERSION.RELEASE;
		String battery=""+ImageUtils.getIntKeyForValue(activity, "solsavio_phone_battery");
		String processor=PhoneBaseInfoHelper.getCpuName(activity);
		String baseband=PhoneBaseInfoHelper.getBaseband_Ver();
		if(siteId == null || siteId.equals("0") ||siteId.equals("")){
			Log.i("feng","不存在sid");
		}
		if(agentId == null || agentId.equals("0") ||agentId.equals("")){
			Log.i("feng","不存在uid");
		}
		// With no token, both the user id and the username are sent as "nologin".
		SystemService.getInstance().upDataToServer(data,""+GRHttpUtils.getIntFromMateData(activity, "SOLSAVIO_GAME_ID"),
				""+ImageUtils.getIntKeyForValue(activity, "solsavio_login_platformType"),GRSDK.getInstance().getUToken()==null?"nologin":""+GRSDK.getInstance().getUToken().getUserID(),
				GRSDK.getInstance().getUToken() == null?"nologin" :(""+GRSDK.getInstance().getUToken().getUsername() +""),
				agentId,siteId,network,resolution,os,battery,processor,baseband);
	}

	/**
	 * Acts only on enter-game reports (type 3) for a role id that differs from the last one, so
	 * entering the same role twice sends player info once.
	 */
	private void extraDataEnterGame(GRUserExtraData data) {
		if(data.getDataType() != 3  || data.getRoleID().equals(enterRoleId)){
			return;
		}
		enterRoleId = data.getRoleID();
		try{
			GrAPI.getInstance().grSetGamePlayerInfo(activity, data.getRoleID(), data.getRoleName(), data.getServerName());
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * A null did keeps the previous value, so later calls can pass null and still report the last
	 * device id given.
	 */
	public void uploadSDKBehavior(final Activity activity,int actionid, String did){
		if(did!=null){
			this.did = did;
		}
		GRSDKBehavior sdkBer = new GRSDKBehavior();
		sdkBer.setSdk_action_id(actionid);
		sdkBer.setDid(this.did);
		String siteId = CommonFunctionUtils.getSiteId(activity);
		String agentId = CommonFunctionUtils.getAgentId(activity);
		if(siteId == null || siteId.equals("0") ||siteId.equals("")){
			Log.i("solsavio","不存在sid");
		}
		if(agentId == null || agentId.equals("0") ||agentId.equals("")){
			Log.i("solsavio","不存在uid");
		}
		// When not logged in, the uid is "0" and the user name is the string "null".
		if(GrAPI.getInstance().grIsLogined(activity)){
			sdkBer.setUid(""+GRSDK.getInstance().getUToken().getUserID());
			sdkBer.setUser_name(""+GRSDK.getInstance().getUToken().getUsername());
		}else{
			sdkBer.setUid("0");
			sdkBer.setUser_name("null");
		}
		// The network name is written into the shared PhoneModel field first, then copied into the
		// report along with the other PhoneModel values.
		PhoneModel.network = NetUtils.getNetworkStateName(activity);
		sdkBer.setAgent_id(agentId);
		sdkBer.setSite_id(siteId);
		sdkBer.setDevice_id(PhoneModel.device_id);
		sdkBer.setChannel_id(GrBaseInfo.gChannelId);
		sdkBer.setGame_id(GrBaseInfo.gAppId);
		sdkBer.setDevice_brand(PhoneModel.device_brand);
		sdkBer.setDevice_model(PhoneModel.device_model);
		sdkBer.setSystem_version(PhoneModel.system);
		sdkBer.setNetwork(PhoneModel.network);
		sdkBer.setApp_version(PhoneModel.app_version);
		sdkBer.setOaid(PhoneModel.oaid);
		sdkBer.setMemory(PhoneModel.memory);
		sdkBer.setRemain_memory(PhoneModel.remain_memory);
		sdkBer.setCpu_name(PhoneModel.processor_model);
		sdkBer.setCpu_count(PhoneModel.cpu_count);
		sdkBer.setCpu_max_frequency(PhoneModel.cpu_max_frequency);
		sdkBer.setDisk_size(PhoneModel.disk_size);
		sdkBer.setRemain_disk_size(PhoneModel.remain_disk_size);
		sdkBer.setResolution(PhoneModel.screen_resolution);
		SystemService.getInstance().upDataSDKBehaviorToServer(sdkBer);
	}

	/**
	 * Behaviour 44 is uploaded on each exit request; a third-party plugin that supports exit
	 * handles it itself, otherwise the built-in exit dialog is shown.
	 */
	public void sdkExit(final Activity activity){
		GrAPI.getInstance().grUploadSDKBehavior(activity, 44);
		Log.i("solsavio", "exit");
		if(isSupportExit()){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SolsavioUser.getInstance().exit();
				}
			});
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new GrExitDialog(activity, new GrExitDialog.GrExitListener() {

					@Override
					public void exitSuccess(int code) {

						// On confirmed exit, behaviour 48 is uploaded, IM and the float view are
						// stopped, the token is cleared and the game gets onExit.
						GrAPI.getInstance().grUploadSDKBehavior(activity, 48);

						//停止gaoreim服务
						SolsavioIM.getInstance().stop();

						GrFloatView.getInstance().onDestroyFloatView();
						if(GRSDK.getInstance().getUToken() != null) {
							GRSDK.getInstance().getUToken().setExtension(null);
							GRSDK.getInstance().getUToken().setSdkUserID(null);
							GRSDK.getInstance().getUToken().setSdkUsername(null);
							GRSDK.getInstance().getUToken().setSuc(false);
							GRSDK.getInstance().getUToken().setToken(null);
							GRSDK.getInstance().getUToken().setUserID(0);
							GRSDK.getInstance().getUToken().setUsername(null);
						}
						SDKCallBack.onExit();
					}
				}).show();
			}
		});
	}

	/**
	 * Third-party logout goes to the plugin; the built-in path logs out through GrAPI and,
	 * whatever code comes back, clears the token on the UI thread.
	 */
	public void sdkLogout(final Activity activity){
		Log.i("solsavio", "logout");
		if(loginPlatformFlag.equals(THIRDPLATFORM)){
			SolsavioUser.getInstance().logout();
			return;

		}
		GrAPI.getInstance().grLogout(activity, new SolsaVioCallBackListener.OnCallbackListener() {
			@Override
			public void callback(int code) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GrFloatView.getInstance().onDestroyFloatView();
						if(GRSDK.getInstance().getUToken() != null) {
							GRSDK.getInstance().getUToken().setExtension(null);
							GRSDK.getInstance().getUToken().setSdkUserID(null);
							GRSDK.getInstance().getUToken().setSdkUsername(null);
							GRSDK.getInstance().getUToken().setSuc(false);
							GRSDK.getInstance().getUToken().setToken(null);
							GRSDK.getInstance().getUToken().setUserID(0);
							GRSDK.getInstance().getUToken().setUsername(null);
							Log.i("solsavio","logout game inner");
							// Raised only when a token exists; the listener turns -81 into
							// onLogoutResult(-81), so without a token the game gets no logout
							// result here.
							GRSDK.getInstance().onResult(-81, "logout success");
						}
					}
				});

			}
		});
	}

	/**
	 * Uses the activity field, so it relies on initSDK or getOrderId having set it; the answer is
	 * handled under the same tag string.
	 */
	public void getRegisterProtocolState(){
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					SystemService.getInstance().getRegisterProtocolState(GrAPI.getInstance().grSolsavioGameID(activity), "REGISTER_PROTOCOL_STATE", GrConnectSDK.this);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Started from the "login" branch; its answer sets the preference that initSDK reset to false.
	 */
	public void getGameBindPhoneGiftRule(){
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					SystemService.getInstance().getGameBindPhoneGiftRule(GrAPI.getInstance().grSolsavioGameID(activity), "GAME_BIND_PHONE_GIFT_RULE", GrConnectSDK.this);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Only the third-party platform can claim exit support; the built-in platform uses its own
	 * exit dialog.
	 */
	private boolean isSupportExit() {
		if(loginPlatformFlag.equals(THIRDPLATFORM)){
			return SolsavioUser.getInstance().isSupport("exit");
		}
		return false;
	}

	public boolean isSupportThird(){
		if(loginPlatformFlag.equals(THIRDPLATFORM)){
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Returns null before initSDK has stored a callback.
	 */
	public GrSDKCallBack getCallBackListener(){
		if(SDKCallBack != null){
			return SDKCallBack;
		}
		return null;
	}

	/**
	 * These lifecycle methods only forward the host activity's events to GRSDK.
	 */
	public void onCreate(Bundle bundle) {
		GRSDK.getInstance().onCreate(bundle);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		GRSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onStart(){
		GRSDK.getInstance().onStart();
	}

	public void onPause(){
		GRSDK.getInstance().onPause();
	}

	public void onResume(){
		GRSDK.getInstance().onResume();
	}

	public void onNewIntent(Intent intent) { GRSDK.getInstance().onNewIntent(intent); }

	public void onStop() {
		GRSDK.getInstance().onStop();
	}

	public void onDestroy(){
		GRSDK.getInstance().onDestroy();
	}

	public void onRestart() { GRSDK.getInstance().onRestart(); }

	public void onConfigurationChanged(Configuration newConfig) { GRSDK.getInstance().onConfigurationChanged(newConfig); }

	public void onSaveInstanceState(Bundle outState) {
		GRSDK.getInstance().onSaveInstanceState(outState);
	}

	@Override
	public void onGrRequestFinished(String tag, Object response) {
		if (tag.equals("login")) {
			// Cleared before any check, so even a failed answer lets the next sdkLogin start a new
			// query.
			isGettingLoginType = false;
			String resp = (String) response;
			if (resp != null) {
				// "-1" leaves the platform unknown and keeps any pending login; the next sdkLogin
				// queries again.
				if (resp.equals("-1")) {
					isGetLoginType = false;
					return;
				}
				getKfadress();
				getRegisterProtocolState();
				getGameBindPhoneGiftRule();
				isGetLoginType = true;
				Log.i("solsavio", "isGetLoginType : " + isGetLoginType);
				SolsavioManage.getInstance().activateGame(activity);
				// On the built-in platform no plugin init is needed, so codes 1 and 34 are raised
				// at once; the listener turns them into onInitResult(0) and
				// onInitUserPluginResult(34).
				if (resp.equals(GRPLATFORM)) {
					loginPlatformFlag = GRPLATFORM;
					GRSDK.getInstance().onResult(1, "init success");
					GRSDK.getInstance().onResult(34,"not init userPlugin");
				}else {
					loginPlatformFlag = THIRDPLATFORM;
					GRSDK.getInstance().init(activity);
				}
				SolsavioAddictionCheck.getInstance().init();
				// By now isGetLoginType is true, so the replayed sdkLogin goes straight to the
				// login flow instead of queueing itself again.
				if (isLoginAfter) {
					sdkLogin(activity);
					isLoginAfter = false;
				}
			}else {
				// With no answer, the backup path picks the platform from the SOLSAVIO_CHANNELID
				// meta-data instead: 0 selects the built-in flow and any other value third-party;
				// without a backup only a network-error toast is shown and the platform stays
				// unknown.
				if(GRSDK.getInstance().getBackup()){
					android.util.Log.e ("solsavio", " get domain = " + GRSDK.getInstance().getDomain());
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isGetLoginType = true;
							getKfadress();
							getRegisterProtocolState();
							getGameBindPhoneGiftRule();
							SolsavioManage.getInstance().activateGame(activity);
							int platformtype  = GRHttpUtils.getIntFromMateData(activity, "SOLSAVIO_CHANNELID");
							///判断是否是原生sdk还是第三方sdk
							if (platformtype == 0) {
								loginPlatformFlag = GRPLATFORM;
								GRSDK.getInstance().onResult(1, "init success");
								GRSDK.getInstance().onResult(34,"not init userPlugin");
							}else {
								loginPlatformFlag = THIRDPLATFORM;
								GRSDK.getInstance().init(activity);
							}
							SolsavioAddictionCheck.getInstance().init();
							if (isLoginAfter) {
								sdkLogin(activity);
								isLoginAfter = false;
							}
						}
					});
				}else {
					ToastUtils.toastShow(activity, GrRUtil.getString(activity, "gr_network_error"));
				}
				android.util.Log.i("solsavio", "login isGetLoginType : " + isGetLoginType);
			}
		} else if (tag.equals("order")) {
			String resp = (String) response;
			// The dialog from getOrderId is closed and the order status set before the answer is
			// checked, so even an empty or non-JSON answer clears them.
			hideProgressDialog(activity);
			GrAPI.GETORDER_STATU = 4;
			if(resp == null || !resp.startsWith("{")){
				return;
			}
				JSONObject respJson = null;

				try {
					respJson = new JSONObject(resp);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				String ret = respJson.optString("ret");
				try {
					if (ret.equals("1")) {
						// optString returns a nested object's text, so "data" parses whether the
						// server sends it as an object or as a string holding JSON.
						String data = respJson.optString("data");
						JSONObject orderData = new JSONObject(data);
						orderid = orderData.optString("orderID");
						paid_amount = orderData.optString("paid_amount");
						discount = orderData.optString("discount");
						ext = orderData.optString("ext");
						this.params.setOrderID(orderid);
						this.params.setExtension(ext);
						this.params.setDiscount(discount);
						this.params.setPaid_amount(paid_amount);
						ImageUtils.setSharePreferences(activity,"solsavio_orderid",orderid);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Posted to the UI thread; doPay itself queues the channel request
								// on the pool.
								doPay(activity);
							}
						});
					} else if (ret.equals("0")) {
					// ret "0" with popup 1 opens the addiction dialog; any other popup value shows
					// the server message; ret values other than "1" and "0" are ignored.
					int popup = respJson.getInt("popup");
					if(popup == 1){//未实名认证
						SolsavioAddictionCheck.getInstance().addictionShow(activity,0);
					} else {
						ToastUtils.toastShow(activity,respJson.getString("msg"));
					}
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
		}else if (tag.equals("pay")) {
			String resp= (String) response;
				// "-1" or no answer means the channel query failed.
				if(resp != null && !resp.equals("-1")){
					// The price check runs before any channel is chosen, so no dialog opens for an
					// amount above maxPrice.
					if (this.params.getPrice() > maxPrice) {
						ToastUtils.toastShow(activity, "充值金额过大，请重新选择");
					} else {

						// The channel is chosen by the SOLSAVIO_CHANNEL_KEY meta-data. In each
						// branch, result "1" opens that channel's dialog, using a ratio that
						// defaults to 100. Any other result falls back to SolsavioPay.
						if (GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_CHANNEL_KEY").equals("YSDK")) {
							JSONObject respJson = null;
							if(resp == null || !resp.startsWith("{")){
								return;
							}
							try {
								respJson = new JSONObject(resp);

							} catch (JSONException e) {
								e.printStackTrace();
							}
							// YSDK uses the top-level "isalipay" field, while the other channels
							// read their hide flags from the "payinfo" object; missing ints read
							// as 0.
							String result = respJson.optString("result");

							if (result.equals("1")) {
								GrPayYsdkControl.createPayYsdkDialog(activity, mSolsaVioCallBackOnPayProcessListener, params,extraData, respJson.optInt("ratio", 100), respJson.optInt("isalipay")).show();
							} else {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										//开启SDK充值页面
										Log.i("solsavio", "t pay : ");
										SolsavioPay.getInstance().pay(params);
									}
								});
							}
						}else if (GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_CHANNEL_KEY").equals("Vivosdk")) {
							JSONObject respJson = null;
							if(resp == null || !resp.startsWith("{")){
								return;
							}
							try {
								respJson = new JSONObject(resp);

							} catch (JSONException e) {
								e.printStackTrace();
							}
							String result = respJson.optString("result");
							JSONObject payinfo = respJson.optJSONObject("payinfo");
							//PayVivo
							if (result.equals("1")) {
								GrPayVivoControl.createPayVivoDialog(activity, mSolsaVioCallBackOnPayProcessListener, params,extraData,respJson.optInt("ratio", 100),payinfo.optInt("hide_alipay"),payinfo.optInt("hide_wx")).show();
							} else {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										//开启SDK充值页面
										Log.i("solsavio", "t pay : ");
										SolsavioPay.getInstance().pay(params);
									}
								});
							}
						}else if (GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_CHANNEL_KEY").equals("Opposdk")) {
							JSONObject respJson = null;
							if(resp == null || !resp.startsWith("{")){
								return;
							}
							try {
								respJson = new JSONObject(resp);

							} catch (JSONException e) {
								e.printStackTrace();
							}
							String result = respJson.optString("result");
							JSONObject payinfo = respJson.optJSONObject("payinfo");
							//PayOppo
							if (result.equals("1")) {
								new GrPayOppoDialog(activity, mSolsaVioCallBackOnPayProcessListener,params,extraData,respJson.optInt("ratio", 100),payinfo.optInt("hide_alipay"),payinfo.optInt("hide_wx")).show();
							} else {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										//开启SDK充值页面
										Log.i("solsavio", "t pay : ");
										SolsavioPay.getInstance().pay(params);
									}
								});
							}
						}else if (GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_CHANNEL_KEY").equals("Huaweisdk")) {
							JSONObject respJson = null;

							if(resp == null || !resp.startsWith("{")){
								return;
							}
							try {
								respJson = new JSONObject(resp);

							} catch (JSONException e) {
								e.printStackTrace();
							}
							String result = respJson.optString("result");
							JSONObject payinfo = respJson.optJSONObject("payinfo");

							if (result.equals("1")) {
								//payhuawei
								new GrPayHuaweiDialog(activity,mSolsaVioCallBackOnPayProcessListener,params,extraData,respJson.optInt("ratio", 100),payinfo.optInt("hide_alipay"),payinfo.optInt("hide_wx")).show();
							} else {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										//开启SDK充值页面
										Log.i("solsavio", "t pay : ");
										SolsavioPay.getInstance().pay(params);
									}
								});
							}

						}else if (GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_CHANNEL_KEY").equals("Xiaomisdk")) {
							JSONObject respJson = null;
							if(resp == null || !resp.startsWith("{")){
								return;
							}
							try {
								respJson = new JSONObject(resp);

							} catch (JSONException e) {
								e.printStackTrace();
							}
							String result = respJson.optString("result");
							JSONObject payinfo = respJson.optJSONObject("payinfo");

							if (result.equals("1")) {
								GrPayXiaomiControl.createPayXiaomiDialog(activity, mSolsaVioCallBackOnPayProcessListener, params,extraData,respJson.optInt("ratio", 100),payinfo.optInt("hide_alipay"),payinfo.optInt("hide_wx")).show();
							} else {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										//开启SDK充值页面
										Log.i("solsavio", "t pay : ");
										SolsavioPay.getInstance().pay(params);
									}
								});
							}
						}else {
							JSONObject respJson = null;
							if(resp == null || !resp.startsWith("{")){
								return;
							}
							try {
								respJson = new JSONObject(resp);

							} catch (JSONException e) {
								e.printStackTrace();
							}
							String result = respJson.optString("result");
							JSONObject payinfo = respJson.optJSONObject("payinfo");
							// The built-in dialog reads the hide flags from params, so they are
							// copied there before it opens.
							this.params.setHideAlipay(payinfo.optInt("hide_alipay"));
							this.params.setHideWx(payinfo.optInt("hide_wx"));
							this.params.setHideUpmp(payinfo.optInt("hide_union_pay"));
							if (result.equals("1")) {
								new GrPayDialog(activity,mSolsaVioCallBackOnPayProcessListener,this.params,extraData).show();
								// The price is saved only when the built-in dialog opens.
								ImageUtils.setSharePreferences(activity,"solsavio_pay_price",this.params.getPrice());
							} else {
								// On fallback the flags go to preferences instead, for the
								// SolsavioPay page to read.
								ImageUtils.setSharePreferences(activity, "solsavio_alipay_way", respJson.optInt("alipay_way"));
								ImageUtils.setSharePreferences(activity, "solsavio_hide_alipay", payinfo.optInt("hide_alipay"));
								ImageUtils.setSharePreferences(activity, "solsavio_hide_wx", payinfo.optInt("hide_wx"));
								ImageUtils.setSharePreferences(activity, "solsavio_hide_upmp", payinfo.optInt("hide_union_pay"));
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										//开启SDK充值页面
										Log.i("solsavio", "t pay : ");
										SolsavioPay.getInstance().pay(params);
									}
								});
							}
						}
					}
				}else{
					ToastUtils.toastShow(activity, GrRUtil.getString(activity,"gr_network_error"));
				}

		}else if (tag.equals("REGISTER_PROTOCOL_STATE")) {
			// The preference becomes true only when ret is 1 and data.state is 1, and false for
			// any other ret or state; a parse failure leaves the stored value unchanged.
			String resp = (String) response;
			try {
				JSONObject  res = new JSONObject(resp);
				if(res.getInt("ret") == 1){
					JSONObject data = res.getJSONObject("data");
					int state = data.getInt("state");
					if(state == 1){
						ImageUtils.setSharePreferences(activity, "REGISTER_PROTOCOL_STATE",true);
					} else{
						ImageUtils.setSharePreferences(activity, "REGISTER_PROTOCOL_STATE",false);
					}
				}else{
					ImageUtils.setSharePreferences(activity, "REGISTER_PROTOCOL_STATE",false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (tag.equals("GAME_BIND_PHONE_GIFT_RULE")) {
			// Same rules as the protocol branch; since initSDK reset this preference to false, a
			// parse failure leaves it false.
			String resp = (String) response;
			try {
				JSONObject  res = new JSONObject(resp);
				if(res.getInt("ret") == 1){
					JSONObject data = res.getJSONObject("data");
					int state = data.getInt("state");
					if(state == 1){
						ImageUtils.setSharePreferences(activity, "GAME_BIND_PHONE_GIFT_RULE",true);
					} else{
						ImageUtils.setSharePreferences(activity, "GAME_BIND_PHONE_GIFT_RULE",false);
					}
				}else{
					ImageUtils.setSharePreferences(activity, "GAME_BIND_PHONE_GIFT_RULE",false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared by every channel dialog: code 0 raises result 10, which the listener turns into a
	 * pay-finish event and onPayResult(-62); other codes are ignored.
	 */
	private SolsaVioCallBackListener.OnPayProcessListener mSolsaVioCallBackOnPayProcessListener = new SolsaVioCallBackListener.OnPayProcessListener() {
		@Override
		public void finishPayProcess(int code) {
			switch (code) {
				case -152:
					break;
				case -150:
					break;
				case 0:
					GRSDK.getInstance().onResult(10, "pay success");
					break;
				default:
					break;

			}
		}
	};

}
