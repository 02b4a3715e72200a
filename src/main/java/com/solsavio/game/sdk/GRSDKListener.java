package com.solsavio.game.sdk;

import com.solsavio.game.sdk.verify.GRToken;

/**
 * Implemented by the game. Each registered listener receives every event, and token results arrive
 * only after verification finishes.
 */
public interface GRSDKListener {
	
	/**
	 * 初始化结果回调
	 */
	void onInitResult(GRInitResult result);
	
	/**
	 * 登录结果回调
	 * @param tokenStr getToken 返回的操作结果JSONObject 字符串
	 */
	void onLoginResult(String tokenStr);
	
	/**
	 * 第三方授权结果回调
	 * @param token 对象
	 */
	void onAuthResult(GRToken token);

    /**
     * 绑定后token认证后的回调
     * @param token 对象
     */
    void onBindTokenResult(GRToken token);
	
	/**
	 * 注销回调
	 */
	void onLogout();

	/**
	 * 支付回调
	 * @param result 支付结果
	 */
	void onPayResult(GRPayResult result);
	
	/**
	 * 通用回调
	 * @param code 标志码
	 * @param msg 操作结果JSONObject 字符串
	 */
	void onResult(int code, String msg);
}
