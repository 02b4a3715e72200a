/*
 * Device and UI helpers. setGrPhoneModel reads model, screen, device id, OAID, memory, CPU and
 * disk figures once from the activity and stores them in the static PhoneModel fields, which other
 * code such as the activation report reads later. getDeviceParams gives a stable id: the value
 * from PhoneBaseInfoHelper.getIMEI, otherwise an id kept under solsavio_device_uuid. The remaining
 * methods are small keyboard and dialog window tweaks.
 */
package com.solsavio.statistics.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solsavio.game.sdk.plugin.SolsavioMSAID;
import com.solsavio.game.sdk.utils.GRHttpUtils;
import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.PhoneBaseInfoHelper;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.sdk.net.model.PhoneModel;

import java.util.UUID;

public class Util {

    /** The device id: ANDROID_ID, or a random id kept in the prefs. */
    public static String getDeviceParams(Context context) {
        // length() is called on the result directly, so getIMEI is relied on to return a string,
        // empty when there is no id.
        String id = PhoneBaseInfoHelper.getIMEI(context);
        if (id.length() == 0) {
            id = ImageUtils.getStringKeyForValue(context, "solsavio_device_uuid");
            // The first call on a device with no id creates a random UUID and saves it, so later
            // calls and restarts return the same value until that pref is cleared.
            if (id.length() == 0) {
                id = UUID.randomUUID().toString();
                ImageUtils.setSharePreferences(context, "solsavio_device_uuid", id);
            }
        }
        return id;
    }

    /** The OAID from the MSA plugin, or "". */
    public static String getMSADeviceParams(Context context) {
        String oaid = SolsavioMSAID.getInstance().getDeviceID();
        // A null OAID becomes "", so PhoneModel.oaid and the report map never hold null from here.
        return oaid == null ? "" : oaid;
    }

    public static int getIntFromMateData(Context context, String key) {
        // Plain delegation to GRHttpUtils.getIntFromMateData.
        return GRHttpUtils.getIntFromMateData(context, key);
    }

    /** Fills PhoneModel with this device's data. */
    public static void setGrPhoneModel(Activity activity) {
        PhoneModel.device_model = Build.MODEL;
        PhoneModel.device_brand = Build.BRAND;
        PhoneModel.screen_resolution = ScreenUtils.getScreenResolution(activity);
        PhoneModel.system = Build.VERSION.RELEASE;
        PhoneModel.processor_model = PhoneBaseInfoHelper.getCpuName(activity);
        PhoneModel.device_id = getDeviceParams(activity);
        PhoneModel.oaid = getMSADeviceParams(activity);
        PhoneModel.app_version = CommonFunctionUtils.getSolsavioGameVersion(activity);
        PhoneModel.network = NetUtils.getNetworkStateName(activity);
        // totalMem and availMem are in bytes and stored as decimal strings, so 4 GiB becomes
        // "4294967296".
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        PhoneModel.memory = String.valueOf(mi.totalMem);
        PhoneModel.remain_memory = String.valueOf(mi.availMem);
        PhoneModel.cpu_count = String.valueOf(PhoneBaseInfoHelper.getNumCores());
        PhoneModel.cpu_max_frequency = PhoneBaseInfoHelper.getMaxCpuFreq();
        // Disk figures describe the internal data partition, in bytes.
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        PhoneModel.disk_size = String.valueOf(fs.getTotalBytes());
        PhoneModel.remain_disk_size = String.valueOf(fs.getAvailableBytes());
    }

    public static boolean checkInputMethodVisible(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Counts the keyboard as showing only when the field has focus and is the active input
        // target; isActive reports the target, not whether the keyboard is drawn.
        return imm != null && editText.hasFocus() && imm.isActive(editText);
    }

    public static void hideSoftInputForDialogFragment(EditText editText, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes through the field's window token, so the field must be attached to the
            // dialog's window.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /** Lets a dialog draw under display cutouts and keep the game's full screen. */
    public static void applyDialogCompat(Dialog dialog) {
        Window window = dialog.getWindow();
        // A dialog that has no window yet is left unchanged.
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Cutout modes exist only from Android 9 (API 28); SHORT_EDGES lets content extend into a
        // cutout on the short edges, and setAttributes pushes the change to the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }
}
