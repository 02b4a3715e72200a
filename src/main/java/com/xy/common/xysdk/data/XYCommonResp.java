/*
 * Generic reply wrapper; isSuccess checks only for code 200 and ignores msg and result.
 */
package com.xy.common.xysdk.data;

/**
 * 通用返回: {"code":200,"msg":"...","result":...}
 */
public class XYCommonResp<T> {
    public int code;
    public String msg;
    public T result;

    public boolean isSuccess() {
        return code == 200;
    }
}
