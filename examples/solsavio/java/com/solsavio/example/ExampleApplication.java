/*
 * Forwards the Application's attach, create and configuration-change hooks to the GRSDK singleton,
 * each right after the super call, in the order the platform delivers them.
 */
package com.solsavio.example;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.solsavio.game.sdk.GRSDK;

/** The example game's Application: hands its three hooks to the Solsavio SDK. */
public class ExampleApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Passes both the Application and the base context that super has just attached.
        GRSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GRSDK.getInstance().onAppCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GRSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }
}
