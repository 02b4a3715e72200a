package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.Application;

/**
 * 登录窗口是否自动弹出 (完成于后续任务)
 */
public class LoginWindowManager {
    private static final LoginWindowManager instance = new LoginWindowManager();
    public boolean autoShow;

    public static LoginWindowManager getInstance() {
        return instance;
    }

    public void init(Application application) {
    }

    public void disableAutoShow() {
        autoShow = false;
    }

    public void enableAutoShow(Activity activity) {
        autoShow = true;
    }
}
