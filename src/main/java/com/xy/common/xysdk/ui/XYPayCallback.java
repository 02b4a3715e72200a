/*
 * Receives one payment outcome: completion with the order id, or an error message.
 */
package com.xy.common.xysdk.ui;

public interface XYPayCallback {
    void onPayComplete(String msg);

    void onPayError(String msg);
}
