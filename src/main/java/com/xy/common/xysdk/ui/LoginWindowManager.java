/*
 * Process-wide singleton: init stores the Application, enableAutoShow and disableAutoShow toggle
 * autoShow, and getAutoLoginRecord reads saved logins through AccountStore.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.xy.common.xysdk.AccountRecord;
import com.xy.common.xysdk.widget.AccountStore;

import java.util.List;

/**
 * 登录窗口是否自动弹出：开启时 (设置 autologin 为 "1") 用最近一次登录保存的账号与令牌自动登录，不再弹出登录窗口
 */
public class LoginWindowManager {
    private static final LoginWindowManager instance = new LoginWindowManager();
    public boolean autoShow;
    private Application application;

    public static LoginWindowManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void disableAutoShow() {
        autoShow = false;
    }

    public void enableAutoShow(Activity activity) {
        autoShow = true;
    }

    /**
     * 可自动登录的账号：开启自动登录且最近一次登录留有令牌时返回它，否则 null
     */
    public AccountRecord getAutoLoginRecord() {
        // Returns null before init, since there is then no context to open the store.
        if (!autoShow || application == null) {
            return null;
        }
        List<AccountRecord> records = new AccountStore(application).getAll();
        // Index 0 is taken as the latest login, so this relies on getAll listing the newest first;
        // a record with an empty token cannot log in automatically.
        if (records.isEmpty() || TextUtils.isEmpty(records.get(0).token)) {
            return null;
        }
        return records.get(0);
    }
}
