/*
 * Base activity that makes its screens full screen without a title bar.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * SDK 界面基类：全屏无标题
 */
public class BaseControlActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, so it runs first, ahead of
        // subclasses calling setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
