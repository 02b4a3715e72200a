/*
 * Downloads a URL to a file on a pool thread and reports each stage to the caller's
 * GrUpdateHandler on the main thread. startUpdate opens the connection, gives it a new session id
 * and records the connection, handler and file path under that id, then queues the download. The
 * download reports a connection result first, then each change of percentage, then success or an
 * exception. Every report looks up the handler when it is delivered, so after clearUrlConnection
 * removes it, any reports still queued are dropped. All three maps are read and written under the
 * instance lock.
 */
package com.solsavio.mobile.service;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.utils.SolsaVioThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Background downloads, one session per startUpdate. The session keeps its GrUpdateHandler until
 * clearUrlConnection; the callbacks arrive on the main thread.
 */
public class GrCheckEnvironment {

    /**
     * Created lazily by the synchronized getInsatnce, so all callers share one set of sessions.
     */
    private static GrCheckEnvironment instance;

    /**
     * Every callback is posted through this main-looper handler, so handlers always run on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by session id; clearUrlConnection removes from connections and handlers, while
     * filePaths is never cleared.
     */
    private final Map<Integer, HttpURLConnection> connections = new HashMap<Integer, HttpURLConnection>();
    private final Map<Integer, GrUpdateHandler> handlers = new HashMap<Integer, GrUpdateHandler>();
    private final Map<Integer, String> filePaths = new HashMap<Integer, String>();
    /**
     * Ids start at 1, so -1 can never be confused with a real session.
     */
    private int lastSessionId;

    private GrCheckEnvironment() {
    }

    public static synchronized GrCheckEnvironment getInsatnce() {
        if (instance == null) {
            instance = new GrCheckEnvironment();
        }
        return instance;
    }

    /**
     * Starts downloading url into the folder path (file name = the URL's last segment); resume
     * continues a file already there. Returns the session id, or -1 when the URL is bad.
     */
    public synchronized int startUpdate(String url, String path, final boolean resume, Object extra,
                                        GrUpdateHandler handler, Context context) {
        final HttpURLConnection conn;
        try {
            // Opening a connection does not contact the server yet; only a URL that cannot be
            // parsed or opened ends up here, and it returns -1 without using up a session id.
            conn = (HttpURLConnection) new URL(url).openConnection();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // Assigned only after the connection exists, so failed URLs leave no gaps in the ids.
        final int sessionId = ++lastSessionId;
        final File file = new File(path, Uri.parse(url).getLastPathSegment());
        // Everything is registered before the task is queued, so the first callback already finds
        // its handler.
        connections.put(sessionId, conn);
        handlers.put(sessionId, handler);
        filePaths.put(sessionId, file.getAbsolutePath());
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                download(sessionId, conn, file, resume);
            }
        });
        return sessionId;
    }

    private void download(int sessionId, HttpURLConnection conn, File file, boolean resume) {
        try {
            file.getParentFile().mkdirs();
            // Resuming only counts when the file already has bytes; otherwise the download starts
            // from zero and overwrites the file.
            long done = resume && file.exists() ? file.length() : 0;
            if (done > 0) {
                // Asks the server to send only the part after the bytes already on disk.
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            // Any code other than 200 or 206 is passed to the connection callback as it is (for
            // example 404) and nothing is written.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                connectionCallback(sessionId, code);
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // A 200 answer to a range request means the whole file is coming again, so the
                // count restarts and the file is overwritten instead of appended to.
                done = 0;
            }
            // Code 0 tells the connection callback that the server accepted the request.
            connectionCallback(sessionId, 0);
            // With 400 bytes on disk and a 206 answer of 600 bytes, total is 1000.
            long total = done + conn.getContentLength();
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, done > 0)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    // In long arithmetic; continuing the example, after 100 more bytes done is
                    // 500, so 500 * 100 / 1000 gives 50.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Only a change of percentage is posted, which keeps the callbacks to about
                    // one per percent instead of one per 8 KB block.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        percentCallback(sessionId, percent);
                    }
                }
            }
            // Reached only after try-with-resources has closed both streams, so the file is
            // complete on disk when success is reported.
            successCallback(sessionId);
        } catch (Exception e) {
            Log.i("GrCheckEnvironment", "download " + sessionId + " stopped: " + e);
            exceptionCallback(sessionId, e);
        } finally {
            // The connection is closed whatever the outcome; its entry stays in connections until
            // clearUrlConnection.
            conn.disconnect();
        }
    }

    private void connectionCallback(final int sessionId, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The handler is looked up at delivery time, not at post time, so a session
                // cleared in the meantime gets no callback.
                GrUpdateHandler handler = getHandler(sessionId);
                if (handler != null && handler.httpCreateConnectionCallback != null) {
                    handler.httpCreateConnectionCallback.callback(sessionId, code);
                }
            }
        });
    }

    private void percentCallback(final int sessionId, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GrUpdateHandler handler = getHandler(sessionId);
                if (handler != null && handler.onlyPercentCallback != null) {
                    handler.onlyPercentCallback.callback(sessionId, percent);
                }
            }
        });
    }

    private void successCallback(final int sessionId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GrUpdateHandler handler = getHandler(sessionId);
                if (handler != null && handler.succesCallback != null) {
                    handler.succesCallback.callback(sessionId, 0);
                }
            }
        });
    }

    private void exceptionCallback(final int sessionId, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GrUpdateHandler handler = getHandler(sessionId);
                if (handler != null && handler.exceptionCallback != null) {
                    handler.exceptionCallback.callback(sessionId, 1, e);
                }
            }
        });
    }

    /**
     * Synchronized because the main thread reads this map while other threads may change it.
     */
    private synchronized GrUpdateHandler getHandler(int sessionId) {
        return handlers.get(sessionId);
    }

    /** Stops the session's download (if still running) and forgets its handler. */
    public void clearUrlConnection(int sessionId, GrUpdateHandler handler) {
        HttpURLConnection conn;
        // Only the map updates hold the lock; the disconnect runs later on a pool thread, outside
        // it.
        synchronized (this) {
            conn = connections.remove(sessionId);
            handlers.remove(sessionId);
        }
        if (conn != null) {
            SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    conn.disconnect();
                }
            });
        }
    }

    /** null once the session has ended. */
    public synchronized HttpURLConnection getURLConnection(int sessionId) {
        return connections.get(sessionId);
    }

    /** The file the session downloads to; still known after the session ended. */
    public synchronized String getFilePath(int sessionId) {
        // Paths are never removed, so this works for any id that startUpdate returned.
        return filePaths.get(sessionId);
    }
}
