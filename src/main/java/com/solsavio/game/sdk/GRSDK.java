/*
 * Acts as the process-wide hub that a game and the platform plugins share: it loads configuration,
 * routes lifecycle events, and fans results out to registered listeners. When the Application
 * attaches, onAppAttachBaseContext reads the SDK params, the domain table and the metadata through
 * GRPluginFactory. It then builds a list of proxy application listeners from class names and
 * forwards later Application events to that list. Login and bind token strings go to GRVerify on a
 * thread pool. The verify result comes back through onGrRequestFinished, which stores the token
 * and user ID on success and notifies every GRSDKListener. The domain getters choose between
 * primary and backup hosts from a persisted flag that expires after a configurable time.
 */
package com.solsavio.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.solsavio.game.sdk.plugin.SolsavioAddictionCheck;
import com.solsavio.game.sdk.plugin.SolsavioAnalytics;
import com.solsavio.game.sdk.plugin.SolsavioDownload;
import com.solsavio.game.sdk.plugin.SolsavioPay;
import com.solsavio.game.sdk.plugin.SolsavioShare;
import com.solsavio.game.sdk.plugin.SolsavioUser;
import com.solsavio.game.sdk.verify.GRToken;
import com.solsavio.game.sdk.verify.GRVerify;
import com.solsavio.mobile.base.GrRequestCallback;
import com.solsavio.mobile.base.WeakHandler;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.mobile.utils.ImageUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GrRequestCallback so that GRVerify can hand the raw verify response back to this
 * object, tagged with one of the two verify flags.
 */
public class GRSDK implements GrRequestCallback {

	/**
	 * Holds a comma-separated list of proxy application class names; it is read from both
	 * developInfo and metaData.
	 */
	private static final String APP_PROXY_NAME = "SOLSAVIO_APPLICATION_PROXY_NAME";
	private static final String APP_GAME_NAME = "TGRGame_Application";
	/**
	 * Registered before any configured proxy, so it is always first in the proxy list.
	 */
	private static final String HTTP_PROXY_NAME = "com.solsavio.mobile.GrHttpApplication";
	private static final String DEFAULT_PKG_NAME = "com.gr.sdk";

    /**
     * Passed to GRSDKTools.getLogicChannel so it can find the logic channel value.
     */
    private static final String LOGIC_CHANNEL_PREFIX = "grchannel_";
    /**
     * Request tags sent with GRVerify.auth; onGrRequestFinished compares against them to pick the
     * bind or login handler.
     */
    private final String TOKEN_VERIFY_FLAG = "TOKEN_VERIFY_FLAG";
    private final String LOGIN_TOKEN_VERIFY_FLAG = "LOGIN_TOKEN_VERIFY_FLAG";

    /**
     * Keys looked up in domainInfo; each primary key has a matching backup key.
     */
    private static final String DOMAIN = "DOMAIN";
    private static final String DOMAIN_BACKUP = "DOMAIN_BACKUP";
    private static final String DOMAINS = "DOMAINS";
    private static final String DOMAINS_BACKUP = "DOMAINS_BACKUP";
    private static final String DOMAIN_TJ = "DOMAIN_TJ";
    private static final String DOMAIN_TJ_BACKUP = "DOMAIN_TJ_BACKUP";
    private static final String DOMAIN_MSDK = "DOMAIN_MSDK";
    private static final String DOMAIN_MSDK_BACKUP = "DOMAIN_MSDK_BACKUP";
    private static final String DOMAIN_H5 = "DOMAIN_H5";
    private static final String DOMAIN_H5_BACKUP = "DOMAIN_H5_BACKUP";


    private static final String DOMAIN_H5S = "DOMAIN_H5S";
    private static final String DOMAIN_H5S_BACKUP = "DOMAIN_H5S_BACKUP";

    /**
     * The first and third keys are persisted through ImageUtils. The middle one is read from
     * domainInfo as a string of milliseconds.
     */
    private static final String SOLSAVIO_DOMAIN_BACKUP = "SOLSAVIO_DOMAIN_BACKUP";
    private static final String SOLSAVIO_BACKUP_TIME = "SOLSAVIO_BACKUP_TIME";
    private static final String SOLSAVIO_LAST_TIME_BACKUP = "SOLSAVIO_LAST_TIME_BACKUP";



