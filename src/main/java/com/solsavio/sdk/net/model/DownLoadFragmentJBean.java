/*
 * Wraps a list of downloadable games. Each DownLoadList entry holds an id, image, name, intro
 * text, download URL and an integer size, all read-only.
 */
package com.solsavio.sdk.net.model;

import java.util.List;

/** Answer of do=gamelist: games to download. */
public class DownLoadFragmentJBean {

    /**
     * ret has no getter, so only data can be read from outside.
     */
    private int ret;
    private List<DownLoadList> data;

    public List<DownLoadList> getData() {
        return data;
    }

    public static class DownLoadList {
        private String game_id;
        private String game_img;
        private String game_name;
        private String game_intr;
        private String down_url;
        private int size;

        public String getGame_id() {
            return game_id;
        }

        public String getGame_img() {
            return game_img;
        }

        public String getGame_name() {
            return game_name;
        }

        public String getGame_intr() {
            return game_intr;
        }

        public String getDown_url() {
            return down_url;
        }

        public int getSize() {
            return size;
        }
    }
}
