/*
 * Walks the user through a password reset in three requests that must run in order. It sends the
 * code, checks it, then resets. Each request runs on the shared thread pool, and every answer
 * arrives in onGrRequestFinished, which uses the tag to tell the steps apart. Two flags hold the
 * state between clicks. isRequesting blocks new requests while one is in flight. isChecked turns
 * the submit button from checking the code into setting the new password.
 */
package com.solsavio.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solsavio.mobile.GrLoginControl;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.sdk.net.model.CommenHttpResult;
import com.solsavio.statistics.util.ToastUtils;

/**
 * Finds a password through the account's bound phone: request a code (getpwd_mobile_code), check
 * it (getpwd_mobile_check_back), then set the new password (getpwd_mobile_reset).
 */
public class GrForgetPwdDialog extends GrSmallDialog {

    /**
     * The tags are the only thing that routes the single callback to the step that made the
     * request.
     */
    private static final String TAG_CODE = "forget_code";
    private static final String TAG_CHECK = "forget_check";
    private static final String TAG_RESET = "forget_reset";

    private EditText accountEdit, phoneEdit, codeEdit, newPwdEdit;
    private View closeBtn, getCodeBtn, newPwdLayout;
    private TextView submitBtn;
    /**
     * Set only after a successful code check and never cleared, so this dialog stays in the reset
     * step from then on.
     */
    private boolean isChecked = false;
    /**
     * Set before a task is queued and cleared when any answer arrives, so at most one request is
     * in flight.
     */
    private boolean isRequesting = false;

    public GrForgetPwdDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onStart() {
        onStart(0.9, 0.9);
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(GrR.layout.gr_forget_pwd, null);
    }

    @Override
    protected void initView(View v) {
        accountEdit = v.findViewById(GrR.id.gr_forget_account);
        phoneEdit = v.findViewById(GrR.id.gr_forget_phone);
        codeEdit = v.findViewById(GrR.id.gr_forget_code);
        newPwdEdit = v.findViewById(GrR.id.gr_forget_new_password);
        newPwdLayout = v.findViewById(GrR.id.gr_forget_new_password_layout);
        closeBtn = v.findViewById(GrR.id.gr_forget_close);
        closeBtn.setOnClickListener(this);
        getCodeBtn = v.findViewById(GrR.id.gr_forget_get_code);
        getCodeBtn.setOnClickListener(this);
        submitBtn = v.findViewById(GrR.id.gr_forget_submit);
        submitBtn.setOnClickListener(this);
    }

    @Override
    protected void updata(View v) {
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Close is handled before the isRequesting guard, so the dialog can always be closed, even
        // in the middle of a request.
        if (v == closeBtn) {
            dismiss();
            return;
        }
        if (isRequesting) {
            return;
        }
        // In the reset step these fields are disabled but still hold the checked account and
        // phone, so the reset uses those same values.
        final String account = accountEdit.getText().toString().trim();
        final String phone = phoneEdit.getText().toString().trim();
        // The branches run in this order. The get-code button works until a successful check
        // disables it. Submit checks the code while isChecked is false, and resets the password
        // once it is true.
        if (v == getCodeBtn) {
            if (checkAccountAndPhone(account, phone)) {
                request(new Runnable() {
                    @Override
                    public void run() {
                        GrLoginControl.getInstance().startFindPasswordCode(getActivity(), account, phone, TAG_CODE, GrForgetPwdDialog.this);
                    }
                });
            }
        } else if (v == submitBtn && !isChecked) {
            final String code = codeEdit.getText().toString().trim();
            if (!checkAccountAndPhone(account, phone)) {
                return;
            } else if (code.length() == 0) {
                ToastUtils.toastShow(getActivity(), GrR.string.gr_code_null);
                return;
            }
            request(new Runnable() {
                @Override
                public void run() {
                    GrLoginControl.getInstance().startPasswordCodeCheck(getActivity(), account, phone, code, TAG_CHECK, GrForgetPwdDialog.this);
                }
            });
        } else if (v == submitBtn) {
            final String newPwd = newPwdEdit.getText().toString().trim();
            // The length is counted after trimming, so "12345" and " 12345 " are both rejected as
            // 5 characters.
            if (newPwd.length() < 6) {
                ToastUtils.toastShow(getActivity(), GrR.string.gr_password_null);
                return;
            }
            request(new Runnable() {
                @Override
                public void run() {
                    // The reset call carries only the account and the new password; the phone and
                    // the code are not sent again.
                    GrLoginControl.getInstance().startFindPassword(getActivity(), account, newPwd, TAG_RESET, GrForgetPwdDialog.this);
                }
            });
        }
    }

    private boolean checkAccountAndPhone(String account, String phone) {
        // Both values are trimmed first. "abc" fails the account rule, and a 10-character phone
        // fails the phone rule. Only the first rule that fails shows a toast, and the phone's
        // characters are not checked beyond their count.
        if (account.length() < 4) {
            ToastUtils.toastShow(getActivity(), GrR.string.gr_grAcount_check);
            return false;
        } else if (phone.length() != 11) {
            ToastUtils.toastShow(getActivity(), GrR.string.gr_phone_error);
            return false;
        }
        return true;
    }

    private void request(Runnable runnable) {
        // The flag is set on the UI thread before the task is queued, so a second tap is blocked
        // even before the task starts.
        isRequesting = true;
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    @Override
    public void onGrRequestFinished(String tag, Object result) {
        // Cleared before any branch, so every outcome, a null result included, lets the user try
        // again.
        isRequesting = false;
        CommenHttpResult status = (CommenHttpResult) result;
        if (status == null) {
            ToastUtils.toastShow(getActivity(), GrR.string.gr_network_error);
        } else if (status.getRet() != 1) {
            // A rejected step leaves isChecked and the fields as they were, so the same step can
            // be retried. The server message is shown, or the error code when there is none.
            ToastUtils.toastShow(getActivity(), status.getMsg() != null ? status.getMsg() : "错误码 : " + status.getError());
        } else if (TAG_CODE.equals(tag)) {
            ToastUtils.toastShow(getActivity(), GrR.string.gr_code_sent);
        } else if (TAG_CHECK.equals(tag)) {
            // the code is right: the account and phone stay as checked, the new password follows
            isChecked = true;
            accountEdit.setEnabled(false);
            phoneEdit.setEnabled(false);
            codeEdit.setEnabled(false);
            getCodeBtn.setEnabled(false);
            // The new-password field appears, and the relabelled submit button now leads to the
            // reset branch.
            newPwdLayout.setVisibility(View.VISIBLE);
            submitBtn.setText(GrR.string.gr_reset_password);
            ToastUtils.toastShow(getActivity(), GrR.string.gr_code_checked);
        } else if (TAG_RESET.equals(tag)) {
            ToastUtils.toastShow(getActivity(), GrR.string.gr_reset_password_ok);
            // Only a successful reset closes the dialog on its own.
            dismiss();
        }
    }
}
