/*
 * Holds an app id and an app name for each of six groups, with one check per field. Each check is
 * true only when its field is neither null nor empty. TextUtils.isEmpty treats null and "" alike,
 * so a whitespace-only value such as " " counts as present.
 */
package com.xy.common.xysdk.data;

import android.text.TextUtils;

public class XY2Config {
    /**
     * The fields are public with no defaults, so an unset field is null and its check returns
     * false.
     */
    public String baiduappid;
    public String baiduappname;
    public String baidusosoappid;
    public String baidusosoappname;
    public String gdtappid;
    public String gdtappname;
    public String kappid;
    public String kappname;
    public String tappid;
    public String tappname;
    public String ucappid;
    public String ucappname;

    public boolean isBaiduAppid() { return !TextUtils.isEmpty(baiduappid); }
    public boolean isBaiduAppname() { return !TextUtils.isEmpty(baiduappname); }
    public boolean isBaidusosoAppid() { return !TextUtils.isEmpty(baidusosoappid); }
    public boolean isBaidusosoAppname() { return !TextUtils.isEmpty(baidusosoappname); }
    public boolean isGDTAppid() { return !TextUtils.isEmpty(gdtappid); }
    public boolean isGDTAppname() { return !TextUtils.isEmpty(gdtappname); }
    public boolean isKappid() { return !TextUtils.isEmpty(kappid); }
    public boolean isKappname() { return !TextUtils.isEmpty(kappname); }
    public boolean isTappid() { return !TextUtils.isEmpty(tappid); }
    public boolean isTappname() { return !TextUtils.isEmpty(tappname); }
    public boolean isUCAppid() { return !TextUtils.isEmpty(ucappid); }
    public boolean isUCAppname() { return !TextUtils.isEmpty(ucappname); }
}
