/*
 * Handles account work for the SDK, including login, auto-login, logout, registration, password
 * recovery and change, phone binding, device-info upload and forum URL lookup. Everything goes
 * through one `LoginService` and one `SystemService`, which the private constructor stores in
 * static fields. Callers should therefore obtain `getInstance()` before using any other method.
 * Every network call first runs `init`, which fetches the private key and UDID once. The session
 * returned by a successful login is kept in `GrBaseInfo.gSessionObj`, and the binding, password
 * and upload calls read it. Results reach callers in one of three ways: a `WeakHandler` message, a
 * static listener in `SolsaVioCallBackListener`, or `GrRequestSend.doGrRequestFinished` posted
 * through the main-looper handler.
 */
package com.solsavio.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.GrRequestCallback;
import com.solsavio.mobile.base.GrRequestSend;
import com.solsavio.mobile.base.PhoneBaseInfoHelper;
import com.solsavio.mobile.base.WeakHandler;
import com.solsavio.mobile.dialog.GrLoginDialog;
import com.solsavio.mobile.floatView.GrFloatView;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.sdk.net.context.ApplicationContext;
import com.solsavio.sdk.net.model.BBSUrl;
import com.solsavio.sdk.net.model.CommenHttpResult;
import com.solsavio.sdk.net.model.EncryptType;
import com.solsavio.sdk.net.model.FastRegResult;
import com.solsavio.sdk.net.model.LoginInfo;
import com.solsavio.sdk.net.model.LoginReturn;
import com.solsavio.sdk.net.model.PhoneModel;
import com.solsavio.sdk.net.model.RegisterModel;
import com.solsavio.sdk.net.service.LoginService;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.sdk.net.utilss.MD5;
import com.solsavio.statistics.util.NetUtils;
import com.solsavio.statistics.util.Util;

import java.util.HashMap;
import java.util.List;

public class GrLoginControl {
	private static final String TAG = "solsavio";
	private static volatile GrLoginControl loginControl;
	private static SystemService systemService;
	private static LoginService loginService;
	/**
	 * Optional handler for `LoginThread` results. When it is set, it takes priority over
	 * `onLoginProcessListener`.
	 */
	private static WeakHandler handler;
	private static WeakHandler mainLoopHandler;
	
	/**
	 * The last dialog built by `createLoginDialog`, kept so that `clearAllDialog` can dismiss it.
	 */
	private static GrLoginDialog loginDialog;
    private static GrListeners.OnLoginSendListener onLoginSendListener;
    public static void setOnLoginSendListener(GrListeners.OnLoginSendListener onLoginSendListener) {
    	GrLoginControl.onLoginSendListener = onLoginSendListener;
    }
	
	/**
	 * Lazy singleton using double-checked locking. Because `loginControl` is volatile, other
	 * threads never see it before the constructor has assigned the services.
	 */
	public static GrLoginControl getInstance()
	{	
			if (loginControl == null) {
				synchronized (GrLoginControl.class)
				{
					if (loginControl == null) {
						loginControl = new GrLoginControl();
						// The main-looper handler is created together with the first instance.
						// `getMainLoopHandler` also creates it lazily if it is still null.
						mainLoopHandler = new WeakHandler(Looper.getMainLooper());
					}
				}
			}
			return loginControl;		
	}
	
	private GrLoginControl()
	{
		systemService = new SystemService();
		loginService = new LoginService();
		
	}
	


	public WeakHandler getHandler() {
		return handler;
	}

	public static WeakHandler getMainLoopHandler(){
		if(mainLoopHandler==null){
			mainLoopHandler = new WeakHandler(Looper.getMainLooper());
		}
		return mainLoopHandler;
	}
	
	/**
	 * Stores the handler in a static field, so it applies to every later `LoginThread`. Returns
	 * the singleton so calls can be chained.
	 */
	public GrLoginControl setHandler(WeakHandler handler)
	{
		GrLoginControl.handler = handler;
		return GrLoginControl.getInstance();
	}
	
	public void startLoginThread(Context context, String account, String password, boolean isInput, String battery){
		// Records the current network name in `PhoneModel` before the background login starts.
		PhoneModel.network = NetUtils.getNetworkStateName(context);
		new LoginThread(context, account, password, isInput, battery).start();
	}
	
