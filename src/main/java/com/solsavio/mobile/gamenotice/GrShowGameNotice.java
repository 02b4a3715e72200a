/*
 * Singleton that stores the Activity and the login listener, then asks SystemService for the news
 * pop-up. Login is held back until the answer shows there is no notice or the notice dialog is
 * dismissed. login reads the orientation at that moment to tell GrControlCenter whether the screen
 * is portrait.
 */
package com.solsavio.mobile.gamenotice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavio.mobile.GrControlCenter;
import com.solsavio.mobile.SolsaVioCallBackListener;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.base.GrRequestCallback;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.sdk.net.model.ShowPopImgData;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.sdk.net.utilss.MD5;
import com.solsavio.statistics.util.Util;

/**
 * The own platform's login entry: shows the game's pop-up notice (do=news) when there is one, then
 * starts the login through GrControlCenter, whose results reach the given listener.
 */
public class GrShowGameNotice implements GrRequestCallback {

    private static GrShowGameNotice instance;

    /**
     * Kept across the asynchronous notice request so login can use it later; each show call
     * replaces it.
     */
    private Activity activity;

    private GrShowGameNotice() {
    }

    public static GrShowGameNotice getInstance() {
        if (instance == null) {
            instance = new GrShowGameNotice();
        }
        return instance;
    }

    public void show(Activity activity, SolsaVioCallBackListener.OnLoginProcessListener listener) {
        this.activity = activity;
        // Stored before the request, so the listener is in place even when login starts from the
        // catch block.
        SolsaVioCallBackListener.onLoginProcessListener = listener;
        try {
            SystemService.getInstance().getShowPopImgData(GrBaseInfo.gAppId, Util.getDeviceParams(activity),
                    "news", GrBaseInfo.gChannelId, this);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to send the notice request still starts the login, so the notice can never
            // block it.
            login();
        }
    }

    /** The notice answer, on the main thread: without a notice the login starts at once. */
    @Override
    public void onGrRequestFinished(String tag, Object result) {
        ShowPopImgData notice = (ShowPopImgData) result;
        // A null answer, a ret other than 1, or an empty image all skip the notice; a ret of 1
        // without an image logs in straight away.
        if (notice == null || notice.getRet() != 1 || TextUtils.isEmpty(notice.getImg())) {
            login();
            return;
        }
        NoticeDialog dialog = new NoticeDialog(activity, notice);
        // Login runs on every dismissal, whether from the close button or the back key; outside
        // touches are turned off in initView.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                login();
            }
        });
        dialog.show();
    }

    private void login() {
        // Only ORIENTATION_PORTRAIT counts as vertical; landscape and undefined orientations pass
        // false.
        boolean isVertical = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        GrControlCenter.getInstance().login(activity, isVertical, "");
    }

    /** The notice: its title and picture, and a close button. */
    static class NoticeDialog extends GrSmallDialog {

        private final ShowPopImgData data;
        private TextView closeBtn;

        NoticeDialog(Activity activity, ShowPopImgData data) {
            super(activity);
            this.data = data;
        }

        @Override
        public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
            return inflater.inflate(GrR.layout.gr_game_notice, null);
        }

        @Override
        protected void initView(View v) {
            closeBtn = v.findViewById(GrR.id.gr_notice_close);
            closeBtn.setOnClickListener(this);
            setCanceledOnTouchOutside(false);
        }

        @Override
        protected void updata(View v) {
            // With an empty title the title view keeps the layout's text.
            if (!TextUtils.isEmpty(data.getTitle())) {
                ((TextView) v.findViewById(GrR.id.gr_notice_title)).setText(data.getTitle());
            }
            ImageView img = v.findViewById(GrR.id.gr_notice_img);
            // The cache key is "notice_" plus the MD5 of the image URL, so the same URL always
            // maps to the same key.
            ImageUtils.downLoadAndSetBitmap(0, img, null, "notice_" + MD5.getMD5String(data.getImg()), data.getImg());
        }

        @Override
        public void onClick(View v) {
            // The close button is the only view given this listener.
            if (v == closeBtn) {
                dismiss();
            }
        }
    }
}