	public GRSDKParams developInfo;
	public GRSDKDomain domainInfo;
    private Bundle metaData;
	public Application application;

	private static GRSDK instance;
	private WeakHandler mainThreadHandler;
	/**
	 * Result listeners; duplicates and null are rejected on add, and every entry gets each
	 * callback in insertion order.
	 */
	private List<GRSDKListener> listeners;
    private List<GRApplicationListener> applicationListeners;
    /**
     * setActivityCallback clears this list before adding, so it holds at most one callback.
     */
    private List<GRActivityCallback> activityCallbacks;

    /**
     * Cached logic channel; it is reused only when positive, so a zero result is looked up again
     * on the next call.
     */
    private int channel;
    /**
     * Package-visible counter; onResult sets it back to zero.
     */
    int cnt;
	private Activity context;
    private GRToken tokenData = null;
    private String sdkUserID = null;
    private GRAddNewCallBack.GetTokenData tokenCallBack;

	/**
	 * Creates the singleton on the first call; every later call returns that same object and its
	 * shared state.
	 */
	public static GRSDK getInstance() {
		if (instance == null) {
			instance = new GRSDK();
		}
		return instance;
	}

	private GRSDK() {
		// Bound to the main looper, so runnables posted through runOnMainThread run on the UI
		// thread whatever thread calls it.
		mainThreadHandler = new WeakHandler(Looper.getMainLooper());
        listeners  = new ArrayList<>();
		activityCallbacks = new ArrayList<>(1);
        applicationListeners = new ArrayList<>(2);
	}
    
    public GRSDKParams getSDKParams () {
        return developInfo;
    }
    
    public GRSDKDomain getSDKDomain(){
		return domainInfo;
	}

    public Bundle getMetaData() {
        return metaData;
    }

    public void setTokenCallBack(GRAddNewCallBack.GetTokenData callBack){
		this.tokenCallBack = callBack;
	}

    /**
     * The channel string must parse as a decimal int, or Integer.valueOf throws. For example, "12"
     * caches 12, and later calls return it without a lookup; an empty result yields 0.
     */
    public int getLogicChannel () {
        if (channel > 0) {
            return channel;
        }
        String logicChannel = GRSDKTools.getLogicChannel(application, LOGIC_CHANNEL_PREFIX);
        if (!TextUtils.isEmpty(logicChannel)) {
            channel = Integer.valueOf(logicChannel);
        } else {
            channel = 0;
        }
        return channel;
    }
    
    /**
     * Returns 0 when the params are not loaded or have no GR_Channel entry; getAppID and getAppKey
     * follow the same pattern with 0 and "".
     */
    public int getCurrChannel () {
    	if (developInfo !=null) {
            if (developInfo.contains("GR_Channel")) {
            	return developInfo.getInt("GR_Channel");
            }
		}
    	return 0;
    }
    
    public int getAppID() {
    	if (developInfo !=null) {
            if (developInfo.contains("GR_APPID")) {
            	return developInfo.getInt("GR_APPID");
            }
		}
    	return 0;
    }
    
    public String getAppKey() {
    	if (developInfo !=null) {
			if (developInfo.contains("GR_APPKEY")) {
            	return developInfo.getString("GR_APPKEY");
            }
		}
    	return "";
    }
    
    /**
     * Presence is tested on the primary key only. If DOMAIN exists and the backup flag is on, the
     * backup value is returned, which is "" when DOMAIN_BACKUP is absent. If DOMAIN is absent, the
     * result is "" regardless of the flag. The other domain getters below follow the same rule.
     */
    public String getDomain() {
        if (domainInfo !=null) {
            if (domainInfo.contains("DOMAIN")) {
                return getBackup() ? getDomainBackup() : domainInfo.getString(DOMAIN);
            }
        }
        return "";
    }
    
    public String getDomainBackup() {
        if (domainInfo !=null) {
            if (domainInfo.contains("DOMAIN_BACKUP")) {
                Log.i("solsavio", "getDomainBackup");
                return domainInfo.getString(DOMAIN_BACKUP);
            }
        }
        return "";
    }
    
    public String getDomainH5() {
        if (domainInfo !=null) {
            if (domainInfo.contains("DOMAIN_H5")) {
                return getBackup() ? getDomainH5Backup() : domainInfo.getString(DOMAIN_H5);
            }
        }
        return "";
    }
    
