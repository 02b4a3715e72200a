package com.solsavio.mobile.floatView;

import android.app.Activity;

/** Placeholder: the float view and its menu belong to a later issue. */
public class GrFloatView {

    private static GrFloatView instance;

    private GrFloatView() {
    }

    public static GrFloatView getInstance() {
        if (instance == null) {
            instance = new GrFloatView();
        }
        return instance;
    }

    public void startFloatView(Activity activity) {
    }

    public void onDestroyFloatView() {
    }
}
