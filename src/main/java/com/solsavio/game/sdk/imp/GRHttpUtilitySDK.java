/*
 * Each builder collects URL, params, charset, timeout and result type; request() runs it on the
 * calling thread, and request(tag, callback) runs it on a pool thread and posts the answer to the
 * main looper. Answers come back as the body string or as a Gson-parsed object.
 */
package com.solsavio.game.sdk.imp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.solsavio.game.sdk.GRHttp;
import com.solsavio.game.sdk.GRHttpUtility;
import com.solsavio.game.sdk.GRSDK;
import com.solsavio.mobile.base.GrRequestCallback;
import com.solsavio.mobile.utils.SolsaVioThreadManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's own HTTP plugin, on OkHttp. get()/post() hand out a fresh request builder, so pool
 * threads sharing the plugin do not mix their requests. With backup(true) a failed request is sent
 * once more to the backup domain; if that answers, the SDK switches to its backup domains
 * (GRSDK.setBackup).
 */
public class GRHttpUtilitySDK implements GRHttpUtility {

    private static final List<String> METHODS = Arrays.asList("init", "get", "post", "url", "params",
            "discover", "backup", "encode", "timeout", "userAgent", "request");
    private static final Gson GSON = new Gson();
    /**
     * Shared by every builder; built on the first init() with 15 s connect and read timeouts and
     * never replaced afterwards.
     */
    private static volatile OkHttpClient client;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String method = "GET";
    private String url;
    /**
     * Never null: params() maps null to empty, so execute can append or encode it without checks.
     */
    private String params = "";
    /**
     * Null means request() returns the body as a String; otherwise Gson parses it into this type.
     */
    private Type type;
    private boolean backup;
    private String charset = "UTF-8";
    /**
     * Milliseconds; 0 or less keeps the shared client's timeouts.
     */
    private int timeout;
    private String userAgent;

    public GRHttpUtilitySDK() {
    }

    private GRHttpUtilitySDK(String method) {
        this.method = method;
    }

    @Override
    public void init() {
        // Only the first call builds the client; execute calls init every time, so requests work
        // even if init was never called explicitly.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return METHODS.contains(methodName);
    }

    @Override
    public GRHttp get() {
        return new GRHttpUtilitySDK("GET");
    }

    @Override
    public GRHttp post() {
        return new GRHttpUtilitySDK("POST");
    }

    @Override
    public GRHttp url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public GRHttp params(String params) {
        this.params = params == null ? "" : params;
        return this;
    }

    @Override
    public GRHttp discover(Type type) {
        this.type = type;
        return this;
    }

    @Override
    public GRHttp backup(boolean backup) {
        this.backup = backup;
        return this;
    }

    @Override
    public GRHttp encode(String charset) {
        this.charset = charset;
        return this;
    }

    @Override
    public GRHttp timeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    @Override
    public GRHttp userAgent(String agent) {
        this.userAgent = agent;
        return this;
    }

    @Override
    public GRHttp request(final String tag, final GrRequestCallback callback) throws Exception {
        // Returns at once; the callback runs on the main thread and receives null whenever the
        // request threw.
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = request();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Object data = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGrRequestFinished(tag, data);
                    }
                });
            }
        });
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T request() throws Exception {
        String body;
        try {
            body = execute(url);
        } catch (IOException e) {
            if (!backup) {
                throw e;
            }
            GRSDK sdk = GRSDK.getInstance();
            // The six primary domains and their backups are paired by index; the first primary in
            // this order that is a prefix of the URL, with both sides non-empty, picks the retry
            // target.
            String[] primary = {sdk.getDomain(), sdk.getDomains(), sdk.getDomainTj(), sdk.getDomainMsdk(),
                    sdk.getDomainH5(), sdk.getDomainH5s()};
            String[] backups = {sdk.getDomainBackup(), sdk.getDomainsBackup(), sdk.getDomainTjBackup(),
                    sdk.getDomainMsdkBackup(), sdk.getDomainH5Backup(), sdk.getDomainH5sBackup()};
            String backupUrl = null;
            for (int i = 0; i < primary.length && backupUrl == null; i++) {
                if (primary[i].length() > 0 && backups[i].length() > 0 && url.startsWith(primary[i])) {
                    // Swaps only the domain prefix: with url = D + "/a?x=1" and D at index 2, the
                    // retry goes to getDomainTjBackup() + "/a?x=1".
                    backupUrl = backups[i] + url.substring(primary[i].length());
                }
            }
            if (backupUrl == null) {
                throw e;
            }
            body = execute(backupUrl);
            // only a backup that answers switches the SDK over; with neither answering the
            // caller sees the failure (initSDK: the network-error toast)
            sdk.setBackup(true);
        }
        // The cast is unchecked: assigning the result to a type other than the one given to
        // discover, or to a non-String when none was given, fails with ClassCastException at the
        // caller.
        if (type == null) {
            return (T) body;
        }
        return (T) GSON.fromJson(body, type);
    }

    private String execute(String target) throws IOException {
        init();
        Request.Builder builder = new Request.Builder();
        if ("POST".equals(method)) {
            // POST sends params as a form-encoded body in the chosen charset, which is also named
            // in the content type.
            builder.url(target).post(RequestBody.create(params.getBytes(Charset.forName(charset)),
                    MediaType.parse("application/x-www-form-urlencoded; charset=" + charset)));
        } else {
            // GET appends params to the query: target X?p=2 with params a=1 becomes X?p=2&a=1, and
            // X becomes X?a=1; empty params leave the target unchanged.
            builder.url(params.length() == 0 ? target : target + (target.contains("?") ? "&" : "?") + params).get();
        }
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        // A positive timeout derives a per-call client from the shared one, so its other settings
        // carry over, with a call timeout covering the whole call.
        OkHttpClient httpClient = timeout > 0 ? client.newBuilder().callTimeout(timeout, TimeUnit.MILLISECONDS).build() : client;
        try (Response response = httpClient.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                // Non-2xx statuses become IOException, so they also trigger the backup retry in
                // request().
                throw new IOException("HTTP " + response.code() + " " + target);
            }
            // The body is decoded with the same charset used for the request, not one the server
            // declares.
            return new String(response.body().bytes(), Charset.forName(charset));
        }
    }
}
