/*
 * Wraps one private SharedPreferences file with typed getters and setters, and adds a few UI
 * helpers. Getters fall back to "", false or 0, and setters do nothing, when the Context is null.
 * downLoadAndSetBitmap saves a remote image to external storage on a pool thread, decodes it there
 * and posts it to the main thread. It uses the view's tag to drop results meant for a row the view
 * no longer shows. setBackGroundAlpha dims the window and restores it when the popup is dismissed.
 */
package com.solsavio.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.solsavio.sdk.net.model.CoinInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The SDK's SharedPreferences ("solsavio") and image helpers. A null Context reads defaults and
 * stores nothing.
 */
public class ImageUtils {

    private static final String PREFS = "solsavio";

    /**
     * Every accessor goes through this one MODE_PRIVATE file, so a key written by any setter is
     * seen by every getter in the app.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getStringKeyForValue(Context context, String key) {
        // A missing key and a null Context give the same default, so callers cannot tell them
        // apart.
        return context == null ? "" : prefs(context).getString(key, "");
    }

    public static boolean getStringKeyForBoolValue(Context context, String key) {
        return context != null && prefs(context).getBoolean(key, false);
    }

    public static int getIntKeyForValue(Context context, String key) {
        return context == null ? 0 : prefs(context).getInt(key, 0);
    }

    public static long getLongKeyForValue(Context context, String key) {
        return context == null ? 0 : prefs(context).getLong(key, 0);
    }

    public static void setSharePreferences(Context context, String key, String value) {
        if (context != null) {
            // apply() updates the in-memory copy at once and writes to disk in the background, so
            // a getter called right after already sees the new value.
            prefs(context).edit().putString(key, value).apply();
        }
    }

    public static void setSharePreferences(Context context, String key, boolean value) {
        if (context != null) {
            prefs(context).edit().putBoolean(key, value).apply();
        }
    }

    public static void setSharePreferences(Context context, String key, int value) {
        if (context != null) {
            prefs(context).edit().putInt(key, value).apply();
        }
    }

    public static void setSharePreferences(Context context, String key, long value) {
        if (context != null) {
            prefs(context).edit().putLong(key, value).apply();
        }
    }

    /** Keeps the game coin info (JSON) under "solsavio_coin_info" for the pay dialogs. */
    public static void setCoinInfoToSharePreferences(Context context, CoinInfo coinInfo) {
        // Gson writes the object's fields as JSON; a null coinInfo is stored as the string "null".
        setSharePreferences(context, "solsavio_coin_info", new Gson().toJson(coinInfo));
    }

    public static String getApplicationName(Activity activity) {
        return String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
    }

    /**
     * Downloads the image to &lt;external&gt;/SolsavioDownload/&lt;localName&gt; (unless it is there) and
     * shows it in the ImageView if that still shows row pos of parent.
     */
    public static void downLoadAndSetBitmap(final int pos, final ImageView imageView, final ViewGroup parent,
                                            final String localName, final String url) {
        // The tag records which row this view now shows. A later call for a recycled view
        // overwrites it, so an older download that finishes late is dropped at the check below.
        imageView.setTag(pos);
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(Environment.getExternalStorageDirectory(), "SolsavioDownload");
                    File file = new File(dir, localName);
                    // An existing file is reused as is, so the URL is fetched only on the first
                    // call for a given localName.
                    if (!file.exists()) {
                        dir.mkdirs();
                        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buf = new byte[8192];
                            int n;
                            // read returns -1 at end of stream, which ends the loop.
                            while ((n = in.read(buf)) > 0) {
                                out.write(buf, 0, n);
                            }
                        }
                    }
                    // decodeFile returns null when the file is not a decodable image; the
                    // main-thread step then skips it.
                    final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // Views may only be changed on the main thread, hence the post.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: pos 3 starts loading, then the view is rebound to pos 7
                            // before the file arrives. The tag now holds 7, equals fails, and row
                            // 7 keeps its own image.
                            if (bitmap != null && Integer.valueOf(pos).equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Network, file and decode errors all end here, and the view is left
                    // unchanged.
                    e.printStackTrace();
                }
            }
        });
    }

    /** Dims the activity while the popup is up. */
    public static void setBackGroundAlpha(PopupWindow popupWindow, final Activity activity) {
        setAlpha(activity, 0.5f);
        // This replaces any dismiss listener already set on the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(activity, 1f);
            }
        });
    }

    private static void setAlpha(Activity activity, float alpha) {
        // Changing the attributes object alone has no effect; setAttributes applies it to the
        // window.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
