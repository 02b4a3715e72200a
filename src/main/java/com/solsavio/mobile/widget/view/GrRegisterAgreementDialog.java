/*
 * A small dialog that inflates the agreement layout and closes when its close button is tapped; no
 * other click does anything.
 */
package com.solsavio.mobile.widget.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.base.GrSmallDialog;

/** The user agreement (bundled text; the login dialog passes no URL). */
public class GrRegisterAgreementDialog extends GrSmallDialog {

    private View closeBtn;

    /**
     * agreementUrl is not stored; the text shown comes from the layout.
     */
    public GrRegisterAgreementDialog(Activity activity, String agreementUrl) {
        super(activity);
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(GrR.layout.gr_agreement, null);
    }

    @Override
    protected void initView(View v) {
        closeBtn = v.findViewById(GrR.id.gr_agreement_close);
        closeBtn.setOnClickListener(this);
    }

    @Override
    protected void updata(View v) {
    }

    @Override
    public void onClick(View v) {
        if (v == closeBtn) {
            dismiss();
        }
    }
}
