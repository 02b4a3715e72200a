/*
 * Builds a form-style query string from a map, in the map's own iteration order.
 */
package com.solsavio.sdk.net.utilss;

import java.net.URLEncoder;
import java.util.Map;

public class MapEncode {

    /** k=v&amp;... with URL-encoded keys and values. */
    public static String mapEncode(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // The separator goes only between pairs, so there is no leading '&', and an empty
                // map gives "".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value becomes empty, so {a=null} gives "a="; keys are not null-checked,
                // and URLEncoder turns spaces into '+'.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
