/*
 * Maps resource names to the app's run-time resource ids through reflection, so the code reaches
 * its layouts, views, strings and styles by ids found in the app's own package. init walks each
 * nested class, using the class's simple name as the resource type and each static int field's
 * name as the resource name. It stores the id that getIdentifier returns. Once inited is set,
 * later init calls return at once, so GrSmallDialog and GrLinearLayout can call init freely before
 * reading any id. Until init has run, every field is 0.
 */
package com.solsavio.mobile.base;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The SDK's resource ids, looked up by name in the app's package (getIdentifier) by init(Context).
 */
public class GrR {

    /**
     * volatile so isInited sees the flag that init set on another thread without taking the lock.
     */
    private static volatile boolean inited;

    /** Fills every field of the nested classes; safe to call again and from any thread. */
    public static synchronized void init(Context context) {
        // A second call returns at once, so ids are resolved once per process, in the package of
        // the first context given.
        if (inited) {
            return;
        }
        String pkg = context.getPackageName();
        // Only nested classes are scanned. Their simple names (anim, drawable, id, layout, string,
        // style) are passed as the resource type, so they must keep exactly these lowercase names.
        for (Class<?> type : GrR.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                // Only static int fields are set; a field of any other type in a nested class is
                // left alone.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                    try {
                        // getIdentifier returns 0 for a name the package lacks, so a missing
                        // resource leaves its field at 0 with no error. For example,
                        // layout.gr_login is looked up as name "gr_login" of type "layout".
                        field.setInt(null, context.getResources().getIdentifier(field.getName(), type.getSimpleName(), pkg));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Set only after every field is filled, so the flag never reports a half-filled table.
        inited = true;
    }

    /**
     * Reads the flag without the lock; it is true only once every field has been filled.
     */
    public static boolean isInited() {
        return inited;
    }

    /**
     * Field names here and below must equal the resource names exactly; renaming a field makes it
     * look up a different resource.
     */
    public static class anim {
        public static int gr_login_anim;
    }

    /**
     * Drawable ids, resolved under type "drawable".
     */
    public static class drawable {
        public static int gr_bbs_logo;
        public static int gr_game_icon_default;
        public static int gr_login_logo_tab;
    }

    /**
     * View ids, resolved under type "id"; the comments inside only group the fields, and the
     * lookup ignores them.
     */
    public static class id {
        public static int gr_account_is_select;
        public static int gr_account_layout;
        public static int gr_account_login_account;
        public static int gr_account_login_log;
        public static int gr_account_login_more;
        public static int gr_account_login_password;
        public static int gr_account_login_reg;
        public static int gr_btn_download;
        public static int gr_btn_getgift;
        public static int gr_btn_gift_code_ok;
        public static int gr_btn_sure_cancel;
        public static int gr_btn_sure_download;
        public static int gr_cbox_showpwd;
        public static int gr_dialog_title_bar_button;
        public static int gr_dialog_title_bar_button_left;
        public static int gr_gift_gameicon;
        public static int gr_history_account;
        public static int gr_img_gameicon;
        public static int gr_img_gift_detail_icon;
        public static int gr_img_sure_gameicon;
        public static int gr_listview_fragment_download;
        public static int gr_listview_fragment_gift;
        public static int gr_listview_fragment_msg;
        public static int gr_login_del_account;
        public static int gr_login_del_password;
        public static int gr_login_forget_password;
        public static int gr_login_progress;
        public static int gr_login_remote;
        public static int gr_pay_game_coin;
        public static int gr_pay_intercept_msg;
        public static int gr_pay_intercept_okButtom;
        public static int gr_pay_part_layout_alipay;
        public static int gr_pay_part_layout_weichat;
        public static int gr_pay_rmb_coin;
        public static int gr_pay_title_bar_button_close;
        public static int gr_pay_title_bar_titletext;
        public static int gr_pc_close;
        public static int gr_pc_fragment;
        public static int gr_pc_tab_download;
        public static int gr_pc_tab_gift;
        public static int gr_pc_tab_msg;
        public static int gr_progress_tip;
        public static int gr_time;
        public static int gr_title;
        public static int gr_tv_game_introduce;
        public static int gr_tv_gamename;
        public static int gr_tv_gift_all;
        public static int gr_tv_gift_code;
        public static int gr_tv_gift_code_title;
        public static int gr_tv_gift_deadline;
        public static int gr_tv_gift_detail_content;
        public static int gr_tv_gift_detail_deadline;
        public static int gr_tv_gift_detail_name;
        public static int gr_tv_gift_mine;
        public static int gr_tv_gift_name;
        public static int gr_tv_gift_surplus;
        public static int gr_tv_login_agreement;
        public static int gr_tv_msg_detail_content;
        public static int gr_tv_msg_detail_time;
        public static int gr_tv_msg_detail_title;
        public static int gr_tv_msg_state;
        public static int gr_tv_msg_time;
        public static int gr_tv_msg_title;
        public static int gr_tv_sure_gamename;
        public static int gr_version_update;
        public static int gr_ysdk_dialog_title_bar_button_close;
        public static int gr_ysdk_dialog_title_bar_titletext;
        public static int gr_ysdk_pay_game_coin;
        public static int gr_ysdk_pay_part_layout_alipay;
        public static int gr_ysdk_pay_part_layout_phonecard;
        public static int gr_ysdk_pay_part_layout_qqcard;
        public static int gr_ysdk_pay_part_layout_qqcoin;
        public static int gr_ysdk_pay_part_layout_qqwallet;
        public static int gr_ysdk_pay_part_layout_weichat;
        public static int gr_ysdk_pay_rmb_coin;
        // login-side dialogs
        public static int gr_register_close;
        public static int gr_register_account;
        public static int gr_register_password;
        public static int gr_register_submit;
        public static int gr_forget_close;
        public static int gr_forget_account;
        public static int gr_forget_phone;
        public static int gr_forget_get_code;
        public static int gr_forget_code;
        public static int gr_forget_new_password_layout;
        public static int gr_forget_new_password;
        public static int gr_forget_submit;
        public static int gr_agreement_close;
        public static int gr_bind_phone_close;
        public static int gr_bind_phone_number;
        public static int gr_bind_phone_get_code;
        public static int gr_bind_phone_code;
        public static int gr_bind_phone_submit;
        public static int gr_bind_tips_later;
        public static int gr_bind_tips_go;
        public static int gr_exit_cancel;
        public static int gr_exit_sure;
        public static int gr_notice_title;
        public static int gr_notice_img;
        public static int gr_notice_close;
    }

    /**
     * Layout ids, resolved under type "layout".
     */
    public static class layout {
        public static int gr_float_view;
        public static int gr_game_download_sure_pop;
        public static int gr_get_gift_code_dialog;
        public static int gr_listview_fragment_personcenter_download;
        public static int gr_listview_fragment_personcenter_gift;
        public static int gr_listview_fragment_personcenter_msg;
        public static int gr_login;
        public static int gr_login_history_popup;
        public static int gr_pay_frame;
        public static int gr_pay_frame_ysdk;
        public static int gr_pay_intercept_ysdk;
        public static int gr_personcenter;
        public static int gr_personcenter_download_fragment;
        public static int gr_personcenter_gift_detail;
        public static int gr_personcenter_gift_fragment;
        public static int gr_personcenter_msg_detail;
        public static int gr_personcenter_msg_fragment;
        public static int gr_version_update;
        // login-side dialogs
        public static int gr_register;
        public static int gr_forget_pwd;
        public static int gr_agreement;
        public static int gr_bind_phone;
        public static int gr_bind_phone_tips;
        public static int gr_exit;
        public static int gr_game_notice;
    }

    /**
     * String ids, resolved under type "string".
     */
    public static class string {
        public static int gr_error_parameters;
        public static int gr_grAcount_check;
        public static int gr_input_form_error;
        public static int gr_msg_read;
        public static int gr_msg_unread;
        public static int gr_network_error;
        public static int gr_password_null;
        public static int gr_pc_tab_msg;
        public static int gr_update_later;
        public static int gr_update_now;
        public static int gr_update_title;
        public static int gr_version_download_progress;
        public static int gr_version_download_progress_2;
        public static int gr_version_update_loaded;
        public static int gr_version_update_loading;
        // login-side dialogs
        public static int gr_code_sent;
        public static int gr_code_checked;
        public static int gr_reset_password;
        public static int gr_reset_password_ok;
        public static int gr_bind_phone_ok;
        public static int gr_phone_error;
        public static int gr_code_null;
    }

    /**
     * Style ids, resolved under type "style"; GrSmallDialog takes gr_LoginDialog as its theme.
     */
    public static class style {
        public static int gr_LoginDialog;
        public static int gr_PayDialog_ysdk;
        public static int gr_dialogWindowAnim;
    }
}
