/*
 * Keeps a login history in private SharedPreferences as one Gson JSON array under "records",
 * newest first. save reads the whole list through getAll, removes entries with the same account,
 * puts the new record at the head and writes the array back. Both methods are synchronized on the
 * instance, so another call on the same store cannot interleave with this read-modify-write.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.AccountRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录历史，最近的在前，同一账号只保留一条
 */
public class AccountStore {
    private static final String PREFS = "xy_account_store";
    private final SharedPreferences prefs;

    public AccountStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void save(AccountRecord record) {
        List<AccountRecord> list = getAll();
        // Walks backwards so removing index i does not shift entries still to be checked. A stored
        // entry with a null account never matches, and a new record with a null account removes
        // nothing.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).account != null && list.get(i).account.equals(record.account)) {
                list.remove(i);
            }
        }
        list.add(0, record);
        prefs.edit().putString("records", new Gson().toJson(list)).apply();
    }

    public synchronized List<AccountRecord> getAll() {
        String json = prefs.getString("records", "");
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<AccountRecord>>() {
        }.getType());
    }
}
