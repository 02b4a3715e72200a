/*
 * Pairs a status code with the list of stored LoginInfo entries, each holding a u and a p string.
 */
package com.solsavio.sdk.net.model;

import java.util.List;

/** Answer of do=getuuid: the accounts used on this device. */
public class HistoryLoginResult {

    private int ret;
    private List<LoginInfo> data;

    public int getRet() {
        return ret;
    }

    public List<LoginInfo> getData() {
        return data;
    }
}
