/*
 * Static slots hold one listener of each kind; assigning a slot replaces the previous listener,
 * and each slot stays null until the UI sets it.
 */
package com.solsavio.mobile;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The callbacks the SDK's own account UI reports to. The login and register listeners are
 * Handlers on the main looper, so worker threads can send them codes.
 */
public class SolsaVioCallBackListener {

    public static OnLoginProcessListener onLoginProcessListener;
    public static OnCallbackListener logoutListener;
    public static OnCallbackListener changePasswordListener;
    public static OnExitPlatformListener exitPlatformListener;
    public static OnRegisterCallbackListener registerListener;

    public interface OnCallbackListener {
        void callback(int code);
    }

    public interface OnPayProcessListener {
        void finishPayProcess(int code);
    }

    public interface OnExitPlatformListener {
    }

    /** Login codes arrive as message.what: 0 ok, -1 cancel, -3/-4/-5/-100 failures, 1 stored login failed. */
    public static abstract class OnLoginProcessListener extends Handler {

        public OnLoginProcessListener() {
            // Binding to the main looper makes handleMessage, and so finishLoginProcess, run on
            // the UI thread whichever thread sent the message.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the message's what code is forwarded; logout results bypass the handler and
            // need a direct finishLogoutProcess call.
            finishLoginProcess(msg.what);
        }

        public abstract void finishLoginProcess(int code);

        public abstract void finishLogoutProcess(int code);
    }

    /** Receives what 0 with a RegInfo when an account was registered. */
    public static abstract class OnRegisterCallbackListener extends Handler {

        public OnRegisterCallbackListener() {
            // Defines no handleMessage, so subclasses must override it to see registration
            // messages.
            super(Looper.getMainLooper());
        }
    }
}
