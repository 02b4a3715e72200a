/*
 * Links a phone number to the current session in two steps: request a code for an 11-character
 * number, then bind with the typed code. Each click runs its request on the shared pool and passes
 * the dialog itself as the callback. onGrRequestFinished then gets the result with that request's
 * tag, and the tag decides which message is shown. isRequesting keeps only one request in flight.
 * A successful bind marks the shared session and closes the dialog.
 */
package com.solsavio.mobile.widget.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.solsavio.mobile.GrLoginControl;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.sdk.net.model.CommenHttpResult;
import com.solsavio.statistics.util.ToastUtils;

/**
 * Binds a phone to the logged-in account: a code is sent to the phone (bind_phone_code), then
 * the code binds it (bind_phone).
 */
public class GrBindingPhoneDialog extends GrSmallDialog {

    private static final String TAG_CODE = "bind_phone_code";
    private static final String TAG_BIND = "bind_phone";

    /**
     * Each getInstance call replaces this reference with a new dialog, so it always points at the
     * most recently created one.
     */
    private static GrBindingPhoneDialog instance;

    private EditText phoneEdit, codeEdit;
    private View closeBtn, getCodeBtn, bindBtn;
    private boolean isRequesting = false;

    private GrBindingPhoneDialog(Activity activity, int type) {
        super(activity);
    }

    public static GrBindingPhoneDialog getInstance(Activity activity, int type) {
        instance = new GrBindingPhoneDialog(activity, type);
        return instance;
    }

    @Override
    public void onStart() {
        onStart(0.9, 0.9);
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(GrR.layout.gr_bind_phone, null);
    }

    @Override
    protected void initView(View v) {
        phoneEdit = v.findViewById(GrR.id.gr_bind_phone_number);
        codeEdit = v.findViewById(GrR.id.gr_bind_phone_code);
        closeBtn = v.findViewById(GrR.id.gr_bind_phone_close);
        closeBtn.setOnClickListener(this);
        getCodeBtn = v.findViewById(GrR.id.gr_bind_phone_get_code);
        getCodeBtn.setOnClickListener(this);
        bindBtn = v.findViewById(GrR.id.gr_bind_phone_submit);
        bindBtn.setOnClickListener(this);
    }

    @Override
    protected void updata(View v) {
        // Taps outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Close is handled before the busy check, so the dialog can be closed while a request is
        // pending.
        if (v == closeBtn) {
            dismiss();
            return;
        }
        if (isRequesting) {
            return;
        }
        if (v == getCodeBtn) {
            final String phone = phoneEdit.getText().toString().trim();
            // Only the trimmed length is checked. Eleven digits pass; "123 4567 8901" has inner
            // spaces, is 13 characters long and shows the error.
            if (phone.length() != 11) {
                ToastUtils.toastShow(getActivity(), GrR.string.gr_phone_error);
                return;
            }
            // Set on the main thread before the handoff, so a second tap made before the result
            // arrives is ignored.
            isRequesting = true;
            SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread; the outcome arrives in onGrRequestFinished tagged
                    // TAG_CODE.
                    GrLoginControl.getInstance().startGetBindingCode(getActivity(), phone, TAG_CODE, GrBindingPhoneDialog.this);
                }
            });
        } else if (v == bindBtn) {
            final String code = codeEdit.getText().toString().trim();
            if (code.length() == 0) {
                ToastUtils.toastShow(getActivity(), GrR.string.gr_code_null);
                return;
            }
            isRequesting = true;
            SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    GrLoginControl.getInstance().startGetBinding(getActivity(), code, TAG_BIND, GrBindingPhoneDialog.this);
                }
            });
        }
    }

    @Override
    public void onGrRequestFinished(String tag, Object result) {
        // Cleared first, so the buttons work again after any outcome, failure included.
        isRequesting = false;
        CommenHttpResult status = (CommenHttpResult) result;
        // A null result is reported as a network error. A non-null result with ret other than 1
        // shows the server's msg, or the error number when msg is null.
        if (status == null) {
            ToastUtils.toastShow(getActivity(), GrR.string.gr_network_error);
        } else if (status.getRet() != 1) {
            ToastUtils.toastShow(getActivity(), status.getMsg() != null ? status.getMsg() : "错误码 : " + status.getError());
        } else if (TAG_CODE.equals(tag)) {
            ToastUtils.toastShow(getActivity(), GrR.string.gr_code_sent);
        } else if (TAG_BIND.equals(tag)) {
            // Updates the shared session object, so later reads of getBindPhone return "1".
            GrBaseInfo.gSessionObj.setBindPhone("1");
            ToastUtils.toastShow(getActivity(), GrR.string.gr_bind_phone_ok);
            dismiss();
        }
    }
}
