/*
 * Plain pair of account and password strings in public fields.
 */
package com.xy.common.xysdk.data;

public class XYAccount {
    public String account;
    public String password;
}
