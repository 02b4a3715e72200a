/*
 * Starts the app-wide SDKs and crash reporting once per process. The Application instance is kept
 * in a static field so other code can reach it through getApplication. A crash callback is set up
 * before Bugly is initialised so that it can attach extra text to every crash report.
 */
package com.xy.mobile.sqhj1;

import android.app.Application;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.xy.common.xysdk.XYSdk;
import com.ys.soul.Soul;

import java.util.LinkedHashMap;
import java.util.Map;

public class App extends Application {
    /**
     * Set only in onCreate, after both SDK init calls, so getApplication returns null while those
     * calls run.
     */
    private static Application instance;

    public static Application getApplication() {
        return instance;
    }
         @Override
        public void onCreate() {
            super.onCreate();
            Soul.litBonfire(this,false);       //集成第三方sdk
            XYSdk.init(this,"YOUR_XY_APP_ID",false );  //集成XY sdk

            instance = this;
            // The strategy carries the crash callback and is passed to initCrashReport at the end
            // of onCreate, so it has to be fully set up before that call.
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this); // 可以在创建Bugly策略对象时设置CrashHandleCallback属性。
            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                @Override
                public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
  LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
  // Native stacks come as one line with frames marked by "#", so each marker gets a line break in
  // front of it; for example "#00 pc 1 #01 pc 2" becomes two frame lines.
  String stack = errorStack.replaceAll("#","\n#");
  String errMsg = "\ncrashType:" + crashType + ",\n" + "errorType:" + errorType + ",\n" + "errorMessage:" + errorMessage + ",\n"
                          + "errorStack: \n" + "native:\n" + stack;
  // The returned map is attached to the crash report as a key/value pair, with the formatted crash
  // details as the value.
  map.put("fuck!!!", "LeiJun: R U OK: " + errMsg);
  Log.d("fuck!!!", "onCrashHandleStart come in:" + errMsg.length() + "," + errMsg);
  return map;
                
                }
       
                @Override
                public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
  Log.d("fuck!!!", "onCrashHandleStart2GetExtraDatas come in");
  try {
      // "UTF-8" is always supported, so the catch branch that returns null is not expected to run.
      return "Extra data.".getBytes("UTF-8");
  } catch (Exception e) {
      return null;
  }
                
                }
            });

            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);

    }

}
