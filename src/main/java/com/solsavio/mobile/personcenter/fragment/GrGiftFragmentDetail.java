package com.solsavio.mobile.personcenter.fragment;

import android.app.Activity;
import android.widget.LinearLayout;

import com.solsavio.mobile.base.WeakHandler;
import android.graphics.Bitmap;
import com.solsavio.sdk.net.model.GiftFragmentJBean;

/** Placeholder: its job belongs to a later issue. */
public class GrGiftFragmentDetail extends LinearLayout {

    private static GrGiftFragmentDetail instance;

    private GrGiftFragmentDetail(Activity activity) {
        super(activity);
    }

    public static GrGiftFragmentDetail getInstance(Activity activity) {
        if (instance == null) {
            instance = new GrGiftFragmentDetail(activity);
        }
        return instance;
    }

    public void addDataToFragment(GiftFragmentJBean.GiftDatas data, Bitmap icon, int giftType, WeakHandler personHandler, Activity activity) {
    }
}
