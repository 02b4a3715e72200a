// Stand-in for the Soul HTTP client's JSON callback (com.ys.soul.callback.JsonCallback): parses with Gson.
package com.ys.soul.callback;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.model.Response;

public abstract class JsonCallback<T> {
    private final TypeToken<T> typeToken;

    public JsonCallback(TypeToken<T> typeToken) {
        this.typeToken = typeToken;
    }

    public T convertResponse(String json) {
        return new Gson().fromJson(json, typeToken.getType());
    }

    public void onSuccess(Response<T> response) {
    }

    public void onError(Response<T> response) {
        Log.e("Soul", "request failed", response.getException());
    }
}
