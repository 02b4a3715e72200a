/*
 * Holder for two one-method callbacks: login-send and download-confirm notifications.
 */
package com.solsavio.mobile;

public class GrListeners {

    public interface OnLoginSendListener {
        void onLoginSendListenr();
    }

    public interface OnSureDownLoadListener {
        void onSureDownLoadListener();
    }
}
