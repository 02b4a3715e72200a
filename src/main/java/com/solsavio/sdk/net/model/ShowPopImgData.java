/*
 * Read-only holder for a notice reply: ret, title and img have getters only, so they are set
 * without any method shown here.
 */
package com.solsavio.sdk.net.model;

/** Answer of do=news: ret 1 when a pop-up notice (a picture with a title) is up. */
public class ShowPopImgData {

    private int ret;
    private String title;
    private String img;

    public int getRet() {
        return ret;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }
}
