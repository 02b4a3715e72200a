/*
 * Builds a test screen for the SDK and routes both directions of traffic through it. onCreate
 * builds the label and five buttons first, then registers the callback field with
 * GrConnectSDK.initSDK and forwards onCreate. Buttons send requests and answers come back through
 * the callback, which reports them with show. The buttons can only be clicked after onCreate
 * returns, so initSDK always runs before any request they make. Every other lifecycle, result,
 * intent, configuration and state event is passed on after the super call.
 */
package com.solsavio.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.game.sdk.GrSDKCallBack;
import com.solsavio.game.sdk.connect.GrConnectSDK;
import com.solsavio.game.sdk.verify.GRToken;

/**
 * The example game's one screen: inits the Solsavio SDK, prints each SDK callback, forwards its
 * lifecycle to the SDK and offers login, pay, role data, exit and logout.
 */
public class ExampleActivity extends Activity {

    /**
     * Built in onCreate before initSDK; show appends one line per callback to it.
     */
    private TextView status;

    /**
     * Handed to initSDK. Every callback only reports its arguments through show, except onExit,
     * which also finishes the activity.
     */
    private final GrSDKCallBack callBack = new GrSDKCallBack() {
        @Override
        public void onInitResult(int code) {
            show("onInitResult " + code);
        }

        @Override
        public void onInitUserPluginResult(int code) {
            show("onInitUserPluginResult " + code);
        }

        @Override
        public void onLoginResult(GRToken token) {
            // The token must be non-null, since its getters are called directly.
            show("onLoginResult " + token.getUserID() + " " + token.getUsername());
        }

        @Override
        public void onLoginCancel() {
            show("onLoginCancel");
        }

        @Override
        public void onBindTokenResult(int code) {
            show("onBindTokenResult " + code);
        }

        @Override
        public void onPayResult(int code) {
            show("onPayResult " + code);
        }

        @Override
        public void onLogoutResult(int code) {
            show("onLogoutResult " + code);
        }

        @Override
        public void onExit() {
            show("onExit");
            // The only place this class finishes the activity; onBackPressed relies on this path
            // instead of calling super.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        status.setText("Solsavio 示例游戏");
        root.addView(status);
        addButton(root, "登录", new View.OnClickListener() {
            public void onClick(View v) {
                // ExampleActivity.this is needed because a plain this here would be the anonymous
                // listener.
                GrConnectSDK.getInstance().sdkLogin(ExampleActivity.this);
            }
        });
        addButton(root, "支付", new View.OnClickListener() {
            public void onClick(View v) {
                GrConnectSDK.getInstance().sdkPay(ExampleActivity.this, payParams());
            }
        });
        addButton(root, "角色数据", new View.OnClickListener() {
            public void onClick(View v) {
                // Always reports data type 3 with the fixed role that roleData builds.
                GrConnectSDK.getInstance().submitExtendData(ExampleActivity.this, roleData(3));
            }
        });
        addButton(root, "退出", new View.OnClickListener() {
            public void onClick(View v) {
                GrConnectSDK.getInstance().sdkExit(ExampleActivity.this);
            }
        });
        addButton(root, "注销", new View.OnClickListener() {
            public void onClick(View v) {
                GrConnectSDK.getInstance().sdkLogout(ExampleActivity.this);
            }
        });
        setContentView(root);
        // Placed after status is assigned and the view is set, so a callback arriving during init
        // finds the label ready. The SDK's onCreate then gets the same saved state.
        GrConnectSDK.getInstance().initSDK(this, callBack);
        GrConnectSDK.getInstance().onCreate(savedInstanceState);
    }

    private void addButton(LinearLayout root, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button);
    }

    private void show(final String line) {
        System.out.println("[solsavio example] " + line);
        // show can be called from any thread. The println runs at once on the caller's thread,
        // while the append is queued to the UI thread, so the two outputs may not line up in time.
        runOnUiThread(new Runnable() {
            public void run() {
                status.append("\n" + line);
            }
        });
    }

    /** The role the example plays: data type 1 select server, 2 create role, 3 enter game, 4 level up, 5 exit. */
    static GRUserExtraData roleData(int dataType) {
        // Every field except dataType and the create time is fixed. The server and role values
        // match payParams, so both describe the same role.
        GRUserExtraData data = new GRUserExtraData();
        data.setDataType(dataType);
        data.setServerID("1");
        data.setServerName("一区");
        data.setRoleID("10001");
        data.setRoleName("示例角色");
        data.setRoleLevel("1");
        data.setMoneyNum("0");
        data.setVip("0");
        // Seconds, not milliseconds: for example 12345678 ms becomes 12345 after the integer
        // division.
        data.setRoleCreateTime(System.currentTimeMillis() / 1000);
        data.setPower(100);
        data.setProfession("剑士");
        data.setGender("男");
        return data;
    }

    static GRPayParams payParams() {
        GRPayParams params = new GRPayParams();
        params.setProductId("gold_60");
        params.setProductName("60元宝");
        params.setProductDesc("60元宝");
        // A whole int with no currency or unit attached in this class.
        params.setPrice(6);
        params.setServerId("1");
        params.setServerName("一区");
        params.setRoleId("10001");
        params.setRoleName("示例角色");
        params.setRoleLevel("1");
        params.setVip("0");
        params.setExtension("example");
        return params;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Like every lifecycle override here, this calls super first and then forwards the same
        // event to GrConnectSDK.
        GrConnectSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GrConnectSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GrConnectSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GrConnectSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GrConnectSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GrConnectSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GrConnectSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded unfiltered, so every request code reaches the SDK, not only its
        // own.
        GrConnectSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GrConnectSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super has written into outState, so the SDK receives the same Bundle
        // afterwards.
        GrConnectSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never finishes the activity directly. GRSDK
        // is told first, then an exit is requested, and its onExit callback calls finish.
        GRSDK.getInstance().onBackPressed();
        GrConnectSDK.getInstance().sdkExit(this);
    }
}