    public String getDomainH5Backup() {
        if (domainInfo !=null) {
            if (domainInfo.contains("DOMAIN_H5_BACKUP")) {
                Log.i("solsavio", "getDomainH5Backup");
                return domainInfo.getString(DOMAIN_H5_BACKUP);
            }
        }
        return "";
    }

    public String getDomainH5s() {
        if (domainInfo !=null) {
            if (domainInfo.contains("DOMAIN_H5S")) {
                return getBackup() ? getDomainH5sBackup() : domainInfo.getString(DOMAIN_H5S);
            }
        }
        return "";
    }

    public String getDomainH5sBackup() {
        if (domainInfo !=null) {
            if (domainInfo.contains("DOMAIN_H5S_BACKUP")) {
                Log.i("solsavio", "getDomainH5sBackup");
                return domainInfo.getString(DOMAIN_H5S_BACKUP);
            }
        }
        return "";
    }
    
    public String getDomains() {
        if (domainInfo !=null) {
            if (domainInfo.contains("DOMAINS")) {
                return getBackup() ? getDomainsBackup() : domainInfo.getString(DOMAINS);
            }
        }
        return "";
    }
    
    public String getDomainsBackup() {
        if (domainInfo !=null) {
            if (domainInfo.contains("DOMAINS_BACKUP")) {
                Log.i("solsavio", "getDomainsBackup");
                return domainInfo.getString(DOMAINS_BACKUP);
            }
        }
        return "";
    }

    public String getDomainMsdk() {
        if (domainInfo !=null) {
            if (domainInfo.contains("DOMAIN_MSDK")) {
                return getBackup() ? getDomainMsdkBackup() : domainInfo.getString(DOMAIN_MSDK);
            }
        }
        return "";
    }

    public String getDomainMsdkBackup() {
        if (domainInfo !=null) {
            if (domainInfo.contains("DOMAIN_MSDK_BACKUP")) {
                Log.i("solsavio", "getDomainMsdkBackup");
                return domainInfo.getString(DOMAIN_MSDK_BACKUP);
            }
        }
        return "";
    }

    public String getDomainTj() {
        if (domainInfo !=null) {
            if (domainInfo.contains("DOMAIN_TJ")) {
                return getBackup() ? getDomainTjBackup() : domainInfo.getString(DOMAIN_TJ);
            }
        }
        return "";
    }

    public String getDomainTjBackup() {
        if (domainInfo !=null) {
            if (domainInfo.contains("DOMAIN_TJ_BACKUP")) {
                Log.i("solsavio", "getDomainTjBackup");
                return domainInfo.getString(DOMAIN_TJ_BACKUP);
            }
        }
        return "";
    }

    /**
     * The configured value must be a numeric string of milliseconds. The default is
     * 3*24*60*60*1000 = 259,200,000 ms (three days), which fits in an int before it widens to
     * long.
     */
    public long getSolsavioBackupTime() {
        if (domainInfo !=null) {
            if (domainInfo.contains("SOLSAVIO_BACKUP_TIME")) {
                return Long.parseLong(domainInfo.getString(SOLSAVIO_BACKUP_TIME));
            }
        }
        return 3 * 24 * 60 * 60 * 1000;
    }

    /**
     * 读取切备用时记录的时间戳
     */
    public long getSolsavioBackupLastTime() {
        return ImageUtils.getLongKeyForValue(application, SOLSAVIO_LAST_TIME_BACKUP);
    }

    /**
     * 切备用用
     * 存储切备用时的时间戳
     */
    public void setSolsavioBackupLastTime(long time) {
        ImageUtils.setSharePreferences(application, SOLSAVIO_LAST_TIME_BACKUP, time);
    }

    /**
     * 返回是否需要切备用服
     */
    public boolean getBackup() {
        return ImageUtils.getStringKeyForBoolValue(application, SOLSAVIO_DOMAIN_BACKUP);
    }

    /**
     * 切备用
     */
    public void setBackup(boolean backup) {
        // Only switching on records a timestamp; switching off leaves the previous timestamp
        // stored.
        ImageUtils.setSharePreferences(application, SOLSAVIO_DOMAIN_BACKUP, backup);
        if (backup) {
            //记录当前时间戳
            setSolsavioBackupLastTime(System.currentTimeMillis());
        }
    }

