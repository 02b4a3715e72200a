/*
 * Plain holder for one past login: account, password, phone, token, type and a time value, all set
 * together by the constructor and public for direct change.
 */
package com.xy.common.xysdk;

/**
 * 一条登录历史
 */
public class AccountRecord {
    public String account;
    public String password;
    public long time;
    public String phone;
    public String token;
    public String type;

    public AccountRecord(String account, String password, long time, String phone, String token, String type) {
        this.account = account;
        this.password = password;
        this.time = time;
        this.phone = phone;
        this.token = token;
        this.type = type;
    }
}
