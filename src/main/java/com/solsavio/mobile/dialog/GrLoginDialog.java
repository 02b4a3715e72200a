/*
 * Shows the account login dialog. The user types an account or picks one from the saved history,
 * and onClick checks the input and passes it to GrLoginControl along with the dialog's
 * WeakHandler. The handler's messages stop the spinner, show the outcome and forward a result code
 * to SolsaVioCallBackListener.onLoginProcessListener. When no history was supplied through the
 * static setList before updata runs, the dialog instead asks GrLoginControl for a generated
 * account on a pool thread. That account arrives in onGrRequestFinished, which fills the fields,
 * snapshots the dialog and reports a registration. A static instance is set by the constructor and
 * cleared on dismiss and detach.
 */
package com.solsavio.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsavio.game.sdk.plugin.SolsavioIM;
import com.solsavio.mobile.SolsaVioCallBackListener;
import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.GrLoginControl;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.base.WeakHandler;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.mobile.widget.view.GrRegisterAgreementDialog;
import com.solsavio.sdk.net.model.FastRegResult;
import com.solsavio.sdk.net.model.LoginInfo;
import com.solsavio.sdk.net.model.LoginReturn;
import com.solsavio.sdk.net.model.RegInfo;
import com.solsavio.sdk.net.utilss.MD5;
import com.solsavio.statistics.util.GrRUtil;
import com.solsavio.statistics.util.ScreenUtils;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

import java.util.List;

public class GrLoginDialog extends GrSmallDialog {

    /**
     * Holds the most recently built dialog. The constructor overwrites it even when getInstance
     * already had one, and dismiss and onDetachedFromWindow reset it to null so that the next
     * getInstance builds a fresh dialog.
     */
    private static GrLoginDialog instance = null;

    private EditText accountEdit, pwdEdit;

    private TextView loginBtn, registerBtn, forgetPwd, loginAgreement;

    private ImageView loginMore, backBtn,logo;

    private PopupWindow pop;

    private LinearLayout accountLayout;

    private ListView listView;

    private ImageView imageRemote;

    private View loginProgress;

    private ImageView deleteAccount, deletePwd;

    private LoginHistoryAdapter loginHistoryAdapter;

    /**
     * Shared by every instance and read by updata, clickLoginMore and the adapter. It has to be
     * set through setList before updata runs: a null or empty list makes updata request a random
     * account and makes the more button do nothing.
     */
    private static List<LoginInfo> loginInfoList;

    /**
     * Recomputed on each login click by comparing the field with currPwd, then passed to
     * startLoginThread; setIsInput can also set it from outside.
     */
    private boolean isInput = false;  //false代表密码没有改变

    /**
     * Set when a login request starts and cleared by the handler after any result message, or at
     * once when validation fails. While it is true, onClick drops every click, loginProgress
     * included.
     */
    private boolean isLogining = false;

    private static final String TAG = "GrLoginDialog";

    /**
     * Buffers text given to setAccountText and setPasswordText, so values supplied before the
     * views exist are copied into the fields by updata.
     */
    private String accountEditText, pwdEditText;

    private FastRegResult fastResult;

    private CheckBox agreeBox;
    /**
     * True while the history popup is on screen. clickLoginMore toggles it, and closePopWindow and
     * the history row click reset it.
     */
    private boolean isShow = false;

    /**
     * The password as last filled by updata or by picking a history row. Example: pick a row whose
     * password is abc123 and log in untouched, and isInput is false; change it to abc1234 first,
     * and isInput is true.
     */
    private String currPwd = "";

    private boolean isAccountHasFocus = false;  // 账号是否是焦点
    private Dialog progressDialog = null;

    /**
     * Read in updata from the solsavio_phone_battery key as an int turned into text, then passed
     * unchanged with every login request.
     */
    private String battery = "";

    /**
     * Read from REGISTER_PROTOCOL_STATE. When it is true and solsavio_is_logined is false, updata
     * unchecks agreeBox, so the user must tick it before logging in.
     */
    private boolean isAgreeModel = false;


