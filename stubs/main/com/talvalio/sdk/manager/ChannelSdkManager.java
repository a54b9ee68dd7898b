// Stand-in for the channel plug-in host's ChannelSdkManager (the host program is not part of this
// project): it keeps the last login result the plug-in hands over, for the host example and tests.
package com.talvalio.sdk.manager;

/**
 * 渠道登录结果的接收方
 */
public class ChannelSdkManager {
    private static final ChannelSdkManager instance = new ChannelSdkManager();
    private int mCode;
    private String mMsg;

    private ChannelSdkManager() {
    }

    public static ChannelSdkManager getInstance() {
        return instance;
    }

    public synchronized void onChannelLogined(int code, String msg, Object data) {
        mCode = code;
        mMsg = msg;
    }

    /**
     * 最近一次的结果码，还没有结果时为 0
     */
    public synchronized int getCode() {
        return mCode;
    }

    public synchronized String getMsg() {
        return mMsg;
    }

    /**
     * 清除保存的结果
     */
    public synchronized void reset() {
        mCode = 0;
        mMsg = null;
    }
}
