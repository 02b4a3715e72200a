/*
 * Callback with one no-argument method, success, carrying no result data.
 */
package com.xy.common.xysdk.Interface;

public interface XY2UserAgreementCallback {
    void success();
}
