/*
 * Holder for the single url string of a version reply.
 */
package com.xy.common.xysdk.data;

public class XYVersionResult {
    public String url;
}
