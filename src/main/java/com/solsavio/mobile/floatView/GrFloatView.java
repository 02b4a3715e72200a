/*
 * Keeps at most one float button across the process. startFloatView removes any earlier button and
 * open person centre, then adds a new button to the Activity's decor view, vertically centred on
 * the left edge. Each tap builds a new GrPersonCenterDialog and keeps it, so onDestroyFloatView
 * can close it.
 */
package com.solsavio.mobile.floatView;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.personcenter.GrPersonCenterDialog;

/**
 * The float button shown over the game after login (on the left edge of the Activity's content);
 * tapping it opens the person centre. Started after each login success, destroyed at login start,
 * logout and exit.
 */
public class GrFloatView {

    private static GrFloatView instance;

    private View floatButton;
    private GrPersonCenterDialog personCenter;

    private GrFloatView() {
    }

    public static GrFloatView getInstance() {
        if (instance == null) {
            instance = new GrFloatView();
        }
        return instance;
    }

    public void startFloatView(final Activity activity) {
        // Clearing first means repeated starts never stack buttons or leave an old person centre
        // open.
        onDestroyFloatView();
        GrR.init(activity);
        floatButton = activity.getLayoutInflater().inflate(GrR.layout.gr_float_view, null);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personCenter = new GrPersonCenterDialog(activity);
                personCenter.show();
            }
        });
        float density = activity.getResources().getDisplayMetrics().density;
        // The button is 48 density units square; at density 3.0 that is 144 pixels on each side.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (48 * density), (int) (48 * density),
                Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(floatButton, lp);
    }

    public void onDestroyFloatView() {
        // The dialog is dismissed only if it is showing, and the reference is dropped either way.
        if (personCenter != null && personCenter.isShowing()) {
            personCenter.dismiss();
        }
        personCenter = null;
        // A button that was never attached, or was already removed, is simply forgotten.
        if (floatButton != null && floatButton.getParent() != null) {
            ((ViewGroup) floatButton.getParent()).removeView(floatButton);
        }
        floatButton = null;
    }
}
