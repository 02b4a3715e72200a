/*
 * Shows one gift's icon, name, deadline and content in a single view, created once and shared.
 * getInstance detaches that view from whatever container held it before, so the caller can add it
 * again. addDataToFragment then fills it in, and each call overwrites the previous gift.
 */
package com.solsavio.mobile.personcenter.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.base.WeakHandler;
import com.solsavio.sdk.net.model.GiftFragmentJBean;

/** 礼包详情: one gift (icon, name, deadline and content). */
public class GrGiftFragmentDetail extends LinearLayout {

    /**
     * Built on the first getInstance call with that call's activity; later calls reuse it.
     */
    private static GrGiftFragmentDetail instance;
    private final ImageView icon;
    private final TextView name, deadline, content;

    private GrGiftFragmentDetail(Activity activity) {
        super(activity);
        // GrR.init runs before any GrR layout or id is read.
        GrR.init(activity);
        View view = LayoutInflater.from(activity).inflate(GrR.layout.gr_personcenter_gift_detail, null);
        icon = view.findViewById(GrR.id.gr_img_gift_detail_icon);
        name = view.findViewById(GrR.id.gr_tv_gift_detail_name);
        deadline = view.findViewById(GrR.id.gr_tv_gift_detail_deadline);
        content = view.findViewById(GrR.id.gr_tv_gift_detail_content);
        // The inflated layout fills this view, which is what callers add to their container.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** One shared view; it is detached from its old container before being handed out. */
    public static GrGiftFragmentDetail getInstance(Activity activity) {
        if (instance == null) {
            instance = new GrGiftFragmentDetail(activity);
        }
        // A view that still has a parent cannot be added to another container, so it is removed
        // from its old one first.
        if (instance.getParent() != null) {
            ((ViewGroup) instance.getParent()).removeView(instance);
        }
        return instance;
    }

    public void addDataToFragment(GiftFragmentJBean.GiftDatas data, Bitmap icon, int giftType, WeakHandler personHandler, Activity activity) {
        // Without a bitmap, the default game icon is shown, so an icon from a previous gift does
        // not stay in view.
        if (icon != null) {
            this.icon.setImageBitmap(icon);
        } else {
            this.icon.setImageResource(GrR.drawable.gr_game_icon_default);
        }
        name.setText(data.getName());
        // The deadline is shown after a fixed label, with the server's e_date string as it is.
        deadline.setText("截止日期:" + data.getE_date());
        content.setText(data.getContent());
    }
}