	/**
	 * get the login info of login success
	 * @param context
	 */
	public static LoginInfo getLastLoginInfo(Context context, List<LoginInfo> list){
		// The first list entry is taken as the last login. A null or empty list yields a blank
		// `LoginInfo`, so callers never receive null.
		LoginInfo bean = new LoginInfo();

		if (list != null && list.size() > 0) {
			bean = list.get(0);
		}

		return bean;
	}
	

	
	public static GrLoginDialog createLoginDialog(Activity context, String account, String password, boolean isInput){
		// Reuses the dialog from `GrLoginDialog.getInstance` and refills its fields, so a second
		// call overwrites the account text shown earlier.
		loginDialog=GrLoginDialog.getInstance(context);
		loginDialog.setAccountText(account);
		loginDialog.setPasswordText(password);
		loginDialog.setIsInput(isInput);
		return loginDialog;
	}
	
	/**
	 * create new dialog when accounts exist
	 * 
	 * @param context
	 * @param isInput
	 * @return
	 */
	public static GrLoginDialog createLoginDialog(Activity context,
			List<LoginInfo> infos, boolean isInput) {
		// Pre-fills the dialog with the account and password of the first entry in `infos`. The
		// whole list is then handed to the dialog.
		loginDialog=GrLoginDialog.getInstance(context);
		LoginInfo lastLoginInfo = getLastLoginInfo(context, infos);
		loginDialog.setAccountText(lastLoginInfo.getU());
		loginDialog.setPasswordText(lastLoginInfo.getP());
		loginDialog.setIsInput(isInput);

		GrLoginDialog.setList(infos);
		return loginDialog;
	}
	
	
	/**
	 * Performs one login off the UI thread. It reports a raw code to the handler, or a mapped code
	 * to the process listener.
	 */
	public class LoginThread extends Thread{
		private String account;
		private String password;
		private boolean isInput;
		private Context context;
		private String battery;


		public LoginThread(Context context, String account, String password, boolean isInput, String battery){
			this.account = account;
			this.password = password;
			this.isInput = isInput;
			this.context = context;
			this.battery = battery;
		}
		
		@Override
		public void run() {
			LoginReturn status = null;
			Message msg = new Message();
			// Raw codes: -99 means no response, -95 success, -97 server error -5, -96 server error
			// -2, and -98 any other error.
			int ret = -5;
			try {
				// If `init` or `login` throws, `status` stays null and the result becomes -99.
				init(context);
				status = loginService.login(account, password, isInput? 
						EncryptType.no:EncryptType.md5, GrBaseInfo.gAppId, 
						CommonFunctionUtils.getAgentId(context), CommonFunctionUtils.getSiteId(context),
						CommonFunctionUtils.getSolsavioGameVersion(context), GrBaseInfo.gChannelId, battery, 
						NetUtils.getNetworkStateName(context));
			} catch (Exception e) {
				Log.d(TAG, "LoginThread exception:" + e.toString());
				e.printStackTrace();
			}

				Log.i(TAG, "status:" + status);
			if(status == null){
				ret = -99;
			}else{
				// `msg.obj` is set only when a response exists, so on -99 the handler receives an
				// empty `obj`.
				msg.obj = status;
				if(status.getRet() == 1){
					GrBaseInfo.gSessionObj=status;
					ret = -95;//登录成功
					if (Util.getIntFromMateData(context, "SOLSAVIO_VERSION_TAG") == 1)
					{
						ImageUtils.setSharePreferences(context, "solsavio_login", true);
					}
					ImageUtils.setSharePreferences(context,"solsavio_account", account);
					// kept in its MD5 form (32 characters), which the login takes as it is
					ImageUtils.setSharePreferences(context, "solsavio_password", password.length() == 32 ? password : MD5.getMD5String(password));
					
					if (onLoginSendListener!=null) {
						onLoginSendListener.onLoginSendListenr();
					}
					// The context is cast to `Activity`, so `LoginThread` must be started with an
					// `Activity` context.
					startFloatViewService((Activity) context);		
				}else{
					if(status.getError() == -5){
						ret = -97;
						ImageUtils.setSharePreferences(context, "solsavio_login", false);
					}else if(status.getError() == -2){
						ret = -96;
						ImageUtils.setSharePreferences(context, "solsavio_login", false);
					}else{
						ret = -98;
						ImageUtils.setSharePreferences(context, "solsavio_login", false);
					}
				}
			}
			
			// the handler gets the raw login code, the process listener the mapped one
			int what = ret;
			// Example trace: server error -2 gives -96, which falls to the last branch, so the
			// listener gets -100. Only -95, -99 and -97 have their own listener codes (0, -3 and
			// -5).
			if(ret == -95){
				ret = 0;
			}else if(ret == -99){
				ret = -3;
			}else if(ret == -97){
				ret = -5;
			}else{
				ret = -100;
			}
			
			msg.what = what;
			
			// Exactly one receiver is notified. The listener is used only when no handler has been
			// set.
			if(handler!=null){
			handler.sendMessage(msg);
			}else{
			   if(SolsaVioCallBackListener.onLoginProcessListener!=null){
			      SolsaVioCallBackListener.onLoginProcessListener.sendEmptyMessage(ret);
				}
			}
		}
	}
	
