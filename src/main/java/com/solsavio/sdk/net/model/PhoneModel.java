/*
 * Keeps device details in public static strings and turns four of them into a URL-encoded query
 * suffix. The strings start empty, so getBase works before anything fills them.
 */
package com.solsavio.sdk.net.model;

import java.net.URLEncoder;

/** The device's data, filled by statistics.util.Util.setGrPhoneModel. */
public class PhoneModel {

    public static String device_model = "";
    public static String device_brand = "";
    public static String screen_resolution = "";
    public static String system = "";
    public static String processor_model = "";
    public static String device_id = "";
    public static String oaid = "";
    public static String app_version = "";
    public static String network = "";
    public static String memory = "";
    public static String remain_memory = "";
    public static String cpu_count = "";
    public static String cpu_max_frequency = "";
    public static String disk_size = "";
    public static String remain_disk_size = "";

    /** The common device params every request appends: "&amp;k=v..." */
    public static String getBase() {
        // Example: with device_brand "A B" and the other three empty, it returns
        // "&device_id=&oaid=&device_brand=A+B&app_version=".
        return "&device_id=" + encode(device_id) + "&oaid=" + encode(oaid)
                + "&device_brand=" + encode(device_brand) + "&app_version=" + encode(app_version);
    }

    private static String encode(String value) {
        try {
            // A null field, possible because the fields are public, is encoded as empty.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so in practice this branch is not reached.
            return "";
        }
    }
}
