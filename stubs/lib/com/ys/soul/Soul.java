// Stand-in for the Soul HTTP client library (com.ys.soul), written from its callers on top of OkHttp.
// Setting: system property "soul.hosts" = "host=http://127.0.0.1:PORT,host2=..." maps the hosts the code
// names to a base URL on this machine; it is read on every request.
package com.ys.soul;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class Soul {
    private static Application application;
    private static OkHttpClient client;

    public static void litBonfire(Application app, boolean debug) {
        application = app;
        getOkHttpClient();
    }

    public static Application getApplication() {
        return application;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(new HostMapInterceptor()).build();
        }
        return client;
    }

    public static GetRequest loopGet(String url) {
        return new GetRequest(url);
    }

    /** Rewrites scheme/host/port of requests whose host is mapped by the "soul.hosts" property. */
    public static class HostMapInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url();
            String map = System.getProperty("soul.hosts", "");
            for (String entry : map.split(",")) {
                int eq = entry.indexOf('=');
                if (eq <= 0) continue;
                if (!entry.substring(0, eq).trim().equalsIgnoreCase(url.host())) continue;
                HttpUrl base = HttpUrl.parse(entry.substring(eq + 1).trim());
                if (base == null) continue;
                url = url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
                request = request.newBuilder().url(url).build();
                break;
            }
            return chain.proceed(request);
        }
    }

    public static class GetRequest {
        private final String url;
        private static final Handler mainHandler = new Handler(Looper.getMainLooper());

        GetRequest(String url) {
            this.url = url;
        }

        public okhttp3.Response execute() throws IOException {
            return getOkHttpClient().newCall(new Request.Builder().url(url).get().build()).execute();
        }

        /** Runs the GET on a worker thread; parses the body into the callback's type; answers on the main thread. */
        public <T> void execute(final JsonCallback<T> callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    T body = null;
                    Throwable error = null;
                    try (okhttp3.Response response = execute()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        body = callback.convertResponse(response.body().string());
                    } catch (Throwable e) {
                        error = e;
                    }
                    final Response<T> result = new Response<T>(body, error);
                    final boolean ok = error == null && body != null;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                callback.onSuccess(result);
                            } else {
                                callback.onError(result);
                            }
                        }
                    });
                }
            }, "soul-get").start();
        }
    }
}