    /**
     * Registers itself as the shared instance, so a dialog created directly with new also replaces
     * whatever getInstance held.
     */
    public GrLoginDialog(Activity activity) {
        super(activity);
        instance = this;
    }

    /**
     * Creates the dialog lazily; the activity argument is ignored whenever an instance already
     * exists.
     */
    public static GrLoginDialog getInstance(Activity activity) {
        if (instance == null) {
            instance = new GrLoginDialog(activity);
        }
        return instance;
    }

    @Override
    public void show() {
        // Reports an SDK behavior event with code 3 after each show; dismiss reports code 4.
        super.show();
        GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 3);
    }

    @Override
    public void onStart() {
        onStart(0.9, 0.9).setOnOutSideListener();
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        View v = inflater.inflate(GrR.layout.gr_login, null);
        Log.i(TAG, "onCreate");
        return v;
    }

    @Override
    protected void initView(View v) {
        backBtn = v.findViewById(GrR.id.gr_dialog_title_bar_button_left);
        // With the left title button hidden, the back key listener below is the only way back out
        // of this dialog.
        backBtn.setVisibility(View.GONE);
        logo = v.findViewById(GrR.id.gr_dialog_title_bar_button);
        accountEdit = v.findViewById(GrR.id.gr_account_login_account);
        pwdEdit = v.findViewById(GrR.id.gr_account_login_password);
        loginBtn = v.findViewById(GrR.id.gr_account_login_log);
        loginBtn.setOnClickListener(this);
        registerBtn = v.findViewById(GrR.id.gr_account_login_reg);
        registerBtn.setOnClickListener(this);
        loginMore = v.findViewById(GrR.id.gr_account_login_more);
        loginMore.setOnClickListener(this);
        forgetPwd = v.findViewById(GrR.id.gr_login_forget_password);
        forgetPwd.setOnClickListener(this);
        accountLayout = v.findViewById(GrR.id.gr_account_layout);
        imageRemote = v.findViewById(GrR.id.gr_login_remote);
        loginProgress = v.findViewById(GrR.id.gr_login_progress);
        loginProgress.setOnClickListener(this);
        loginProgress.setVisibility(View.GONE);
        loginProgress.setOnClickListener(this);
        deleteAccount = v.findViewById(GrR.id.gr_login_del_account);
        deleteAccount.setOnClickListener(this);
        deletePwd = v.findViewById(GrR.id.gr_login_del_password);
        deletePwd.setOnClickListener(this);
        loginAgreement = v.findViewById(GrR.id.gr_tv_login_agreement);
        loginAgreement.setOnClickListener(this);
        setCanceledOnTouchOutside(false); //点击外面是否消失
        // Consumes only the back key's release and calls grExit instead of letting the dialog
        // cancel; the key press and every other key return false.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    GrAPI.getInstance().grExit(getActivity());
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    protected void updata(View v) {
        // Metadata SOLSAVIO_LOGO_SHOW equal to 1 swaps in gr_login_logo_tab; any other value keeps
        // the logo from the layout.
        int logoShow = Util.getIntFromMateData(getActivity(), "SOLSAVIO_LOGO_SHOW");
        if(logoShow==1){
            logo.setImageResource(GrR.drawable.gr_login_logo_tab);
        }

        // Copies the buffered values into the fields. currPwd is then read back from the field, so
        // an untouched prefilled password logs in with isInput false.
        accountEdit.setText(accountEditText);
        pwdEdit.setText(pwdEditText);
        currPwd = pwdEdit.getText().toString();

        // Both focus listeners close the history popup. They show the clear icon only when the
        // field gaining focus already has text, and losing focus always hides it.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String _inputStr = accountEdit.getText().toString();
                closePopWindow();
                if (hasFocus) {
                    if (_inputStr != null && !_inputStr.equals("")) {
                        deleteAccount.setVisibility(View.VISIBLE);
                    }
                    // isAccountHasFocus is only read for logging in onGrRequestFinished.
                    isAccountHasFocus = true;
                } else {
                    deleteAccount.setVisibility(View.GONE);
                    isAccountHasFocus = false;
                }
            }
        });

        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String _inputStr = pwdEdit.getText().toString();
                closePopWindow();
                if (hasFocus) {
                    if (_inputStr != null && !_inputStr.equals("")) {
                        deletePwd.setVisibility(View.VISIBLE);
                    }
                } else {
                    deletePwd.setVisibility(View.GONE);
                }
            }
        });

        // 没有登录历史时，明文显示密码并获取随机账号
        if (loginInfoList == null || loginInfoList.size() < 1) {
            pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // The request runs on a pool thread, and its answer comes back through
            // onGrRequestFinished, which overwrites both fields.
            getRandomAccount(getActivity());
        }

        // The agreement checkbox gates the login button in onClick.
        agreeBox = v.findViewById(GrR.id.gr_cbox_showpwd);

        battery = ImageUtils.getIntKeyForValue(getActivity(),"solsavio_phone_battery")+"";

        isAgreeModel = ImageUtils.getStringKeyForBoolValue(getActivity(),"REGISTER_PROTOCOL_STATE");

        boolean isLogined = ImageUtils.getStringKeyForBoolValue(getActivity(),"solsavio_is_logined");

        // The box is only ever unchecked here; in every other case it keeps the state it has from
        // the layout.
        if(isAgreeModel && !isLogined) {
            agreeBox.setChecked(false);
        }
    }

    /**
     * Stores the reference itself, not a copy, in the field shared by all dialogs.
     */
    public static void setList(List<LoginInfo> list) {
        loginInfoList = list;
    }

    @Override
    public void onClick(View v) {
        if (isLogining) {
            return;
        }

        if (v == loginBtn) {

            // The behavior event with code 9 is reported before the agreement check, so it fires
            // even when the click is rejected.
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 9);

            if (!agreeBox.isChecked()) {
                ToastUtils.toastShow(getActivity(), GrRUtil.getString(getActivity(),"gr_user_agreement_right"));
                return;
            }

            // The lock is taken before validation; either the failed check below or the handler
            // releases it.
            isLogining = true;
            String name = accountEdit.getText().toString();
            String pwd = pwdEdit.getText().toString();
            closePopWindow();
            if (currPwd.equals(pwd)) {
                isInput = false;
            } else {
                isInput = true;
            }
            // checkLoginInputText shows its own toast on failure, so the else branch only releases
            // the lock.
            if (checkLoginInputText(name, pwd)) {
                loginProgress.setVisibility(View.VISIBLE);
                Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), GrR.anim.gr_login_anim);
                // 利用LinearInterpolator对象使旋转过程没有加速和减速的变化
                operatingAnim.setInterpolator(new LinearInterpolator());
                // 通过imageView对象开启旋转动画
                imageRemote.startAnimation(operatingAnim);

                // The handler is registered on the shared GrLoginControl before the thread starts
                // so that result messages reach handleMessage, which detaches it again after the
                // first one.
                GrLoginControl.getInstance().setHandler(handler).startLoginThread(getActivity(), name, pwd, isInput,battery);

            } else {
                isLogining = false;
            }
        } else if (v == registerBtn) {

            new GrRegisterDialog(getActivity()).show();

        } else if (v == loginProgress) {
            // Reached only while isLogining is false; it stops the spinner and hides the overlay.
            imageRemote.clearAnimation();
            loginProgress.setVisibility(View.GONE);
        } else if (v == loginMore) {
            clickLoginMore();
        } else if (v == forgetPwd) {
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 11);
            new GrForgetPwdDialog(getActivity()).show();
        } else if (v == deleteAccount) {
            // Clearing the account also empties the password field. currPwd keeps its old value,
            // so retyping that same password still gives isInput false.
            accountEdit.setText("");
            pwdEdit.setText("");
            deleteAccount.setVisibility(View.GONE);
        } else if (v == deletePwd) {
            pwdEdit.setText("");
            deletePwd.setVisibility(View.GONE);
        } else if (v == loginAgreement) {
            new GrRegisterAgreementDialog(getActivity(),null).show();


        } else {
            Log.i("GrLoginDialog", "onClick default");
        }
    }

    private void exitLogin() {
        if (SolsaVioCallBackListener.onLoginProcessListener != null) {
            SolsaVioCallBackListener.onLoginProcessListener.sendEmptyMessage(-1);
        }
    }

    /**
     * Does nothing without history. The first call builds the popup with its width matched to
     * accountLayout at that moment, and later calls toggle it. Because closePopWindow sets pop to
     * null, the next click wraps the same listView and adapter in a new PopupWindow.
     */
    private void clickLoginMore() {
        if (loginInfoList == null || loginInfoList.size() < 1) {
            return;
        }
        if (pop == null) {
            if (loginHistoryAdapter == null) {
                loginHistoryAdapter = new LoginHistoryAdapter();
                listView = new ListView(getActivity());
                listView.setAdapter(loginHistoryAdapter);
            }
            pop = new PopupWindow(listView, accountLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            pop.setFocusable(true);
            pop.showAsDropDown(accountLayout);
            isShow = true;
        } else {
            if (isShow) {
                pop.dismiss();
                isShow = false;
            } else if (!isShow) {
                pop.showAsDropDown(accountLayout);
                isShow = true;
            }
        }
    }

    /**
     * Reports behavior code 5, then runs the request on the SolsaVioThreadManager pool. This
     * dialog is passed as the listener whose onGrRequestFinished receives the FastRegResult.
     */
    private void getRandomAccount(final Context context) {

        GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 5);

        Log.i("execute random account");
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                GrLoginControl.getInstance().getRandomAccount(context, FastRegResult.class.getName(), GrLoginDialog.this);
            }
        });
    }

    // 登录对说返回的参数进行操作
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {

        // Each branch stops the spinner and maps the message to resultCode: success gives 0,
        // network error -3, login failure -4, and parameter error -100. An input-format error or
        // an unmatched what keeps the initial -100.
        @Override
        public boolean handleMessage(Message msg) {
            int resultCode = -100;
            switch (msg.what) {
                case -96:  // 输入格式错误
                    imageRemote.clearAnimation();
                    loginProgress.setVisibility(View.GONE);
                    ToastUtils.toastShow(getActivity(), GrR.string.gr_input_form_error);
                    break;
                case -95: // 登录成功
                    resultCode = 0;
                    // dismiss also resets the static instance before the overlay is hidden.
                    dismiss();

                    GrLoginControl.clearAllDialog();

                    loginProgress.setVisibility(View.GONE);

                    // 开启绑定手机礼包规则且未绑定手机时，提示绑定手机
                    boolean isBindphone = ImageUtils.getStringKeyForBoolValue(getActivity(), "GAME_BIND_PHONE_GIFT_RULE");

                    // Only a bind value equal to the string 1 counts as bound; any other value
                    // shows the tips dialog while the rule is on.
                    if (isBindphone && !GrBaseInfo.gSessionObj.getBindPhone().equals("1")) {
                        GrBindPhoneGiftTipsDialog.getInstance(getActivity()).show();
                    }
                    break;
                case -99:  // 网络错误
                    resultCode = -3;
                    imageRemote.clearAnimation();
                    loginProgress.setVisibility(View.GONE);
                    ToastUtils.toastShow(getActivity(), GrR.string.gr_network_error);
                    break;
                case -98:  // 登录失败
                    resultCode = -4;
                    // msg.obj is cast to LoginReturn. With a null object only the spinner is
                    // stopped and no toast appears; otherwise the server message is preferred over
                    // the error code.
                    LoginReturn loginReturn = (LoginReturn) msg.obj;
                    imageRemote.clearAnimation();
                    loginProgress.setVisibility(View.GONE);
                    if (loginReturn != null) {

                        if(loginReturn.getMsg() != null){
                            ToastUtils.toastShow(getActivity(), loginReturn.getMsg());
                        } else {
                            ToastUtils.toastShow(getActivity(), "错误码 : " + loginReturn.getError());
                        }


                    }
                    break;

                case -97: // 参数错误
                    resultCode = -100;
                    imageRemote.clearAnimation();
                    loginProgress.setVisibility(View.GONE);
                    ToastUtils.toastShow(getActivity(), GrR.string.gr_error_parameters);
                    break;


                default:
                    break;

            }
            // Whatever the message, the lock is released, the handler is detached from
            // GrLoginControl by passing null, and resultCode is forwarded when a login process
            // listener is set.
            isLogining = false;
            GrLoginControl.getInstance().setHandler(null);
            if (SolsaVioCallBackListener.onLoginProcessListener != null) {
                SolsaVioCallBackListener.onLoginProcessListener.sendEmptyMessage(resultCode);
            }
            // Under Handler.Callback semantics, returning false leaves the message marked as not
            // handled.
            return false;
        }
    });

    /**
     * Rejects accounts shorter than 4 characters and passwords shorter than 6, checked in that
     * order so only the first problem is shown. For example, abc with any password fails on the
     * account. Lengths are counted without trimming, so spaces count.
     */
    public boolean checkLoginInputText(String name, String pwd) {
        if ((name == null) || name.length() < 4) {
            ToastUtils.toastShow(getActivity(), GrR.string.gr_grAcount_check);
            return false;
        } else if ((pwd == null) || pwd.length() < 6) {
            ToastUtils.toastShow(getActivity(), GrR.string.gr_password_null);
            return false;
        }

        return true;
    }

    // 选项列表
    class LoginHistoryAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public LoginHistoryAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reads loginInfoList's size, which is only reached through clickLoginMore after its
            // null and empty check.
            Log.i("GrLoginDialog", "loginInfoList size:" + loginInfoList.size());
        }


        @Override
        public int getCount() {
            return loginInfoList.size();
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int pos, View rowView, ViewGroup parent) {
            Log.i("GrLoginDialog", "getView position:" + pos);
            Holder holder;
            View rv = rowView;

            // Name and password are captured per binding, and each bind sets a new listener, so a
            // recycled row always fills the entry it currently shows.
            final String name = loginInfoList.get(pos).getU();
            final String password = loginInfoList.get(pos).getP();
            if (rv == null) {
                rv = inflater.inflate(GrR.layout.gr_login_history_popup, null);
                holder = new Holder();
                holder.view = rv.findViewById(GrR.id.gr_history_account);
                holder.image = rv.findViewById(GrR.id.gr_account_is_select);
                rv.setTag(holder);
            } else {
                holder = (Holder) rv.getTag();
            }
            if (holder != null) {
                rv.setId(pos);
                holder.setId(pos);
                holder.view.setText(name);

                // The check mark shows on the row whose account equals the current field text, so
                // notifyDataSetChanged after a pick moves it to the chosen row.
                String currName = accountEdit.getText().toString();
                if (name.equals(currName)) {
                    holder.image.setVisibility(View.VISIBLE);
                } else {
                    holder.image.setVisibility(View.GONE);
                }

                holder.view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Picking a row dismisses the popup but keeps pop, so the next more click
                        // reshows the same window. currPwd is set to the stored password, so
                        // logging in without editing sends isInput false.
                        pop.dismiss();
                        accountEdit.setText(name);
                        pwdEdit.setText(password);
                        currPwd = password;
                        isShow = false;
                        loginHistoryAdapter.notifyDataSetChanged();
                    }
                });
            }
            return rv;
        }

        class Holder {
            TextView view;

            ImageView image;

            public void setId(int pos) {
                view.setId(pos);
                this.image.setId(pos);
            }
        }

    }

    /**
     * Null is ignored. Otherwise the value is kept for updata and also written at once if the view
     * already exists, so it works both before and after the layout is built.
     */
    public void setAccountText(String name) {
        if (name == null) {
            return;
        }
        this.accountEditText = name;
        if (accountEdit != null) {
            accountEdit.setText(this.accountEditText);
        }
    }

    /**
     * Same pattern as setAccountText. currPwd is not changed here, only in updata and by a history
     * pick.
     */
    public void setPasswordText(String pwd) {
        if (pwd == null) {
            return;
        }
        this.pwdEditText = pwd;
        if (pwdEdit != null) {
            pwdEdit.setText(this.pwdEditText);
        }
    }

    public void setIsInput(boolean isInput) {
        this.isInput = isInput;
    }

    @Override
    public void dismiss() {
        // Clearing instance first lets getInstance build a new dialog while this one is still
        // closing; behavior code 4 is reported after the base dismiss.
        instance = null;
        super.dismiss();
        GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 4);
    }

    @Override
    public void onDetachedFromWindow() {
        instance = null;
        super.onDetachedFromWindow();
    }

    /**
     * Unlike the history row click, this also sets pop to null, so the popup is rebuilt with the
     * current accountLayout width next time. It does nothing while isShow is false.
     */
    private void closePopWindow() {
        if (isShow) {
            if (pop != null) {
                pop.dismiss();
                pop = null;
                isShow = false;
            }
        }
    }

    /**
     * 获取随机用户名回调
     * @param reqId
     * @param result
     */
    @Override
    public void onGrRequestFinished(String reqId, Object result) {
        Log.i("enter fast req");
        // A null result shows the network error toast and leaves both fields unchanged.
        FastRegResult regResult = (FastRegResult) result;

        if (regResult == null) {
            ToastUtils.toastShow(getActivity(), GrRUtil.getString(getActivity(), "gr_network_error"));
        } else {
            Log.i("fast req result not null, isAccountHasFocus is " + isAccountHasFocus);

            // A result with an empty name skips everything below, without any toast.
            if (regResult != null && !TextUtils.isEmpty(regResult.getUname())) {
                Log.i("uname = " + regResult.getUname());
                fastResult = regResult;

                if (accountEdit != null) {
                    accountEdit.setText(regResult.getUname());
                    Log.i("account not null");
                }
                if (pwdEdit != null) {
                    pwdEdit.setText(regResult.getPwd());
                    Log.i("wdp not null");
                }

                // After filling, the second branch runs only when both fields hold non-empty text.
                // With a generated name but an empty password, the fields are set and nothing is
                // saved or reported.
                if (fastResult == null || fastResult.getUname() == null) {
                    ToastUtils.toastShow(getActivity(), GrRUtil.getString(getActivity(), "gr_no_account_obtained"));
                } else if (accountEdit != null && pwdEdit != null
                        && accountEdit.getText().toString() != null && pwdEdit.getText().toString() != null
                        && !accountEdit.getText().toString().equals("") && !pwdEdit.getText().toString().equals("")) {
                    String name = accountEdit.getText().toString().trim();
                    String pwd = pwdEdit.getText().toString().trim();

                    // 截图保存账号到手机，并通知注册结果
                    ScreenUtils.saveBitmap(getActivity(), ScreenUtils.snapShotDialog(getActivity(), this));
                    ToastUtils.toastShow(getActivity(), GrRUtil.getString(getActivity(), "gr_save_account_to_phone"));

                    // The trimmed password is hashed with MD5 both for the publish call and for
                    // the RegInfo, so on this path listeners receive the hash rather than the
                    // typed text.
                    SolsavioIM.getInstance().publishRegister(name, MD5.getMD5String(pwd), "log", 1);
                    RegInfo info = new RegInfo();
                    info.setU(name);
                    info.setP(MD5.getMD5String(pwd));
                    callRegisterListener(0, info);
                }
            }
        }
    }

    @Override
    public void onTouchOutside() {
        // Hides the soft keyboard when it is showing for either field; the hide call always uses
        // accountEdit.
        boolean isInKeyVisible = Util.checkInputMethodVisible(getActivity(), accountEdit)
                || Util.checkInputMethodVisible(getActivity(), pwdEdit);
        if (isInKeyVisible) {
            Util.hideSoftInputForDialogFragment(accountEdit, getActivity());
        }
    }

    /**
     * 注册成功回调
     * @param msg
     * @param info
     */
    private void callRegisterListener(int msg, RegInfo info) {
        // Sends info as obj and msg as what to registerListener, and does nothing when no listener
        // is set. onGrRequestFinished passes 0 with the name and the hashed password.
        if (SolsaVioCallBackListener.registerListener != null) {
            Message message = new Message();
            message.obj = info;
            message.what = msg;
            SolsaVioCallBackListener.registerListener.sendMessage(message);
        }
    }

}
