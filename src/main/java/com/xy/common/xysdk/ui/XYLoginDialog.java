/*
 * A login dialog whose one layout holds four pages: account, register, phone code and password
 * change. `showPage` switches between them and tracks the visible page for the back key. Each
 * action button trims its fields, refuses empty input with a toast, builds a "&key=value" query,
 * and sends it through the static `request`. `request` runs the call on an io thread and hands the
 * result back on the main thread. Successful logins go to `XYLoginCenter.loginSuccess`, which
 * saves the account and dismisses this dialog. Closing or backing out of the account page cancels
 * the dialog, and the cancel listener reports `loginCancel`. Views and strings are found by
 * resource name through `ResourceUtils`.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.common.xysdk.AccountRecord;
import com.xy.common.xysdk.DToastUtils;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.EData;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYApi;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.AccountStore;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 登录窗口：账号登录、注册、一键登录、手机验证码登录、修改密码，用户协议与客服链接，关闭即取消登录
 */
public class XYLoginDialog extends Dialog {

    /** 账号接口的结果，在主线程回调 */
    interface Result {
        /**
         * Receives `resp.result` when the response reports success.
         */
        void ok(EData data);

        /**
         * Receives the server's message, or a fixed network-error text when the call itself
         * failed.
         */
        void fail(String msg);
    }

    private final Activity activity;
    private final XYLoginCenter center;
    private final View pageAccount;
    private final View pageRegister;
    private final View pagePhone;
    private final View pageModify;
    private final TextView tvTitle;
    private final TextView tvBack;
    private final View btnOneKey;
    private final EditText etAccount;
    private final EditText etPassword;
    private final EditText etRegAccount;
    private final EditText etRegPassword;
    private final EditText etPhone;
    private final EditText etCode;
    private final EditText etModAccount;
    private final EditText etOldPass;
    private final EditText etNewPass;
    /**
     * The visible page; `onBackPressed` reads it to decide between going back a page and closing.
     */
    private View currentPage;

