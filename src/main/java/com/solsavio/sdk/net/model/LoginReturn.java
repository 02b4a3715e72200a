/*
 * Session data from a login answer: the same status fields as CommenHttpResult plus the user id,
 * name and flags. Only sessionid, fcm and bindPhone have setters. GrBaseInfo.gSessionObj holds the
 * current instance.
 */
package com.solsavio.sdk.net.model;

/** Answer of sdk_passport.php do=login. */
public class LoginReturn {

    private int ret;
    private int error;
    private String msg;
    private String sessionid;
    private String uid;
    private String uname;
    private String fcm;
    /**
     * Stored as a string; the binding dialog sets it to "1" after a successful bind.
     */
    private String bindPhone;
    /**
     * An int with a getter and no setter.
     */
    private int check_verified;

    public int getRet() {
        return ret;
    }

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getFcm() {
        return fcm;
    }

    public void setFcm(String fcm) {
        this.fcm = fcm;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public int getCheck_verified() {
        return check_verified;
    }
}
