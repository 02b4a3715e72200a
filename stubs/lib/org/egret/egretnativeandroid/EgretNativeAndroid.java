// Stand-in for the Egret Native runtime (org.egret.egretnativeandroid.EgretNativeAndroid), an engine:
// it keeps the config, records the game URL and shows it in a plain view, keeps the interfaces the app
// registers (the game side calls them through callFromGame) and records what the app sends to the game.
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public final Config config = new Config();
    /** URL of the running game, set by initialize. */
    public String gameUrl;
    /** Messages the app sent to the game, as {name, message}. */
    public final List<String[]> sent = new ArrayList<>();
    public boolean paused;
    public boolean exited;
    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout root;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always true here, unlike Egret Native, which returns false on a device without OpenGL ES
     * 2.0.
     */
    public boolean checkGlEsVersion() {
        return true;
    }

    /**
     * Never fails and loads nothing here; Egret Native starts the game from this URL and can
     * return false.
     */
    public boolean initialize(String url) {
        gameUrl = url;
        root = null;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        if (root == null) {
            root = new FrameLayout(activity);
            root.setBackgroundColor(Color.BLACK);
            TextView tv = new TextView(activity);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            tv.setText(gameUrl);
            root.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return root;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /** The game side calls an interface the app registered; false when none has that name. */
    public boolean callFromGame(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            return false;
        }
        callback.callback(message);
        return true;
    }

    public void callExternalInterface(String name, String message) {
        sent.add(new String[]{name, message});
    }

    /**
     * Only sets a flag; Egret Native pauses the running game.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void exitGame() {
        exited = true;
    }
}
