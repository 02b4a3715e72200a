/*
 * Confirms leaving the game with two buttons. Both close the dialog, and only the confirm button
 * calls the listener, always with the code 0.
 */
package com.solsavio.mobile.dialog.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.base.GrSmallDialog;

/** Asks whether to leave the game; "退出" closes it and tells the listener (code 0). */
public class GrExitDialog extends GrSmallDialog {

    /**
     * May be null, in which case confirming only closes the dialog.
     */
    private final GrExitListener listener;
    private View sureBtn, cancelBtn;

    public GrExitDialog(Activity activity, GrExitListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(GrR.layout.gr_exit, null);
    }

    @Override
    protected void initView(View v) {
        sureBtn = v.findViewById(GrR.id.gr_exit_sure);
        sureBtn.setOnClickListener(this);
        cancelBtn = v.findViewById(GrR.id.gr_exit_cancel);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    protected void updata(View v) {
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the listener runs after the dialog has closed.
        dismiss();
        if (v == sureBtn && listener != null) {
            listener.exitSuccess(0);
        }
    }

    public interface GrExitListener {
        void exitSuccess(int code);
    }
}
