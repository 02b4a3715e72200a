/*
 * Stores every setting as a string in two maps: one for the packaged values and one for the
 * effective values that reload rebuilds. init must run first. It stores the context, sets gameDir
 * and preloadPath under the app's files dir, creates both directories and calls reload. Readers
 * use getString and getInt, and getIsNeedLoadNewAPP compares one key across the two maps.
 */
package com.sh.data;

import android.app.Activity;
import android.content.Context;

import com.sh.utils.FileTool;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 全局配置: assets/config.json（APPDefine 的键）为包内配置，<gameDir>/config.json 存在时为当前配置
 */
public class APPConfig {

    public static APPConfig ins = new APPConfig();
    /**
     * Static and shared; set by init to the files dir path and null until then.
     */
    public static String internalStorage;

    public static final String CONFIG_FILE = "config.json";

    private Context context;
    private final Map<String, String> baseValues = new HashMap<>();
    private final Map<String, String> values = new HashMap<>();
    private String gameDir;
    private String preloadPath;

    public void init(Activity activity) {
        context = activity.getApplicationContext();
        internalStorage = context.getFilesDir().getAbsolutePath();
        gameDir = internalStorage + "/game";
        preloadPath = internalStorage + "/preload/";
        new java.io.File(gameDir).mkdirs();
        new java.io.File(preloadPath).mkdirs();
        reload();
    }

    public void reload() {
        baseValues.clear();
        values.clear();
        // A key in the game-dir file overrides the packaged value. For example, packaged
        // baseVersion 3 and game-dir 4 leave values at 4 and baseValues at 3.
        parse(readAsset(CONFIG_FILE), baseValues);
        values.putAll(baseValues);
        // readFile returns null when the file is absent, and parse then leaves values equal to the
        // packaged set.
        parse(FileTool.readFile(gameDir + "/" + CONFIG_FILE), values);
    }

    private void parse(String json, Map<String, String> into) {
        if (json == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every JSON value is stored via toString, so 3 becomes "3" and a nested object
                // becomes its JSON text. Malformed JSON fails in the constructor and leaves the
                // map untouched.
                into.put(key, obj.get(key).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String readAsset(String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAPP_gameDir() {
        return gameDir;
    }

    public String getAPP_preloadPath() {
        return preloadPath;
    }

    public String getAPP_gameUrl() {
        return getString(APPDefine.APP_gameUrl);
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public void setString(String key, String value) {
        // Changes only values, and the next reload discards the change.
        values.put(key, value);
    }

    public int getInt(String key) {
        return toInt(values.get(key));
    }

    public int getIntByBase(String key) {
        return toInt(baseValues.get(key));
    }

    private int toInt(String value) {
        try {
            // A missing key gives null, whose trim throws; that case and any non-number both map
            // to 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 当前配置的 baseVersion 比包内的新时，需要下载新的客户端
     */
    public boolean getIsNeedLoadNewAPP() {
        // A missing or non-numeric baseVersion on either side counts as 0. Without a game-dir
        // override the two sides are equal and the result is false.
        return getInt(APPDefine.APP_baseVersion) > getIntByBase(APPDefine.APP_baseVersion);
    }
}
