/*
 * Lists a game's gifts. Each GiftDatas entry has display text, an image, an expiry string, counts
 * and flags, and the hd id.
 */
package com.solsavio.sdk.net.model;

import java.util.List;

/** Answer of do=gamecode: the game's gifts. */
public class GiftFragmentJBean {

    /**
     * ret has no getter, so callers can read only data.
     */
    private int ret;
    private List<GiftDatas> data;

    public List<GiftDatas> getData() {
        return data;
    }

    public static class GiftDatas {
        private String name;
        /**
         * num is a string, so any counting requires the caller to parse it.
         */
        private String num;
        /**
         * The expiry date is kept as unparsed text.
         */
        private String e_date;
        private String img;
        private String game_id;
        /**
         * had and is_bp are integer flags whose meaning this class does not define.
         */
        private int had;
        private int is_bp;
        private String hd;
        private String content;

        public String getName() {
            return name;
        }

        public String getNum() {
            return num;
        }

        public String getE_date() {
            return e_date;
        }

        public String getImg() {
            return img;
        }

        public String getGame_id() {
            return game_id;
        }

        public int getHad() {
            return had;
        }

        public int getIs_bp() {
            return is_bp;
        }

        /** The gift's id, sent back as hd when claiming. */
        public String getHd() {
            return hd;
        }

        public String getContent() {
            return content;
        }
    }
}
