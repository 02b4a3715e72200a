package com.solsavio.mobile.dialog.common;

import android.app.Activity;
import android.app.Dialog;
import com.solsavio.mobile.base.WeakHandler;
import com.solsavio.sdk.net.model.GiftFragmentJBean;

/** Placeholder: its job belongs to a later issue. */
public class GrGetGiftCodeDialog extends Dialog {

    public GrGetGiftCodeDialog(Activity activity, GiftFragmentJBean.GiftDatas data, WeakHandler giftHandler) {
        super(activity);
    }
}
