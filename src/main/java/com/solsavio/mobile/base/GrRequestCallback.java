/*
 * Receives a request's result together with the tag it was sent under.
 */
package com.solsavio.mobile.base;

public interface GrRequestCallback {

    void onGrRequestFinished(String tag, Object result);
}
