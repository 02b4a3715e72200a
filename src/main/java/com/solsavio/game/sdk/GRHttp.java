/*
 * Builder contract in which each setup call returns GRHttp so calls chain, as in
 * get().url(u).timeout(t).request(). The generic request() infers its return type at the call
 * site, so a mismatched target type fails there with ClassCastException.
 */
package com.solsavio.game.sdk;

import com.solsavio.mobile.base.GrRequestCallback;

import java.lang.reflect.Type;

/**
 * HTTP plugin. get()/post() start a fresh request; the other builder methods set it up.
 * request() runs it and returns the body text, or the bean given to discover();
 * request(tag, callback) runs it in the background and answers on the main thread (null on failure).
 */
public interface GRHttp {

    void init();

    boolean isSupportMethod(String methodName);

    GRHttp get();

    GRHttp post();

    GRHttp url(String url);

    GRHttp params(String params);

    GRHttp discover(Type type);

    GRHttp backup(boolean backup);

    GRHttp encode(String charset);

    GRHttp timeout(int timeout);

    GRHttp userAgent(String agent);

    GRHttp request(String tag, GrRequestCallback callback) throws Exception;

    <T> T request() throws Exception;
}
