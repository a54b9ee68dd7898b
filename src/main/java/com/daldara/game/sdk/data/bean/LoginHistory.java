/*
 * One row of the login_history table as read by LoginHistoryService.getAll. The password holds the
 * encoded value that saveLoginHistory writes, not the text the user typed.
 */
package com.daldara.game.sdk.data.bean;

/**
 * 登录历史记录
 */
public class LoginHistory {
    private String uid;
    private String account;
    private String password;
    /**
     * Kept as a string to match the text column; parse it with Long.parseLong before doing any
     * time arithmetic.
     */
    private String lastLoginTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
