/*
 * JsonCallback base that also keeps a Context for subclasses, while the TypeToken goes to the
 * parent unchanged.
 */
package com.xy.common.xysdk.network;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ys.soul.callback.JsonCallback;

public abstract class XYJsonCallback<T> extends JsonCallback<T> {
    protected Context context;

    public XYJsonCallback(TypeToken<T> typeToken, Context context) {
        super(typeToken);
        this.context = context;
    }
}
