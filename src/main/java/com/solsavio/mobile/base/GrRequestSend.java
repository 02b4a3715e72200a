/*
 * Delivers a request's result to its callback on the given handler's thread.
 */
package com.solsavio.mobile.base;

public class GrRequestSend {

    /** Hands the result to the callback on the handler's thread. */
    public static void doGrRequestFinished(final String tag, final Object result,
                                           final GrRequestCallback callback, WeakHandler handler) {
        // A null callback means nobody listens, so nothing is posted.
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onGrRequestFinished(tag, result);
            }
        });
    }
}
