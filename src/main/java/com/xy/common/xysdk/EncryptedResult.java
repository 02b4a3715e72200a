/*
 * JSON holder that uses Gson names to map the short keys o and t onto data and key.
 */
package com.xy.common.xysdk;

import com.google.gson.annotations.SerializedName;

/**
 * 加密结果 {"o": 密文, "t": 密钥}
 */
public class EncryptedResult {
    @SerializedName("o")
    public String data;
    @SerializedName("t")
    public String key;
}
