/*
 * Base for the small SDK dialogs: it picks the GrR login-dialog theme, builds the content through
 * subclass hooks in a fixed order and lets callers size the window as a share of the screen.
 * Subclasses also get empty outside-touch and request-callback hooks to override.
 */
package com.solsavio.mobile.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Base of the SDK's small dialogs. onCreate runs bindLayout, setContentView, initView and updata;
 * onStart(w, h) sizes the window to a share of the screen.
 */
public abstract class GrSmallDialog extends Dialog implements View.OnClickListener, GrRequestCallback {

    private final Activity activity;

    public GrSmallDialog(Activity activity) {
        // theme is static because no instance code can run before super; it fills GrR first so the
        // style id is not 0.
        super(activity, theme(activity));
        this.activity = activity;
    }

    private static int theme(Activity activity) {
        GrR.init(activity);
        return GrR.style.gr_LoginDialog;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = bindLayout(getLayoutInflater(), savedInstanceState);
        setContentView(v);
        initView(v);
        // initView runs after setContentView, so views can be found; updata runs last, once the
        // views are set up.
        updata(v);
    }

    /** Sizes the window to widthRatio x heightRatio of the screen. */
    public GrSmallDialog onStart(double widthRatio, double heightRatio) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // For example, on a 1080x1920 screen onStart(0.8, 0.5) gives 864x960 pixels, with the cast
        // truncating. It returns this so calls can chain; this overload is not Dialog.onStart().
        lp.width = (int) (dm.widthPixels * widthRatio);
        lp.height = (int) (dm.heightPixels * heightRatio);
        getWindow().setAttributes(lp);
        return this;
    }

    /** A touch on the dialog that no view takes calls onTouchOutside(). */
    public void setOnOutSideListener() {
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onTouchOutside();
                }
                // Returning false leaves the touch to be handled as usual.
                return false;
            }
        });
    }

    public abstract View bindLayout(LayoutInflater inflater, Bundle savedInstanceState);

    protected abstract void initView(View v);

    protected abstract void updata(View v);

    public void onTouchOutside() {
    }

    /** Dialogs that send no request of their own get no answers. */
    @Override
    public void onGrRequestFinished(String tag, Object result) {
    }
}
