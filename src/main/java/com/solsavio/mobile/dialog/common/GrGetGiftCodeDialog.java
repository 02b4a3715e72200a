/*
 * Opens with the gift's name as its title and at once asks SystemService for the gift's code, and
 * the answer arrives as a message on popHandler rather than through onGrRequestFinished. what
 * 10019 carries a GiftCodeJBean. On ret 1 the code is shown and giftHandler gets 10017; otherwise
 * the server's message is shown. Any other what shows the network error text.
 */
package com.solsavio.mobile.dialog.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.base.WeakHandler;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.sdk.net.model.GiftCodeJBean;
import com.solsavio.sdk.net.model.GiftFragmentJBean;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.GrRUtil;
import com.solsavio.statistics.util.Util;

/**
 * 领取礼包: claims the gift (get_gamecode) and shows its code, or the server's reason; a claim
 * sends 10017 to giftHandler so the gift list reloads.
 */
public class GrGetGiftCodeDialog extends GrSmallDialog {

    private final GiftFragmentJBean.GiftDatas data;
    private final WeakHandler giftHandler;
    private TextView codeText;

    public GrGetGiftCodeDialog(Activity activity, GiftFragmentJBean.GiftDatas data, WeakHandler giftHandler) {
        super(activity);
        this.data = data;
        this.giftHandler = giftHandler;
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(GrR.layout.gr_get_gift_code_dialog, null);
    }

    @Override
    protected void initView(View v) {
        codeText = v.findViewById(GrR.id.gr_tv_gift_code);
        ((TextView) v.findViewById(GrR.id.gr_tv_gift_code_title)).setText(data.getName());
        v.findViewById(GrR.id.gr_btn_gift_code_ok).setOnClickListener(this);
    }

    @Override
    protected void updata(View v) {
        // The request starts as soon as the dialog is filled in; it needs a live session object
        // and is not repeated.
        SystemService.getInstance().getGiftCodeData(GrBaseInfo.gAppId,
                Util.getDeviceParams(getActivity()),
                data.getHd(),
                GrBaseInfo.gSessionObj.getSessionid(),
                popHandler, 10019, -10000,
                GrAPI.getInstance().grGetAccount(getActivity()), GrAPI.getInstance().grGetUid(),
                GrBaseInfo.gChannelId);
    }

    @Override
    public void onClick(View v) {
        // The only registered button just closes the dialog; a failed claim is not retried here.
        dismiss();
    }

    @Override
    public void onGrRequestFinished(String tag, Object data) {
    }

    /**
     * A field initializer, so the handler exists from construction, before updata sends the
     * request.
     */
    private final WeakHandler popHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 10019) {
                GiftCodeJBean code = (GiftCodeJBean) msg.obj;
                if (code.getRet() == 1) {
                    codeText.setText(code.getCode());
                    // Only a successful claim tells the gift list to reload.
                    giftHandler.sendEmptyMessage(10017);
                } else {
                    codeText.setText(code.getMsg());
                }
            } else {
                codeText.setText(GrRUtil.getString(getActivity(), "gr_network_error"));
            }
            return false;
        }
    });
}
