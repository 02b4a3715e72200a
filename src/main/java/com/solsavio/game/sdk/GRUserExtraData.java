/*
 * Plain mutable holder for the role data a game submits; it validates nothing, so every field
 * stays null or 0 until set and each getter returns exactly what was stored.
 */
package com.solsavio.game.sdk;

/** Role data the game submits; dataType 3 = entering the game. */
public class GRUserExtraData {
    private int dataType;
    private String roleID;
    private String roleName;
    /**
     * Level, money and VIP are strings, so the game passes them already formatted; nothing in this
     * class parses them.
     */
    private String roleLevel;
    private String serverID;
    private String serverName;
    private String moneyNum;
    private String vip;
    /**
     * Kept as a raw long; this class gives it no unit, so sender and receiver have to agree on
     * one.
     */
    private long roleCreateTime;
    /**
     * Defaults to 0 when never set, which a reader cannot tell apart from a real 0.
     */
    private long power;
    /**
     * Profession and gender are free strings with no fixed set of values here.
     */
    private String profession;
    private String gender;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
