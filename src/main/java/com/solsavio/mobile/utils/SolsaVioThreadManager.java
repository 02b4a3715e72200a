/*
 * One shared cached pool that creates threads on demand and reuses idle ones for background work.
 */
package com.solsavio.mobile.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SolsaVioThreadManager {

    public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();
}
