/*
 * Checks that ExampleActivity passes each lifecycle call on to the GRActivityCallback registered
 * with GRSDK. A dynamic Proxy serves as the callback and records every method name it receives, in
 * order. The controller drives the activity through a result, a new intent, a configuration change
 * and teardown. The names must match the expected list exactly, including the second onStart after
 * onRestart.
 */
package com.solsavio.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.solsavio.game.sdk.GRActivityCallback;
import com.solsavio.game.sdk.GRSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 5: the example game forwards its lifecycle; each call reaches the registered GRActivityCallback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class SolsavioLifecycleTest {

    @Test
    public void lifecycleReachesTheActivityCallback() {
        final List<String> calls = new ArrayList<>();
        GRSDK.getInstance().setActivityCallback((GRActivityCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{GRActivityCallback.class}, (p, m, a) -> {
                    calls.add(m.getName());
                    return null;
                }));

        ActivityController<ExampleActivity> c = Robolectric.buildActivity(ExampleActivity.class).setup();
        Intent request = new Intent("pick");
        c.get().startActivityForResult(request, 7);
        // Delivers a result for the request started with code 7, which reaches onActivityResult.
        shadowOf(c.get()).receiveResult(request, Activity.RESULT_OK, new Intent());
        c.newIntent(new Intent("again"));
        Configuration config = new Configuration(c.get().getResources().getConfiguration());
        // Portrait differs from the current landscape-or-default configuration, giving
        // configurationChange an actual change to deliver.
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        c.configurationChange(config);
        c.pause().saveInstanceState(new Bundle()).stop().restart().destroy();

        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onActivityResult", "onNewIntent",
                "onConfigurationChanged", "onPause", "onSaveInstanceState", "onStop", "onRestart", "onStart",
                "onDestroy"), calls);
        // Unregistered so that the recording proxy does not stay on the GRSDK singleton for later
        // tests.
        GRSDK.getInstance().setActivityCallback(null);
    }
}
