/*
 * Holds the up to four callbacks for one download, which GrCheckEnvironment reads straight from
 * the package-private fields. Each setter overload stores one kind of callback, and any that is
 * left unset is skipped when its stage arrives.
 */
package com.solsavio.mobile.service;

/** The callbacks of one download started by GrCheckEnvironment.startUpdate. */
public class GrUpdateHandler {

    /**
     * Package-private so GrCheckEnvironment can read them directly; they are read on the main
     * thread when each report is delivered.
     */
    SuccesCallback succesCallback;
    HttpCreateConnectionCallback httpCreateConnectionCallback;
    ExceptionCallback exceptionCallback;
    OnlyPercentCallback onlyPercentCallback;

    public GrUpdateHandler() {
    }

    /**
     * The overload is chosen by the callback's type; calling it again replaces the earlier one.
     */
    public void setCallBackListener(SuccesCallback callback) {
        succesCallback = callback;
    }

    public void setCallBackListener(HttpCreateConnectionCallback callback) {
        httpCreateConnectionCallback = callback;
    }

    public void setCallBackListener(ExceptionCallback callback) {
        exceptionCallback = callback;
    }

    public void setCallBackListener(OnlyPercentCallback callback) {
        onlyPercentCallback = callback;
    }

    public interface SuccesCallback {
        /**
         * GrCheckEnvironment always passes 0 as the code here.
         */
        void callback(int sessionId, int code);
    }

    /** code != 0 means the connection failed. */
    public interface HttpCreateConnectionCallback {
        void callback(int sessionId, int code);
    }

    /** type != 0 means the download stops. */
    public interface ExceptionCallback {
        /**
         * GrCheckEnvironment always passes 1, after which no success is reported for that session.
         */
        void callback(int sessionId, int type, Exception e);
    }

    public interface OnlyPercentCallback {
        void callback(int sessionId, int percent);
    }
}