	/**
	 * `startFloatView` is posted to the UI thread because this runs on a worker thread. Its
	 * exceptions are only printed.
	 */
	private void startFloatViewService(final Activity context){
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					GrFloatView.getInstance().startFloatView(context);

				} catch (Exception e) {
					e.printStackTrace();
				}
		
			}
		});
	}
	
	/**
	 * Performs the same login as `LoginThread`, but synchronously on the caller's thread, and
	 * reports through `GrRequestSend`. It does not write the `solsavio_login` preference.
	 */
	public void startAutoLogin(Context context, String account, String password, boolean isInput, String battery, String requestTag, GrRequestCallback callback){
		LoginReturn status = null;
		int ret;
		try {
			init(context);
			status = loginService.login(account, password, 
					isInput? EncryptType.no:EncryptType.md5, GrBaseInfo.gAppId,
					CommonFunctionUtils.getAgentId(context), CommonFunctionUtils.getSiteId(context),
					CommonFunctionUtils.getSolsavioGameVersion(context), GrBaseInfo.gChannelId, battery, NetUtils.getNetworkStateName(context));
		} catch (Exception e) {
			Log.d("solsavio", "LoginThread exception:" + e.toString());
			e.printStackTrace();
		}

			Log.d("activity", "status:" + status);
		if(status == null){
			// No response reports -100 at once and returns, so the mapping below is skipped.
			GrRequestSend.doGrRequestFinished(requestTag, -100, callback, getMainLoopHandler());
			ret = -99;
			return;
		}else{
			if(status.getRet() == 1){
				GrBaseInfo.gSessionObj=status;
				ret = -95;//登录成功
				ImageUtils.setSharePreferences(context,"solsavio_account", account);
				ImageUtils.setSharePreferences(context, "solsavio_password", password.length() == 32 ? password : MD5.getMD5String(password));
				
				if (onLoginSendListener!=null) {
					onLoginSendListener.onLoginSendListenr();
				}
				startFloatViewService((Activity) context);		
			}else{
				if(status.getError() == -5){
					ret = -97;
				}else if(status.getRet() == -2){
					ret = -96;
				}else{
					ret = -99;
				}
			}
		}
		
		// Listener codes: success becomes 0, server error -5 becomes -5, and every other outcome
		// becomes -100.
		if(ret == -95){
			ret = 0;
		}else if(ret == -97){
			ret = -5;
		}else{
			ret = -100;
		}
		GrRequestSend.doGrRequestFinished(requestTag, ret, callback, getMainLoopHandler());
	}
	
	/**
	 * Requests a phone-binding code for the stored account. It needs a logged-in session: with a
	 * null `gSessionObj` the exception is caught and the callback gets a null status.
	 */
	public void startGetBindingCode(Context context, final String phone, String requestTag, GrRequestCallback callback){
		CommenHttpResult status = null;
		try {
			String account = ImageUtils.getStringKeyForValue(context, "solsavio_account");
			status = loginService.bindPhoneCode(account, GrBaseInfo.gAppId, phone, GrBaseInfo.gSessionObj.getSessionid(), GrBaseInfo.gChannelId);
		} catch (Exception e) {
			Log.d(TAG, "bindPhoneCode exception:" + e.toString());
			e.printStackTrace();
		}
		
		GrRequestSend.doGrRequestFinished(requestTag, status, callback, getMainLoopHandler());
	}
	/***
	 * get find password code
	 * @param context
	 * @param account
	 * @param phone
	 * @param requestTag
	 * @param callback
	 */
	public void startFindPasswordCode(Context context, final String account, final String phone, String requestTag, GrRequestCallback callback) {
		CommenHttpResult status = null;
		try {
			status = loginService.findPasswordCode(account, phone, GrBaseInfo.gAppId, GrBaseInfo.gChannelId);
			// On success the returned session id is saved, creating a bare `LoginReturn` if no
			// login happened. `startPasswordCodeCheck` and `startFindPassword` then use that id.
			if (status.getRet()==1) {
				if (GrBaseInfo.gSessionObj ==null) {
					LoginReturn logdataReturn=new LoginReturn();
					logdataReturn.setSessionid(status.getSessionid());
					GrBaseInfo.gSessionObj=logdataReturn;
				}else {
					GrBaseInfo.gSessionObj.setSessionid(status.getSessionid());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "bindPhoneCode exception:" + e.toString());
			e.printStackTrace();
		}
		
		
		GrRequestSend.doGrRequestFinished(requestTag, status, callback, getMainLoopHandler());
	}
	
	/***
	 * 验证短信验证码
	 * @param context
	 * @param account
	 * @param phone
	 * @param code
	 * @param requestTag
	 * @param callback
	 */
	public void startPasswordCodeCheck(Context context, final String account, final String phone, final String code, String requestTag, GrRequestCallback callback) {
		// Without a session from `startFindPasswordCode`, this builds a local failure result with
		// ret -300 and sends no request.
		CommenHttpResult status = null;
		try {
			if (GrBaseInfo.gSessionObj == null) {
             status=new CommenHttpResult();
             status.setRet(-300);
             status.setMsg("请先获取验证码");
			}else {
			  status = loginService.findPasswordCodeCheck(account, phone, code, GrBaseInfo.gAppId,
					GrBaseInfo.gSessionObj.getSessionid(), GrBaseInfo.gChannelId);
			}
		} catch (Exception e) {
			Log.i(TAG, "bindPhoneCode exception:" + e.toString());
			e.printStackTrace();
		}
		
		
		GrRequestSend.doGrRequestFinished(requestTag, status, callback, getMainLoopHandler());
	}
	
	
	/**
	 * 重置密码
	 * @param context
	 * @param account
	 * @param code
	 * @param requestTag
	 * @param callback
	 */
	public void startFindPassword(Context context, final String account,final String code, String requestTag, GrRequestCallback callback) {
		// Relies on the session id left by `startFindPasswordCode`. If there is none, the
		// exception is caught and the callback receives null.
		CommenHttpResult status = null;
		try {
			 status = loginService.findPassword(account, code, GrBaseInfo.gAppId,
					GrBaseInfo.gSessionObj.getSessionid(), GrBaseInfo.gChannelId);
		} catch (Exception e) {
			Log.i(TAG, "bindPhoneCode exception:" + e.toString());
			e.printStackTrace();
		}
		
		
		GrRequestSend.doGrRequestFinished(requestTag, status, callback, getMainLoopHandler());
	}
	
	public void startGetBinding(Context context, final String code, String requestTag, GrRequestCallback callback){
		CommenHttpResult status = null;
		try {
			status = loginService.bindPhone(GrBaseInfo.gAppId, code, GrBaseInfo.gSessionObj.getSessionid(), GrBaseInfo.gChannelId);
		} catch (Exception e) {
			Log.d(TAG, "bindPhoneCode exception:" + e.toString());
			e.printStackTrace();
		}
		
		GrRequestSend.doGrRequestFinished(requestTag, status, callback, getMainLoopHandler());
	}
	
	/**
	 * Logs out on a new thread using the uid and name of the current session. A missing session or
	 * a failed call leaves `status` at -2.
	 */
	public void startLogoutThread(final Context ctx){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int status = -2;
				
				try {
					init(ctx);
					status = loginService.logout(GrBaseInfo.gAppId,GrBaseInfo. gChannelId,
							GrBaseInfo.gSessionObj.getUid(), GrBaseInfo.gSessionObj.getUname(),  CommonFunctionUtils.getAgentId(ctx), CommonFunctionUtils.getSiteId(ctx));
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "startLogoutThread exception:" + e.toString());
				}
				
				Log.d(TAG, "logout status : " + status);
	            // Example: a server status of 1 gives -81. Anything else, including the default
	            // -2, gives -82.
	            int ret = status == 1?-81:-82;
				if(SolsaVioCallBackListener.logoutListener!=null){
					SolsaVioCallBackListener.logoutListener.callback(ret);
				}
			}
		}).start();
	}
	
	/**
	 * Changes the password on the shared thread pool. The account comes from the
	 * `solsavio_account` preference saved at login.
	 */
	public void startChangePasswordThread(final Context ctx, final String account, final String pass, final String newpass){
		
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			
			@Override
			public void run() {
				int ret = -99;
				try {
					init(ctx);
					CommenHttpResult status = loginService.changePassword(ImageUtils.getStringKeyForValue(ctx,"solsavio_account"), pass, 
							newpass, GrBaseInfo.gAppId, GrBaseInfo.gSessionObj.getSessionid(), GrBaseInfo.gChannelId);
					if(status.getRet() == 1){
						//修改密码成功
						ret = status.getRet();
						
					}else{
						ret = status.getError();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
	            // Collapses the result to two codes. Success (1) becomes -83. An exception (-99),
	            // any server error, or a null status caught as an exception all become -84.
	            ret = ret==-1||ret==-99 ? -84 :ret==1? -83:-84;
	            if(SolsaVioCallBackListener.changePasswordListener!=null){
	            	SolsaVioCallBackListener.changePasswordListener.callback(ret);
	            }
			}
		});
	}
	/**
	 * Synchronous version of the password change. The callback receives the raw
	 * `CommenHttpResult`, or null if the call threw.
	 */
	public void startChangePassword(Context context, String account, String pass, String newpass, String requestTag, GrRequestCallback callback){
		CommenHttpResult status = null;
		try {
			status = loginService.changePassword(ImageUtils.getStringKeyForValue(context,"solsavio_account"), pass, 
					newpass, GrBaseInfo.gAppId, GrBaseInfo.gSessionObj.getSessionid(), GrBaseInfo.gChannelId);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		GrRequestSend.doGrRequestFinished(requestTag, status, callback, getMainLoopHandler());
		
	}
	
	/**
	 * 注册
	 * @param context
	 * @param username
	 * @param userpassword
	 * @param requestTag
	 * @param callback
	 */
	public void startRegister(Context context, String username, String userpassword, String requestTag, GrRequestCallback callback) {
		RegisterModel registerResult = null;
		int ret = -5;
		try
		{
			init(context);
			// `server_id` is always sent as "1". The battery level comes from the int stored under
			// `solsavio_phone_battery`.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("server_id", "1");
			params.put("appid", GrBaseInfo.gAppId);
			params.put("agent_id", CommonFunctionUtils.getAgentId(context));
			params.put("placeid",CommonFunctionUtils. getSiteId(context));
			params.put("corps_id", CommonFunctionUtils.getCorpsId(context));
			params.put("network", NetUtils.getNetworkStateName(context));
			params.put("battery", ImageUtils.getIntKeyForValue(context, "solsavio_phone_battery")+ "");
			registerResult = loginService.register(username, userpassword, params, PhoneModel.app_version, CommonFunctionUtils.getAgentId(context), CommonFunctionUtils.getSiteId(context), GrBaseInfo.gChannelId);
			if (registerResult.getRet() == 1) {
				ret = registerResult.getRet();
			} else {
				ret = registerResult.getError();
			}
		} catch (Exception ex) {
			Log.i(TAG, "注册 exception:" + ex.toString());
		}

		// The callback receives the raw `RegisterModel`, which is null when `init` or `register`
		// threw.
		GrRequestSend.doGrRequestFinished(requestTag, registerResult, callback, getMainLoopHandler());

	}
	
	
	/**
	 * Asks the server for a generated account. The parameters describe the device, using
	 * `PhoneModel` fields and the stored battery level, and a failure passes a null model to the
	 * callback.
	 */
	public void getRandomAccount(Context context,String requestTag, GrRequestCallback callback){
		FastRegResult model = null;
		try {
			init(context);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("server_id", "1");
			params.put("appid", GrBaseInfo.gAppId);
			params.put("agent_id",CommonFunctionUtils.getAgentId(context));
			params.put("placeid", CommonFunctionUtils.getSiteId(context));
			params.put("placeid", CommonFunctionUtils.getSiteId(context));
			params.put("network", NetUtils.getNetworkStateName(context));
			params.put("screen_resolution", PhoneModel.screen_resolution);
			params.put("system", PhoneModel.system);
			params.put("processor_model", PhoneModel.processor_model);
			params.put("battery", ImageUtils.getIntKeyForValue(context, "solsavio_phone_battery")
					+ "");
			params.put("channel_id", GrBaseInfo.gChannelId+ "");
			
			model = systemService.getRandomAccount(params);
		} catch (Exception ex){
			ex.printStackTrace();
		}
		
		GrRequestSend.doGrRequestFinished(requestTag, model, callback, getMainLoopHandler());
	}
	
	public void uploadInfo(final Context context) {
		
		// Runs on the shared thread pool because it gathers hardware details and performs a
		// network upload.
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			
			@Override
			public void run() {
				String imei = PhoneBaseInfoHelper.getIMEI(context);
				String networkType = PhoneBaseInfoHelper.getNetWorkType(context);
				String cpuHz = PhoneBaseInfoHelper.getMaxCpuFreq();
				String cpuCores = PhoneBaseInfoHelper.getNumCores() + "";
				String totalMemory = PhoneBaseInfoHelper.getTotalMemory(context);
				
				// The IP address is sent as the decimal string of its int form from `ip2int`, not
				// in dotted notation.
				String ipAddress = String.valueOf(CommonFunctionUtils.ip2int(CommonFunctionUtils.getStringIPAdress(context)));
				String androidVersion = PhoneBaseInfoHelper.getSysVersion(context)[1];
				String agentId=CommonFunctionUtils.getAgentId(context);
				
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("imei",imei);
				params.put("networkType", networkType);
				params.put("cpuHz", cpuHz);
				params.put("cpuCores", cpuCores);
				params.put("totalMemory", totalMemory);
				params.put("ipAdress", ipAddress);
				params.put("androidVersion",androidVersion);
				params.put("agent_id", agentId);
				int ret = 0;
				
				try {
					init(context);
					ret = systemService.uploadBaseInfo(params, GrBaseInfo.gSessionObj.getSessionid(), GrBaseInfo.gChannelId);
				} catch (Exception e) {
					Log.d(TAG, "uploadInfo exception:" + e.toString());
				}
				
				Log.d(TAG, "uploadStatus: " + ret);
				
				// After an upload result of 1, `solsavio_is_upload` is set to false. Any other
				// result sets it to true, including an exception, which leaves `ret` at 0.
				if(ret == 1){
					ImageUtils.setSharePreferences(context,"solsavio_is_upload", false);
				}else{
					ImageUtils.setSharePreferences(context,"solsavio_is_upload", true);
				}
			}
		});

	}
	
	private void init(Context context) throws Exception{
		
		//before sending the login request to the server ,you must get the key and the UDID
		if(ApplicationContext.shareContext().UDID == null || ApplicationContext.shareContext().privateKey == null){
			
			TelephonyManager telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String privateKey = systemService.getPrivateKey(GrBaseInfo.gAppId,GrBaseInfo.gChannelId);
			// The key must be built before the UDID is assigned. If `getPrivateKey` throws,
			// neither is stored and the next call retries.
			ApplicationContext.shareContext().constructPrivateKey(privateKey);
			ApplicationContext.shareContext().UDID = Util.getDeviceParams(context);
		}
	}
	
	 /**
	  * Dismisses and forgets the stored login dialog, so the next `createLoginDialog` starts from
	  * a null reference. Returns the singleton for chaining.
	  */
	 public static GrLoginControl clearAllDialog() {
			if (loginDialog != null) {
				loginDialog.dismiss();
				loginDialog=null;
			}
		 return getInstance();
		}
	 
	 /**
	  * Looks up a forum URL of the given type on the caller's thread. A failure passes a null
	  * `BBSUrl` to the callback.
	  */
	 public void getBBSAdress(String type,String requestTag, GrRequestCallback callback){
		 BBSUrl url = null;
		 try {
			url = systemService.getBBSUrl(type, GrBaseInfo.gChannelId);
		} catch (Exception e) {
			e.printStackTrace();
            Log.d(TAG, "getBBSAdress exception:" + e.toString());
		}
		 
		GrRequestSend.doGrRequestFinished(requestTag, url, callback, getMainLoopHandler());
		
		
	 }
	 
}
