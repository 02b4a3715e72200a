/*
 * Callback with one method taking the boolean isforce about an update.
 */
package com.xy.common.xysdk.Interface;

public interface XYUpdateCallback {
    void onUpdateStatus(boolean isforce);
}
