/*
 * Shows the personal-centre dialog with three tabs (messages, gifts, downloads) over one shared
 * container that holds exactly one page at a time. Opening the dialog, or tapping the message tab,
 * requests the message list. Its answer arrives on personHandler, which always refreshes the
 * unread count on the tab and fills the container only when the message tab asked for it. The gift
 * and download tabs take singleton pages, put them in the container first and then make them load.
 * The gift page also gets personHandler and the container, so its detail views can replace the
 * page later.
 */
package com.solsavio.mobile.personcenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.base.WeakHandler;
import com.solsavio.mobile.personcenter.fragment.GrPersonCenterFrgmentDownLoad;
import com.solsavio.mobile.personcenter.fragment.GrPersonCenterFrgmentGift;
import com.solsavio.mobile.personcenter.fragment.GrPersonCenterFrgmentMSG;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.sdk.net.model.MsgFragmentJBean;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.GrRUtil;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

/**
 * 个人中心: opened from the float view. Tabs for the messages, the gifts and the game downloads;
 * the chosen page (or a detail page) fills the container.
 */
public class GrPersonCenterDialog extends GrSmallDialog {

    /**
     * The container that showPage fills; the gift and message pages get it so they can swap in
     * their detail views.
     */
    private final Activity activity;
    private RelativeLayout fragment;
    /**
     * The three tabs, of which select keeps exactly one selected; the handler reads tabMsg's
     * selection to decide whether a message answer may replace the page.
     */
    private TextView tabMsg, tabGift, tabDownLoad;
    /** True while a message list asked for by the message tab is awaited. */
    private boolean showMsgList;

    public GrPersonCenterDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(GrR.layout.gr_personcenter, null);
    }

    @Override
    protected void initView(View v) {
        // The dialog itself is the click listener for the three tabs and the close button, and
        // onClick tells them apart by view id.
        fragment = v.findViewById(GrR.id.gr_pc_fragment);
        tabMsg = v.findViewById(GrR.id.gr_pc_tab_msg);
        tabGift = v.findViewById(GrR.id.gr_pc_tab_gift);
        tabDownLoad = v.findViewById(GrR.id.gr_pc_tab_download);
        tabMsg.setOnClickListener(this);
        tabGift.setOnClickListener(this);
        tabDownLoad.setOnClickListener(this);
        v.findViewById(GrR.id.gr_pc_close).setOnClickListener(this);
    }

    @Override
    protected void updata(View v) {
        // Each update opens on the message tab, which also sends a fresh request for the messages.
        showMsg();
    }

    @Override
    public void show() {
        super.show();
        onStart(0.9, 0.9);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == GrR.id.gr_pc_tab_msg) {
            showMsg();
        } else if (id == GrR.id.gr_pc_tab_gift) {
            // The page goes into the container before loadData, so the list is attached when the
            // answer arrives; the handler and container are passed for the gift details it opens
            // later.
            select(tabGift);
            GrPersonCenterFrgmentGift gift = GrPersonCenterFrgmentGift.getInstance(activity);
            showPage(gift);
            gift.loadData(personHandler, fragment);
        } else if (id == GrR.id.gr_pc_tab_download) {
            select(tabDownLoad);
            GrPersonCenterFrgmentDownLoad downLoad = GrPersonCenterFrgmentDownLoad.getInstance(activity);
            showPage(downLoad);
            downLoad.loadData();
        } else if (id == GrR.id.gr_pc_close) {
            dismiss();
        }
    }

    @Override
    public void onGrRequestFinished(String tag, Object data) {
    }

    private void select(TextView tab) {
        // Comparing by reference leaves exactly one tab selected, or none if a different view is
        // passed.
        tabMsg.setSelected(tab == tabMsg);
        tabGift.setSelected(tab == tabGift);
        tabDownLoad.setSelected(tab == tabDownLoad);
    }

    private void showPage(View page) {
        // The old page is removed first, so the container never holds two pages at once.
        fragment.removeAllViews();
        fragment.addView(page, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void showMsg() {
        select(tabMsg);
        // The flag is set before the request, so only an answer that follows a tab tap can replace
        // the page.
        showMsgList = true;
        SystemService.getInstance().getMsgData(GrBaseInfo.gAppId, Util.getDeviceParams(activity), personHandler,
                10015, -10000, GrBaseInfo.gSessionObj.getSessionid(),
                GrAPI.getInstance().grGetAccount(activity), GrAPI.getInstance().grGetUid(), GrBaseInfo.gChannelId);
    }

    /**
     * 10015: a message list (asked for by the message tab, or reloaded after a message was read):
     * the tab shows the unread count; -10000: the request failed.
     */
    private final WeakHandler personHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10015:
                    // Any is_read value other than 1 counts as unread; for example five messages
                    // with two marked 1 make the tab read as the tab name followed by "(3)", and
                    // no unread messages leave just the name.
                    MsgFragmentJBean msgData = (MsgFragmentJBean) msg.obj;
                    int unread = 0;
                    for (MsgFragmentJBean.Datas data : msgData.getData()) {
                        if (data.getIs_read() != 1) {
                            unread++;
                        }
                    }
                    tabMsg.setText(activity.getString(GrR.string.gr_pc_tab_msg) + (unread > 0 ? "(" + unread + ")" : ""));
                    // A reload after a message was read finds the flag false, so it only updates
                    // the count and leaves the detail view open; if the user has switched to
                    // another tab before the answer, the page is not shown.
                    if (showMsgList && tabMsg.isSelected()) {
                        // Cleared before the page is built, so a second answer to the same request
                        // does not replace the page again.
                        showMsgList = false;
                        GrPersonCenterFrgmentMSG page = GrPersonCenterFrgmentMSG.getInstance(activity);
                        showPage(page);
                        page.addData(msgData, personHandler, fragment);
                    }
                    break;
                case -10000:
                    ToastUtils.toastShow(activity, GrRUtil.getString(activity, "gr_network_error"));
                    break;
                default:
                    break;
            }
            return false;
        }
    });
}
