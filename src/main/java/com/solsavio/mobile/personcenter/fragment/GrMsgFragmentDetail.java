/*
 * Shows one message and, each time it is shown, asks the server to mark that message read. The
 * view is a singleton that getInstance detaches from its old container before handing it out.
 * addData fills the title, time and content, then sends the read request by the message's id. The
 * result goes to the msgHandler passed in, as 10006 on success or -10000 on failure.
 */
package com.solsavio.mobile.personcenter.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.base.WeakHandler;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.sdk.net.model.MsgFragmentJBean;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.Util;

/**
 * 消息详情: one message; showing it marks it read on the server (the answer goes to msgHandler as
 * 10006).
 */
public class GrMsgFragmentDetail extends LinearLayout {

    /**
     * Created once with the first caller's activity; that activity is also used for the device
     * parameters and the account in the read request.
     */
    private static GrMsgFragmentDetail instance;
    private final Activity activity;
    private final TextView title, time, content;

    private GrMsgFragmentDetail(Activity activity) {
        super(activity);
        this.activity = activity;
        // GrR.init runs before the layout and the GrR ids are read.
        GrR.init(activity);
        View view = LayoutInflater.from(activity).inflate(GrR.layout.gr_personcenter_msg_detail, null);
        title = view.findViewById(GrR.id.gr_tv_msg_detail_title);
        time = view.findViewById(GrR.id.gr_tv_msg_detail_time);
        content = view.findViewById(GrR.id.gr_tv_msg_detail_content);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** One shared view; it is detached from its old container before being handed out. */
    public static GrMsgFragmentDetail getInstance(Activity activity) {
        if (instance == null) {
            instance = new GrMsgFragmentDetail(activity);
        }
        // Removed from its old container first, because a view that already has a parent cannot be
        // added elsewhere.
        if (instance.getParent() != null) {
            ((ViewGroup) instance.getParent()).removeView(instance);
        }
        return instance;
    }

    /**
     * The views are filled before the request is sent, so the text shows at once whatever the
     * server answers.
     */
    public void addData(MsgFragmentJBean.Datas data, WeakHandler msgHandler, WeakHandler personHandler) {
        title.setText(data.getTitle());
        time.setText(data.getTime());
        content.setText(data.getContent());
        // The request is sent on every call, whether or not the message is already marked read; it
        // carries the session id, account and uid, so a session must exist.
        SystemService.getInstance().getMsgIsAlreadyRead(GrBaseInfo.gAppId,
                Util.getDeviceParams(activity),
                msgHandler,
                10006,
                -10000,
                GrBaseInfo.gSessionObj.getSessionid(),
                data.getId(),
                GrAPI.getInstance().grGetAccount(activity), GrAPI.getInstance().grGetUid(),
                GrBaseInfo.gChannelId);
    }
}
