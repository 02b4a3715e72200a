/*
 * Shows a two-button prompt offering to bind a phone. Either button closes it, and only the go
 * button then opens GrBindingPhoneDialog over the same Activity.
 */
package com.solsavio.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.widget.view.GrBindingPhoneDialog;

/** After login, when the bind-phone gift rule is on and the phone unbound: offers the binding. */
public class GrBindPhoneGiftTipsDialog extends GrSmallDialog {

    private static GrBindPhoneGiftTipsDialog instance;

    private View goBtn, laterBtn;

    private GrBindPhoneGiftTipsDialog(Activity activity) {
        super(activity);
    }

    /**
     * Every call builds a new dialog and overwrites the static field, so the field holds the most
     * recent dialog rather than one shared instance.
     */
    public static GrBindPhoneGiftTipsDialog getInstance(Activity activity) {
        instance = new GrBindPhoneGiftTipsDialog(activity);
        return instance;
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(GrR.layout.gr_bind_phone_tips, null);
    }

    @Override
    protected void initView(View v) {
        goBtn = v.findViewById(GrR.id.gr_bind_tips_go);
        goBtn.setOnClickListener(this);
        laterBtn = v.findViewById(GrR.id.gr_bind_tips_later);
        laterBtn.setOnClickListener(this);
    }

    @Override
    protected void updata(View v) {
        // An outside touch leaves the prompt open, so it is closed through its buttons.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the branch means the later button needs no case of its own, and the
        // bind dialog appears only after this prompt is gone.
        dismiss();
        if (v == goBtn) {
            GrBindingPhoneDialog.getInstance(getActivity(), 0).show();
        }
    }
}
