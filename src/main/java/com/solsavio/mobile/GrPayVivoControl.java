/*
 * Builds and sizes the payment dialog for the SDK and keeps the last one built, so that
 * `clearAllDialog` can dismiss it. The singleton is created lazily without locking, and the two
 * static methods work without it.
 */
package com.solsavio.mobile;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.mobile.dialog.GrPayVivoDialog;

public class GrPayVivoControl {
	private static final String TAG = "GrPayVivoControl"; 
	private static GrPayVivoControl payVivoControl;
	private static GrPayVivoDialog payVivoDialog;
	public static GrPayVivoControl getInstance()
	{	
			if (payVivoControl == null) {
				payVivoControl=new GrPayVivoControl();		
			}
			return payVivoControl;		
	}
	
	
	/**
	 * A new dialog is created on every call and replaces the stored reference.
	 */
	public static GrPayVivoDialog createPayVivoDialog(Activity context,SolsaVioCallBackListener.OnPayProcessListener onPayProcessListener,GRPayParams params, GRUserExtraData data, int ratio,int hideAlipay, int hideWx){
		payVivoDialog = new GrPayVivoDialog(context,onPayProcessListener,params,data,ratio,hideAlipay,hideWx);
		WindowManager wm = context.getWindowManager();
	    Window window = payVivoDialog.getWindow();
	    window.setGravity(Gravity.CENTER);
	    Display display = wm.getDefaultDisplay(); // 为获取屏幕宽、高  
	    Point size=new Point();
	    display.getSize(size);
		int width = size.x;
		int height = size.y;
		// In landscape the width is set to 80% of the screen height. For example, a 1920x1080
		// display gives 1080 * 80 / 100 = 864 pixels. In portrait both dimensions wrap their
		// content.
		if(width>height){
			window.getDecorView().setPadding(10, 0, 10, 0);
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = height * 80 / 100;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}else{
			window.getDecorView().setPadding(10, 0, 10, 0);
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			lp.width =  WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		
		return payVivoDialog;
	}

	/**
	 * clear of dialogs
	 */
	public static void clearAllDialog() {
		// Only the most recently created dialog is dismissed. Setting the field to null makes
		// repeated calls do nothing.
		if (payVivoDialog != null) {
			payVivoDialog.dismiss();
			payVivoDialog=null;
		}
	}
}
