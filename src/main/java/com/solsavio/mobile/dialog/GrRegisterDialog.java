/*
 * Collects an account name and password, checks their lengths and sends a register request on the
 * thread pool. The answer comes back to onGrRequestFinished, which reports the new account in
 * three ways before logging it in. name and pwd are kept in fields so the callback uses exactly
 * the values that were sent.
 */
package com.solsavio.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.solsavio.game.sdk.plugin.SolsavioIM;
import com.solsavio.mobile.GrControlCenter;
import com.solsavio.mobile.GrLoginControl;
import com.solsavio.mobile.SolsaVioCallBackListener;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.sdk.net.model.RegInfo;
import com.solsavio.sdk.net.model.RegisterModel;
import com.solsavio.sdk.net.utilss.MD5;
import com.solsavio.statistics.util.ToastUtils;

/**
 * Registers an account (do=reg). On success the login dialog closes and the new account logs in
 * through GrControlCenter.registerSuccess; otherwise the server's message is shown.
 */
public class GrRegisterDialog extends GrSmallDialog {

    private EditText accountEdit, pwdEdit;
    private View closeBtn, registerBtn;
    /**
     * Set before the task is queued and cleared when any answer arrives, so repeated taps send
     * only one request.
     */
    private boolean isRegistering = false;
    private String name, pwd;

    public GrRegisterDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onStart() {
        onStart(0.9, 0.9);
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(GrR.layout.gr_register, null);
    }

    @Override
    protected void initView(View v) {
        accountEdit = v.findViewById(GrR.id.gr_register_account);
        pwdEdit = v.findViewById(GrR.id.gr_register_password);
        closeBtn = v.findViewById(GrR.id.gr_register_close);
        closeBtn.setOnClickListener(this);
        registerBtn = v.findViewById(GrR.id.gr_register_submit);
        registerBtn.setOnClickListener(this);
    }

    @Override
    protected void updata(View v) {
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        if (v == closeBtn) {
            dismiss();
        } else if (v == registerBtn && !isRegistering) {
            name = accountEdit.getText().toString().trim();
            pwd = pwdEdit.getText().toString().trim();
            // Lengths are counted after trimming: the account needs at least 4 characters and the
            // password at least 6. "abc" fails the first rule, and only the first failing rule
            // shows a toast.
            if (name.length() < 4) {
                ToastUtils.toastShow(getActivity(), GrR.string.gr_grAcount_check);
                return;
            } else if (pwd.length() < 6) {
                ToastUtils.toastShow(getActivity(), GrR.string.gr_password_null);
                return;
            }
            isRegistering = true;
            SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    GrLoginControl.getInstance().startRegister(getActivity(), name, pwd, "register", GrRegisterDialog.this);
                }
            });
        }
    }

    @Override
    public void onGrRequestFinished(String tag, Object result) {
        // Cleared before any branch, so the user can submit again after a failure or a null
        // answer.
        isRegistering = false;
        RegisterModel model = (RegisterModel) result;
        if (model == null) {
            ToastUtils.toastShow(getActivity(), GrR.string.gr_network_error);
        } else if (model.getRet() == 1) {
            dismiss();
            // This dialog closes first, then every login dialog, so nothing from the login flow
            // stays on screen during the automatic login.
            GrLoginControl.clearAllDialog();
            // Only the MD5 of the password is published here and put into RegInfo; the plain
            // password goes to registerSuccess.
            SolsavioIM.getInstance().publishRegister(name, MD5.getMD5String(pwd), "log", 1);
            if (SolsaVioCallBackListener.registerListener != null) {
                RegInfo info = new RegInfo();
                info.setU(name);
                info.setP(MD5.getMD5String(pwd));
                // Sent only when a register listener is set. It carries what 0 and a RegInfo with
                // the name and the hashed password.
                Message message = new Message();
                message.what = 0;
                message.obj = info;
                SolsaVioCallBackListener.registerListener.sendMessage(message);
            }
            GrControlCenter.getInstance().registerSuccess(getActivity(), name, pwd, true);
        } else if (model.getMsg() != null) {
            ToastUtils.toastShow(getActivity(), model.getMsg());
        } else {
            // Used when the server gives neither success nor a message, so the error code is the
            // only thing shown.
            ToastUtils.toastShow(getActivity(), "错误码 : " + model.getError());
        }
    }
}
