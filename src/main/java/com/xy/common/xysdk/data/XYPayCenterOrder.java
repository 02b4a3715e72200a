/*
 * isPaid puts the constant first, so a null state gives false instead of an exception.
 */
package com.xy.common.xysdk.data;

/**
 * 订单: returnOrderId / getOrderState 的 result
 */
public class XYPayCenterOrder {
    /** 平台订单号 */
    public String order_id;
    /** 支付页地址 */
    public String pay_url;
    /** 订单状态: "0" 未支付, "1" 已支付 */
    public String state;

    public boolean isPaid() {
        return "1".equals(state);
    }
}
