package com.solsavio.mobile.service;

import android.content.Context;

import java.net.HttpURLConnection;

/** Placeholder: the background download belongs to a later issue. */
public class GrCheckEnvironment {

    private static GrCheckEnvironment instance;

    private GrCheckEnvironment() {
    }

    public static synchronized GrCheckEnvironment getInsatnce() {
        if (instance == null) {
            instance = new GrCheckEnvironment();
        }
        return instance;
    }

    /** Starts downloading url to path; returns the session id. */
    public int startUpdate(String url, String path, boolean resume, Object extra, GrUpdateHandler handler, Context context) {
        return 0;
    }

    public void clearUrlConnection(int sessionId, GrUpdateHandler handler) {
    }

    /** null once the session has ended. */
    public HttpURLConnection getURLConnection(int sessionId) {
        return null;
    }

    public String getFilePath(int sessionId) {
        return null;
    }
}
