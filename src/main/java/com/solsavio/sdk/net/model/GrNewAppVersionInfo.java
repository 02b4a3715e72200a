/*
 * Read-only fields for the update answer: the status, version name, APK URL, an integer size and
 * the release notes in content, each exposed only through a getter.
 */
package com.solsavio.sdk.net.model;

/** Answer of /user/version_update.php: ret 1 names a newer version and where its APK is. */
public class GrNewAppVersionInfo {

    private int ret;
    private String version;
    private String url;
    private int size;
    private String content;

    public int getRet() {
        return ret;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public int getSize() {
        return size;
    }

    public String getContent() {
        return content;
    }
}
