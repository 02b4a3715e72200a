/*
 * Wraps one android.os.Handler and forwards posting and message sending to it. The constructors
 * choose the looper: the given one, or else the calling thread's looper, or the main looper when
 * that thread has none.
 */
package com.solsavio.mobile.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A wrapper over android.os.Handler that the holder keeps instead of an (inner-class) Handler
 * subclass. Without a Looper it binds to the current thread's looper, or the main looper.
 */
public class WeakHandler {

    private final Handler handler;

    public WeakHandler() {
        this((Handler.Callback) null);
    }

    public WeakHandler(Handler.Callback callback) {
        // Falls back to the main looper, so building this on a thread without a looper does not
        // throw.
        this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(), callback);
    }

    public WeakHandler(Looper looper) {
        this(looper, null);
    }

    public WeakHandler(Looper looper, Handler.Callback callback) {
        handler = new Handler(looper, callback);
    }

    public final boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }
}