    /**
     * Returns true when the token JSON has platflag "1". Otherwise, including when the JSON fails
     * to parse, it returns true only if GR_AUTH_URL is configured.
     */
    public boolean isAuth(String tokenStr) {
		try {
			JSONObject jsonObject = new JSONObject(tokenStr);
			String tokenResult = jsonObject.optString("platflag");
			if (tokenResult.equals("1")) {
				com.solsavio.mobile.log.Log.i("solsavio", "gettoken platflag : " + tokenResult);
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = getAuthURL();
		if(url == null){
			return false;
		}
		return true;
	}

	public String getAuthURL() {
		if (developInfo != null) {
			if (developInfo.contains("GR_AUTH_URL")) {
				return developInfo.getString("GR_AUTH_URL");
			}
		}
		return null;
	}

	public String getSDKVersionCode() {
		if (developInfo !=null) {
			if (developInfo.contains("GR_SDK_VERSION_CODE")) {
				return developInfo.getString("GR_SDK_VERSION_CODE");
			}
		}
		return "";
	}

	public void setSDKListener(GRSDKListener listener) {
		// A listener that is already registered is ignored, so registering it twice does not make
		// it receive each result twice.
		if(!listeners.contains(listener) && listener != null){
            listeners.add(listener);
		}
	}

    public void clearSDKListener(){
        listeners.clear();;
    }

	public void setActivityCallback(GRActivityCallback callback) {
		// Replaces any earlier callback; passing null simply leaves no callback registered.
		activityCallbacks.clear();
		if(!activityCallbacks.contains(callback) && callback != null){
			activityCallbacks.add(callback);
		}
	}

    public Application getApplication() {
        return application;
    }

	public String getSDKUserID(){
		return sdkUserID;
	}

	public GRToken getUToken(){

		return tokenData;
		
	}

	/**
	 * Must follow onAppAttachBaseContext, because that method builds the proxy list this loop
	 * walks.
	 */
	public void onAppCreate(Application app) {
        Log.i("solsavio", "onAppCreate : ");
        for (GRApplicationListener listener : applicationListeners) {
            listener.onProxyCreate();
        }
    }

    /**
     * The steps run in order: load config, expire the backup flag, build the proxy list, then
     * dispatch attach to each proxy.
     */
    public void onAppAttachBaseContext(Application app, Context base) {
        Log.i("solsavio", "onAppAttachBaseContext : ");
        // Set first, because getBackup and setBackup below read preferences through this
        // application.
        application = app;
        // Clearing lets a repeated attach rebuild the list instead of appending duplicate proxies.
        applicationListeners.clear();

        // A missing plugin config file is only logged; the params, domain and metadata are still
        // fetched afterwards.
        try {
            GRPluginFactory.getInstance().loadPluginInfo(base);
        } catch (FileNotFoundException e) {
            Log.i("solsavio", "fail to load solsavio_plugin_config.xml");
        }
        developInfo = GRPluginFactory.getInstance().getSDKParams(base);
        domainInfo = GRPluginFactory.getInstance().getSDKDomain(base);
        metaData = GRPluginFactory.getInstance().getMetaData(base);

		// 备用服超时后切回主服
        if (getBackup()) {
            // Example: backup switched on at time T with the default 259,200,000 ms limit. At
            // T+260,000,000 the difference exceeds the limit, so the flag is cleared and the
            // primary domains return.
            if (System.currentTimeMillis() - getSolsavioBackupLastTime() > getSolsavioBackupTime()) {
                setBackup(false);
            }
        }
        proxyApplication(app, HTTP_PROXY_NAME);

        // from solsavio_plugin_config.xml
        if (developInfo.getString(APP_PROXY_NAME) != null
                && !developInfo.getString(APP_PROXY_NAME).equals("")) {

            // Empty segments, as in "a,,b" or a trailing comma, are skipped by the isEmpty check.
            String[] proxies = developInfo.getString(APP_PROXY_NAME).split(",");

            for (String applicationName : proxies) {
                if (!TextUtils.isEmpty(applicationName)) {
                    GRApplicationListener proxy = newApplicationInstance(app, applicationName);
                    if (null != proxy) {
                        applicationListeners.add(proxy);
                    }
                }
            }
        }

        // depend on   "SOLSAVIO_APPLICATION_PROXY_NAME"
        if (metaData.containsKey(APP_PROXY_NAME)) {
            String val = metaData.getString(APP_PROXY_NAME);
            String[] proxies = val.split(",");
			for (String proxyName : proxies) {
				if(!TextUtils.isEmpty(proxyName)){
                    proxyApplication(app, proxyName);
				}
			}
        }

        // depend on   "TGRGame_Application"
        if (metaData.containsKey(APP_GAME_NAME)) {
            String val = metaData.getString(APP_GAME_NAME);
            proxyApplication(app, val);
        }

        // Attach is dispatched in list order: the HTTP proxy, then config proxies, then metadata
        // proxies, then the game class.
        for (GRApplicationListener listener : applicationListeners) {
            listener.onProxyAttachBaseContext(base);
        }

    }

    private void proxyApplication(Application base, String applicationName) {
        GRApplicationListener listener = newApplicationInstance(base, applicationName);
        if (null != listener) {
            applicationListeners.add(listener);
        }
    }

    public void onAppConfigurationChanged(Application app, Configuration config) {
        com.solsavio.mobile.log.Log.i("solsavio", "onAppConfigurationChanged :");
        for (GRApplicationListener listener : applicationListeners) {
            listener.onProxyConfigurationChanged(config);
        }
    }

    /**
     * Returns null for an empty name or a class that cannot be found or instantiated; callers then
     * skip it.
     */
    private GRApplicationListener newApplicationInstance(Application base, String appName) {
	    if (null == appName || GRSDKTools.isNullOrEmpty(appName)) {
	        return null;
        }

        // A relative name gets the default package: ".MyApp" becomes "com.gr.sdk.MyApp".
        if (appName.startsWith(".")) {
            appName = DEFAULT_PKG_NAME + appName;
        }

        try {
            Class appClass = Class.forName(appName);

            // Needs an accessible no-argument constructor, and the class must implement
            // GRApplicationListener for the cast to succeed.
            return (GRApplicationListener) appClass.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

	/*
	 * 初始化sdk
	 */
	public void init(Activity activity) {
		// Stored first, so runOnMainThread and the addiction dialog in onAuthResult have an
		// activity even if a plugin init fails.
		context = activity;
		// Plugins initialise in this order inside one try, so an exception in one skips every
		// plugin after it; the exception is only printed.
		try {

			SolsavioUser.getInstance().init();
			SolsavioPay.getInstance().init();
			SolsavioShare.getInstance().init();
			SolsavioAnalytics.getInstance().init();
			SolsavioDownload.getInstance().init();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the main-looper handler when present and otherwise falls back to the stored activity;
	 * if neither exists, the runnable is dropped.
	 */
	public void runOnMainThread(Runnable runnable) {
		if (mainThreadHandler != null) {
			mainThreadHandler.post(runnable);
		} else if (context != null){
            context.runOnUiThread(runnable);
		}
	}

    public Activity getContext() {
        return context;
    }

    public void setMainContext(Activity activity) {
		context = activity;
	}

	public void onResult(int code, String msg) {

		for (GRSDKListener listener : listeners) {
			listener.onResult(code, msg);
		}
        cnt = 0;

	}

	public void onInitResult(GRInitResult result) {
		for (GRSDKListener listener : listeners) {
			listener.onInitResult(result);
		}
	}

	/**
	 * Listeners first get the raw token string. Verification then runs off the calling thread and
	 * returns through onGrRequestFinished with the login tag, which leads to onAuthResult.
	 */
	public void onLoginResult(final String data, final Activity activity) {
		for (GRSDKListener listener : listeners) {
			listener.onLoginResult(data);
		}
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				GRVerify.getInstance().auth(activity, data, LOGIN_TOKEN_VERIFY_FLAG,
						GRSDK.this);
			}
		});
		
	}


	/**
	 * 绑定后重新校验token
     */
	public void onBindTokenResult(final String data, final Activity activity) {
		// Runs only the verify step, with the bind tag, so the result reaches the private
		// onBindTokenResult rather than onAuthResult.
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				GRVerify.getInstance().auth(activity, data, TOKEN_VERIFY_FLAG, GRSDK.this);
			}
		});
	}

