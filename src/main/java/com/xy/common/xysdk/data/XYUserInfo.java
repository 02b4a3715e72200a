/*
 * Plain holder for an id and a token, both public strings.
 */
package com.xy.common.xysdk.data;

public class XYUserInfo {
    public String id;
    public String token;
}
