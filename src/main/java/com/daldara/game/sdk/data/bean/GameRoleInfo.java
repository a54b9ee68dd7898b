/*
 * Plain mutable holder for a game role's details, handed to IPlatformSdk.commitGameRole. Every
 * getter returns the field as stored, and every setter overwrites it without any checks. Unset
 * strings stay null and unset numbers stay zero, so readers must handle both.
 */
package com.daldara.game.sdk.data.bean;

/**
 * 游戏角色信息
 */
public class GameRoleInfo {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * The level is kept as a string, so any numeric comparison requires the reader to parse it
     * first, e.g. "10" sorts before "9" as text.
     */
    private String roleLevel;
    /**
     * A long whose unit is not fixed by this class; whatever the caller sets is passed through
     * unchanged.
     */
    private long roleCTime;
    /**
     * Balance is a float, which holds only about seven significant digits, so a value like
     * 12345678.9 is stored as 12345679.
     */
    private float balance;
    /**
     * The VIP level is a string, like roleLevel, and is not validated.
     */
    private String roleVip;
    private String reincarnation;
    private String fightingCapacity;
    private String partyName;
    /**
     * An int whose meaning is not fixed here; it stays 0 unless a caller sets it.
     */
    private int uploadType;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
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

    public long getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public String getReincarnation() {
        return reincarnation;
    }

    public void setReincarnation(String reincarnation) {
        this.reincarnation = reincarnation;
    }

    public String getFightingCapacity() {
        return fightingCapacity;
    }

    public void setFightingCapacity(String fightingCapacity) {
        this.fightingCapacity = fightingCapacity;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }
}
