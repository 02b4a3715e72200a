/*
 * Holds the player's message list; each Datas entry has an id, title, content, time text and an
 * is_read integer.
 */
package com.solsavio.sdk.net.model;

import java.util.List;

/** Answer of do=notice: the player's messages. */
public class MsgFragmentJBean {

    /**
     * ret has no getter, so only data is readable.
     */
    private int ret;
    private List<Datas> data;

    public List<Datas> getData() {
        return data;
    }

    public static class Datas {
        private String id;
        private String title;
        private String content;
        private String time;
        /**
         * An integer read flag, not a boolean, kept as received.
         */
        private int is_read;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }

        public int getIs_read() {
            return is_read;
        }
    }
}
