package com.solsavio.sdk.net.model;

import java.util.List;

/** Answer of do=notice: the player's messages. */
public class MsgFragmentJBean {

    private int ret;
    private List<Datas> data;

    public List<Datas> getData() {
        return data;
    }

    public static class Datas {
    }
}
