/*
 * Stores the saved account list as Gson JSON, along with agreement markers, in the private
 * "xy_prefs" file.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.data.XYAccount;

import java.util.ArrayList;

public class PreferenceUtils {
    private static final String PREFS = "xy_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ArrayList<XYAccount> getAccountList(Context context) {
        String json = prefs(context).getString("accountList", "");
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken keeps the element type, so Gson rebuilds XYAccount objects
        // rather than generic maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<XYAccount>>() {
        }.getType());
    }

    public static void setAccountList(Context context, ArrayList<XYAccount> list) {
        // Replaces the whole stored list, so callers must pass the complete list.
        prefs(context).edit().putString("accountList", new Gson().toJson(list)).apply();
    }

    public static String getAgreementVersion(Context context) {
        return prefs(context).getString("agreementVersion", "");
    }

    public static int getUserAgreem(Context context) {
        // Returns 0 until setUserAgreem stores another value.
        return prefs(context).getInt("userAgreem", 0);
    }

    public static void setUserAgreem(Context context, int agreed) {
        prefs(context).edit().putInt("userAgreem", agreed).apply();
    }
}