	public void onLogout() {
		for (GRSDKListener listener : listeners) {
			listener.onLogout();
		}
	}

	/**
	 * The addiction dialog is checked before success, so it can show even for a failed verify. A
	 * failure keeps any earlier token and user ID, and listeners are notified either way.
	 */
	private void onAuthResult(GRToken result) {

		if(result.getVerified_pop() == 1) {
			SolsavioAddictionCheck.getInstance().addictionShow(context, 0);
		}

		if (result.isSuc()) {
			sdkUserID = result.getSdkUserID();
			tokenData = result;
			// 登陆成功回调
			if(null != tokenCallBack){
				// Fires only on success, after tokenData and sdkUserID are set, so the callback
				// can read them through getUToken and getSDKUserID.
				tokenCallBack.onGetTokenData();
			}
		}
		for (GRSDKListener listener : listeners) {
			listener.onAuthResult(result);
		}
	}

	/**
	 * Same storage and token callback as onAuthResult, without the addiction check, and it reports
	 * to onBindTokenResult on the listeners.
	 */
	private void onBindTokenResult(GRToken result) {
		if (result.isSuc()) {
			sdkUserID = result.getSdkUserID();
			tokenData = result;
			// 登陆成功回调
			if(null != tokenCallBack){
				tokenCallBack.onGetTokenData();
			}
		}
		for (GRSDKListener listener : listeners) {
			listener.onBindTokenResult(result);
		}
	}

