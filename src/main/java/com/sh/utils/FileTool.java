/*
 * Small static file helpers. Local reads return null and the remote read returns "" on any
 * failure. Writes and deletes swallow errors, and all text is treated as UTF-8.
 */
package com.sh.utils;

import com.ys.soul.Soul;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 文件读写
 */
public class FileTool {

    public static String readFile(String path) {
        File file = new File(path);
        // Missing paths and directories both give null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 阻塞读取远程文本，失败返回 ""
     */
    public static String readRemoteFile(String url) {
        try (okhttp3.Response response = Soul.loopGet(url).execute()) {
            // A non-success HTTP status also yields "", so callers cannot tell it apart from an
            // empty body.
            return response.isSuccessful() ? response.body().string() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void writeFile(String content, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // Parents are created first because FileOutputStream fails when the directory is
            // missing; an existing file is truncated.
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void delete(String path) {
        File file = new File(path);
        // listFiles is null for a plain or missing path, which ends the recursion. Children go
        // first because a non-empty directory will not delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child.getAbsolutePath());
            }
        }
        file.delete();
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
