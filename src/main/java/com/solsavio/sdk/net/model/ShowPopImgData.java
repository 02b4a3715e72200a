package com.solsavio.sdk.net.model;

/** Answer of do=news: ret 1 with data when a pop-up notice is up (img may be empty). */
public class ShowPopImgData {

    private int ret;
    private Data data;

    public int getRet() {
        return ret;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String title;
        private String content;
        private String img;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImg() {
            return img;
        }
    }
}
