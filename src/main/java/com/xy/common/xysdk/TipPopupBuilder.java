/*
 * Builder for a transient popup. with creates it, setView and setLocation store the content and
 * placement, and show displays it over the activity's decor view and dismisses it two seconds
 * later. The context must be an Activity, because show casts it.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 短暂显示的提示弹窗
 */
public class TipPopupBuilder {
    /**
     * Display time in milliseconds.
     */
    private static final long SHOW_TIME = 2000;
    private final Context context;
    private View view;
    /**
     * Placement not set stays 0, which is Gravity.NO_GRAVITY at offset (0, 0).
     */
    private int gravity;
    private int x;
    private int y;

    private TipPopupBuilder(Context context) {
        this.context = context;
    }

    public static TipPopupBuilder with(Context context) {
        return new TipPopupBuilder(context);
    }

    public TipPopupBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public TipPopupBuilder setLocation(int gravity, int x, int y) {
        this.gravity = gravity;
        this.x = x;
        this.y = y;
        return this;
    }

    public void show() {
        // Wrap-content size, so setView must be called before show.
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View parent = ((Activity) context).getWindow().getDecorView();
        popup.showAtLocation(parent, gravity, x, y);
        // Posts to the main looper, so the dismissal runs on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
            }
        }, SHOW_TIME);
    }
}
