/*
 * Settings holder whose flags are strings with "0" defaults; agreementVersion and trigger start
 * null, so readers must check them.
 */
package com.xy.common.xysdk.data;

import java.util.List;

public class XY2Settings {
    public String XYTheme = "default";
    public String autologin = "0";
    public String agreementSet = "0";
    public String agreementVersion;
    public List<String> trigger;
    public String public_show = "0";
    public String notice_show = "0";
    public String notice_content = "";
    public String game_age_notice = "0";
}
