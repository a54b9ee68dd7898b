/*
 * Keeps login-response data in one eagerly created, process-wide instance reached through
 * getInstance(). The fields are plain and unsynchronized, so a reader sees whatever the last
 * setter stored, and null before any setter has run. PlatformLogin replaces the floating item list
 * after every local login.
 */
package com.daldara.game.sdk.data;

import com.daldara.game.sdk.data.bean.FloatingItemInfo;

import java.util.List;

/**
 * 登录接口返回的数据
 */
public class LoginDataContainer {
    private static final LoginDataContainer instance = new LoginDataContainer();
    /**
     * Holds the list reference exactly as given; a null from a caller is stored as null.
     */
    private List<FloatingItemInfo> mFloatingItemList;
    private String mTrumpetToken;

    private LoginDataContainer() {
    }

    public static LoginDataContainer getInstance() {
        return instance;
    }

    public List<FloatingItemInfo> getFloatingItemList() {
        return mFloatingItemList;
    }

    public void setFloatingItemList(List<FloatingItemInfo> floatingItemList) {
        mFloatingItemList = floatingItemList;
    }

    public String getTrumpetToken() {
        return mTrumpetToken;
    }

    public void setTrumpetToken(String trumpetToken) {
        mTrumpetToken = trumpetToken;
    }
}
