package com.solsavio.mobile.personcenter.fragment;

import android.app.Activity;
import android.widget.LinearLayout;

import com.solsavio.mobile.base.WeakHandler;
import com.solsavio.sdk.net.model.MsgFragmentJBean;

/** Placeholder: its job belongs to a later issue. */
public class GrMsgFragmentDetail extends LinearLayout {

    private static GrMsgFragmentDetail instance;

    private GrMsgFragmentDetail(Activity activity) {
        super(activity);
    }

    public static GrMsgFragmentDetail getInstance(Activity activity) {
        if (instance == null) {
            instance = new GrMsgFragmentDetail(activity);
        }
        return instance;
    }

    public void addData(MsgFragmentJBean.Datas data, WeakHandler msgHandler, WeakHandler personHandler) {
    }
}
