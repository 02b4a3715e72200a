/*
 * Plain holder that GRVerify.parseAuthResult fills from the auth answer; it has no logic of its
 * own.
 */
package com.solsavio.game.sdk.verify;

/** The result of the token verify at GR_AUTH_URL. */
public class GRToken {

    /**
     * True only when the answer's ret was 1; also false for empty or unparsable answers.
     */
    private boolean suc;
    /**
     * Server message, or a fixed local message when the answer was empty or could not be parsed;
     * null when the answer had none.
     */
    private String msg;
    /**
     * 0 when the data object or the field is absent, as optInt supplies.
     */
    private int userID;
    /**
     * The string fields stay null when the answer lacks them.
     */
    private String sdkUserID;
    private String username;
    private String sdkUsername;
    private String token;
    private String extension;
    /**
     * Defaults to 0 like userID when absent.
     */
    private int verified_pop;

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public void setSdkUsername(String sdkUsername) {
        this.sdkUsername = sdkUsername;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getVerified_pop() {
        return verified_pop;
    }

    public void setVerified_pop(int verified_pop) {
        this.verified_pop = verified_pop;
    }
}
