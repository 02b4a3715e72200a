/*
 * Caches GRSDK's Application on first use; synchronized so concurrent callers see one value, and a
 * null result is fetched again on the next call.
 */
package com.solsavio.mobile;

import android.app.Application;

import com.solsavio.game.sdk.GRSDK;

/** The game's Application as the SDK's UI sees it. */
public class GrPlatformApplication {

    private static Application app;

    public static synchronized Application getApp() {
        if (app == null) {
            app = GRSDK.getInstance().getApplication();
        }
        return app;
    }
}