	public void onPayResult(GRPayResult result) {
		for (GRSDKListener listener : listeners) {
			listener.onPayResult(result);
		}
	}

	/**
	 * Like each forwarder below, it relays to the callback registered through setActivityCallback;
	 * with none registered, nothing happens.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityCallbacks != null) {
			for (GRActivityCallback listener : activityCallbacks) {
				listener.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void onBackPressed() {
		if (activityCallbacks != null) {
			for (GRActivityCallback listener : activityCallbacks) {
				listener.onBackPressed();
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		if (activityCallbacks != null) {
			for (GRActivityCallback listener : activityCallbacks) {
				listener.onCreate(savedInstanceState);
			}
		}
	}

	public void onStart() {
		if (activityCallbacks != null) {
			for (GRActivityCallback listener : activityCallbacks) {
				listener.onStart();
			}
		}
	}

	public void onPause() {
		if (activityCallbacks != null) {
			for (GRActivityCallback listener : activityCallbacks) {
				listener.onPause();
			}
		}
	}

	public void onResume() {
		if (activityCallbacks != null) {
			for (GRActivityCallback listener : activityCallbacks) {
				listener.onResume();
			}
		}
	}
	
	public void onNewIntent(Intent intent) {
		if (activityCallbacks != null) {
			for (GRActivityCallback listener : activityCallbacks) {
				listener.onNewIntent(intent);
			}
		}
	}

	public void onStop() {
		if (activityCallbacks != null) {
			for (GRActivityCallback listener : activityCallbacks) {
				listener.onStop();
			}
		}
	}

	public void onDestroy() {
		if (activityCallbacks != null) {
			for (GRActivityCallback listener : activityCallbacks) {
				listener.onDestroy();
			}
		}
	}

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallbacks != null) {
            for (GRActivityCallback listener : activityCallbacks) {
                listener.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (activityCallbacks != null) {
            for (GRActivityCallback listener : activityCallbacks) {
                listener.onSaveInstanceState(outState);
            }
        }
    }

    public void onRestart() {
        if (activityCallbacks != null) {
            for (GRActivityCallback listener : activityCallbacks) {
                listener.onRestart();
            }
        }
    }

    /**
     * Both tags are tested independently. The payload must be the response String, and any other
     * tag is ignored.
     */
    @Override
    public void onGrRequestFinished(String tag, Object data) {
       if(tag.equals(LOGIN_TOKEN_VERIFY_FLAG)){
           GRToken info = GRVerify.parseAuthResult((String)data);
           onAuthResult(info);
       }

       if(tag.equals(TOKEN_VERIFY_FLAG)){
           GRToken info = GRVerify.parseAuthResult((String)data);
           onBindTokenResult(info);
       }
    }
}
