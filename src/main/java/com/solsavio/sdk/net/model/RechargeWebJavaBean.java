/*
 * GrControlAllPay hands this to its callback; it holds the status, message, order id and pay_url.
 */
package com.solsavio.sdk.net.model;

/** Answer of pay/sdk/index.php (H5 pay). */
public class RechargeWebJavaBean {

    private int ret;
    private String msg;
    private String orderid;
    private String pay_url;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPay_url() {
        return pay_url;
    }
}