    XYLoginDialog(final Activity activity, final XYLoginCenter center) {
        super(activity);
        this.activity = activity;
        this.center = center;
        // Lets `XYLoginCenter.showLogin` compare the owner activity when deciding whether to reuse
        // this dialog.
        setOwnerActivity(activity);
        // Must come before `setContentView`, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(id("layout", "xyyou_dialog_login"));
        // A transparent window lets the layout's own background define the dialog's look.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches do nothing, but back on the account page still cancels.
        setCanceledOnTouchOutside(false);

        pageAccount = view("xyyou_ll_account_login");
        pageRegister = view("xyyou_ll_register_login");
        pagePhone = view("xyyou_ll_phone_login");
        pageModify = view("xyyou_ll_modify_login");
        tvTitle = (TextView) view("xyyou_tv_title_login");
        tvBack = (TextView) view("xyyou_tv_back_login");
        btnOneKey = view("xyyou_btn_onekey_login");
        etAccount = (EditText) view("xyyou_et_account_login");
        etPassword = (EditText) view("xyyou_et_password_login");
        etRegAccount = (EditText) view("xyyou_et_account_register");
        etRegPassword = (EditText) view("xyyou_et_password_register");
        etPhone = (EditText) view("xyyou_et_phone");
        etCode = (EditText) view("xyyou_et_code_phone");
        etModAccount = (EditText) view("xyyou_et_account_modify");
        etOldPass = (EditText) view("xyyou_et_oldpass_modify");
        etNewPass = (EditText) view("xyyou_et_newpass_modify");

        click("xyyou_btn_login_login", new Runnable() {
            @Override
            public void run() {
                login();
            }
        });
        click("xyyou_btn_onekey_login", new Runnable() {
            @Override
            public void run() {
                oneKeyLogin();
            }
        });
        click("xyyou_btn_register", new Runnable() {
            @Override
            public void run() {
                register();
            }
        });
        click("xyyou_btn_getcode_phone", new Runnable() {
            @Override
            public void run() {
                getCode();
            }
        });
        click("xyyou_btn_login_phone", new Runnable() {
            @Override
            public void run() {
                phoneLogin();
            }
        });
        click("xyyou_btn_modify", new Runnable() {
            @Override
            public void run() {
                modifyPassword();
            }
        });
        click("xyyou_tv_register_login", new Runnable() {
            @Override
            public void run() {
                showPage(pageRegister, "xyyou_login_title_register");
            }
        });
        click("xyyou_tv_phone_login", new Runnable() {
            @Override
            public void run() {
                showPage(pagePhone, "xyyou_login_title_phone");
            }
        });
        click("xyyou_tv_modify_login", new Runnable() {
            @Override
            public void run() {
                // The change-password page starts with whatever account is on the login page.
                etModAccount.setText(etAccount.getText());
                showPage(pageModify, "xyyou_login_title_modify");
            }
        });
        click("xyyou_tv_back_login", new Runnable() {
            @Override
            public void run() {
                showPage(pageAccount, "xyyou_login_title_account");
            }
        });
        click("xyyou_tv_agreement_login", new Runnable() {
            @Override
            public void run() {
                XYSdk.showUserAgreementPrivac(activity);
            }
        });
        click("xyyou_tv_help_login", new Runnable() {
            @Override
            public void run() {
                XYSdk.helpService(activity);
            }
        });
        click("xyyou_tv_close_login", new Runnable() {
            @Override
            public void run() {
                // `cancel()` rather than `dismiss()` so the cancel listener runs and the game
                // hears `onLoginCancel`.
                cancel();
            }
        });
        // Only cancellation reaches here; `dismiss()` after a success or a failed login does not
        // trigger it.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                center.loginCancel();
            }
        });
        showPage(pageAccount, "xyyou_login_title_account");
    }

    /**
     * 打开登录窗口：账号页，填入最近一次登录的账号
     */
    void showLogin() {
        List<AccountRecord> records = new AccountStore(activity).getAll();
        // Prefills only an empty field, so text typed earlier survives reopening; the first stored
        // record supplies account and password.
        if (etAccount.length() == 0 && !records.isEmpty()) {
            etAccount.setText(records.get(0).account);
            etPassword.setText(records.get(0).password);
        }
        // The one-key button appears only when an assigned one-key username exists.
        btnOneKey.setVisibility(TextUtils.isEmpty(StringUtils.onekeyusername) ? View.GONE : View.VISIBLE);
        showPage(pageAccount, "xyyou_login_title_account");
        show();
    }

    @Override
    public void onBackPressed() {
        if (currentPage != pageAccount) {
            showPage(pageAccount, "xyyou_login_title_account");
        } else {
            // On the account page the default handling cancels the dialog, which reports
            // `loginCancel`.
            super.onBackPressed();
        }
    }

    private void login() {
        final String account = text(etAccount);
        final String password = text(etPassword);
        // Values are trimmed, so whitespace-only input counts as empty.
        if (account.isEmpty() || password.isEmpty()) {
            tip(string("xyyou_login_empty_account"));
            return;
        }
        // Example: "a"/"p" gives "&username=a&password=p".
        String[] to = XYApi.to(activity, new StringBuilder("&username=" + account + "&password=" + password));
        request(XYApi.get().login(to[0], to[1], "android"), new Result() {
            @Override
            public void ok(EData data) {
                center.loginSuccess(activity, data, password, "");
            }

            @Override
            public void fail(String msg) {
                // Unlike the other pages, a failed account login closes the dialog and also
                // reports `onLoginError` to the game.
                tip(msg);
                dismiss();
                center.loginError(msg);
            }
        });
    }

    private void register() {
        final String account = text(etRegAccount);
        final String password = text(etRegPassword);
        if (account.isEmpty() || password.isEmpty()) {
            tip(string("xyyou_login_empty_account"));
            return;
        }
        String[] to = XYApi.to(activity, new StringBuilder("&username=" + account + "&password=" + password));
        request(XYApi.get().register(to[0], to[1], "android"), new Result() {
            @Override
            public void ok(EData data) {
                // A successful registration logs the new account in straight away.
                center.loginSuccess(activity, data, password, "");
            }

            @Override
            public void fail(String msg) {
                tip(msg);
            }
        });
    }

    /** 启动时 getRegAccount 为本机分配的账号 */
    private void oneKeyLogin() {
        // Kept so the one-key password is stored with the account on success.
        final String password = StringUtils.onekeypassword;
        String[] to = XYApi.to(activity, new StringBuilder("&username=" + StringUtils.onekeyusername + "&password=" + password));
        request(XYApi.get().oneKeyLogin(to[0], to[1], "android"), new Result() {
            @Override
            public void ok(EData data) {
                center.loginSuccess(activity, data, password, "");
            }

            @Override
            public void fail(String msg) {
                tip(msg);
            }
        });
    }

    private void getCode() {
        String phone = text(etPhone);
        if (phone.isEmpty()) {
            tip(string("xyyou_login_empty_phone"));
            return;
        }
        String[] to = XYApi.to(activity, new StringBuilder("&mobile=" + phone));
        request(XYApi.get().getKey(to[0], to[1], "android"), new Result() {
            @Override
            public void ok(EData data) {
                // Success only shows a toast; nothing on the page changes.
                tip(string("xyyou_login_code_sent"));
            }

            @Override
            public void fail(String msg) {
                tip(msg);
            }
        });
    }

    private void phoneLogin() {
        final String phone = text(etPhone);
        String code = text(etCode);
        if (phone.isEmpty() || code.isEmpty()) {
            tip(string("xyyou_login_empty_code"));
            return;
        }
        String[] to = XYApi.to(activity, new StringBuilder("&mobile=" + phone + "&code=" + code));
        request(XYApi.get().mobileLogin(to[0], to[1], "android"), new Result() {
            @Override
            public void ok(EData data) {
                // Phone login stores an empty password and the phone number instead.
                center.loginSuccess(activity, data, "", phone);
            }

            @Override
            public void fail(String msg) {
                tip(msg);
            }
        });
    }

    /** modifyPass 验证原密码取得凭证，modifyPassHandle 凭它设新密码 */
    private void modifyPassword() {
        final String account = text(etModAccount);
        final String newPass = text(etNewPass);
        // All three fields are required; the old password is read again for the request.
        if (account.isEmpty() || text(etOldPass).isEmpty() || newPass.isEmpty()) {
            tip(string("xyyou_login_empty_modify"));
            return;
        }
        String[] to = XYApi.to(activity, new StringBuilder("&username=" + account + "&password=" + text(etOldPass)));
        request(XYApi.get().modifyPass(to[0], to[1], "android"), new Result() {
            @Override
            public void ok(EData data) {
                // The `key` from the first step authorises the second; the inner `to` shadows the
                // outer one.
                String[] to = XYApi.to(activity, new StringBuilder("&username=" + account + "&key=" + data.key + "&newpassword=" + newPass));
                request(XYApi.get().modifyPassHandle(to[0], to[1], "android"), new Result() {
                    @Override
                    public void ok(EData data) {
                        // Stores the new password with an empty token.
                        new AccountStore(activity).save(new AccountRecord(account, newPass, System.currentTimeMillis(), "", "", "0"));
                        tip(string("xyyou_login_modify_done"));
                        etAccount.setText(account);
                        etPassword.setText(newPass);
                        etOldPass.setText("");
                        etNewPass.setText("");
                        // Returns to the account page with the new credentials already filled in.
                        showPage(pageAccount, "xyyou_login_title_account");
                    }

                    @Override
                    public void fail(String msg) {
                        tip(msg);
                    }
                });
            }

            @Override
            public void fail(String msg) {
                tip(msg);
            }
        });
    }

    /**
     * 在 io 线程请求账号接口，结果回到主线程；code 非 200 时给出服务器的提示
     */
    static void request(Observable<XYCommonResp<EData>> call, final Result result) {
        // Results are posted to the main looper, so `Result` methods may touch views.
        final Handler main = new Handler(Looper.getMainLooper());
        // The request itself runs on the io scheduler.
        call.subscribeOn(Schedulers.io()).subscribe(new Subscriber<XYCommonResp<EData>>() {
            @Override
            public void onNext(final XYCommonResp<EData> resp) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resp.isSuccess()) {
                            result.ok(resp.result);
                        } else {
                            result.fail(resp.msg);
                        }
                    }
                });
            }

            @Override
            public void onError(final Throwable e) {
                e.printStackTrace();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every error, network or parsing, shows the same generic text.
                        result.fail("网络异常，请稍后重试");
                    }
                });
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    private void showPage(View page, String title) {
        // Exactly one page is visible at a time; the back link is hidden on the account page.
        pageAccount.setVisibility(page == pageAccount ? View.VISIBLE : View.GONE);
        pageRegister.setVisibility(page == pageRegister ? View.VISIBLE : View.GONE);
        pagePhone.setVisibility(page == pagePhone ? View.VISIBLE : View.GONE);
        pageModify.setVisibility(page == pageModify ? View.VISIBLE : View.GONE);
        tvBack.setVisibility(page == pageAccount ? View.GONE : View.VISIBLE);
        tvTitle.setText(string(title));
        currentPage = page;
    }

    private void tip(String msg) {
        DToastUtils.showBottomToast(activity, msg);
    }

    private int id(String type, String name) {
        return ResourceUtils.getId(activity, type, name);
    }

    private View view(String name) {
        return findViewById(id("id", name));
    }

    private String string(String name) {
        return activity.getString(id("string", name));
    }

    /**
     * Trimmed, so leading and trailing spaces never reach a request.
     */
    private static String text(EditText et) {
        return et.getText().toString().trim();
    }

    /**
     * Wraps a `Runnable` as a click handler on the view found by resource name.
     */
    private void click(String name, final Runnable action) {
        view(name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }
}
