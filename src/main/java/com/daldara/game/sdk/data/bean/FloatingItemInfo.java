/*
 * Plain holder for one floating-menu entry that PlatformLogin fills from a login-response item. It
 * carries name, icon and linkUrl strings, plus a hasNewMsg flag that is set when the JSON value is
 * boolean true or the number 1.
 */
package com.daldara.game.sdk.data.bean;

/**
 * 浮标菜单项
 */
public class FloatingItemInfo {
    private String name;
    private String icon;
    private String linkUrl;
    private boolean hasNewMsg;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public boolean isHasNewMsg() {
        return hasNewMsg;
    }

    public void setHasNewMsg(boolean hasNewMsg) {
        this.hasNewMsg = hasNewMsg;
    }
}
