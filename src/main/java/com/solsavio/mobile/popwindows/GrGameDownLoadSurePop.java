package com.solsavio.mobile.popwindows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.PopupWindow;

import com.solsavio.mobile.GrListeners;

/** Placeholder: the download confirmation belongs to a later issue. */
public class GrGameDownLoadSurePop extends PopupWindow {

    public GrGameDownLoadSurePop(GrListeners.OnSureDownLoadListener listener, Activity activity,
                                 int width, int height, Bitmap icon, String gameName) {
        super(width, height);
    }
}
