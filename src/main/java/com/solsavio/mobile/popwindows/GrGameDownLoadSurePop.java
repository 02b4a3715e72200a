/*
 * Shows a popup that asks the user to confirm a game download, showing the game's icon and name.
 * Either button closes it, and only the download button then calls the listener it was given.
 */
package com.solsavio.mobile.popwindows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsavio.mobile.GrListeners;
import com.solsavio.mobile.base.GrR;

/** 下载确认: the game's icon and name; the download button calls onSureDownLoadListener. */
public class GrGameDownLoadSurePop extends PopupWindow implements View.OnClickListener {

    private final GrListeners.OnSureDownLoadListener listener;
    private final View sure;

    public GrGameDownLoadSurePop(GrListeners.OnSureDownLoadListener listener, Activity activity,
                                 int width, int height, Bitmap icon, String gameName) {
        // The popup takes the caller's width and height.
        super(width, height);
        this.listener = listener;
        GrR.init(activity);
        View view = LayoutInflater.from(activity).inflate(GrR.layout.gr_game_download_sure_pop, null);
        setContentView(view);
        setFocusable(true);
        // Being focusable and touchable outside, with a background drawable set, lets a touch
        // outside the popup or the back key close it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Without a bitmap, the icon view keeps whatever the layout gives it.
        if (icon != null) {
            ((ImageView) view.findViewById(GrR.id.gr_img_sure_gameicon)).setImageBitmap(icon);
        }
        ((TextView) view.findViewById(GrR.id.gr_tv_sure_gamename)).setText(gameName);
        sure = view.findViewById(GrR.id.gr_btn_sure_download);
        sure.setOnClickListener(this);
        view.findViewById(GrR.id.gr_btn_sure_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed before the listener runs, for both buttons, so whatever the
        // listener shows is not covered by it.
        dismiss();
        if (v == sure) {
            // The listener is called without a null check, so the constructor must be given one
            // when the download button is used.
            listener.onSureDownLoadListener();
        }
    }
}
