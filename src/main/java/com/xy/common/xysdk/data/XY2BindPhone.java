/*
 * Plain holder for the onekeyusername and onekeypassword strings.
 */
package com.xy.common.xysdk.data;

public class XY2BindPhone {
    public String onekeyusername;
    public String onekeypassword;
}
