// Stand-in for the MSA OAID device-id SDK wrapper (device service: plain stand-in). A JVM has no MSA
// service, so it answers with an empty oaid.
package com.xy.common.xysdk.util;

import android.content.Context;

public class MsaOaidProvider {
    public interface OaidCallback {
        void onOaid(String oaid);
    }

    public static void requestOaid(Context context, OaidCallback callback) {
        callback.onOaid("");
    }
}
