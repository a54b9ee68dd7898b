// Stand-in for the channel plug-in host's ChannelListenerContainer (the host program is not part of
// this project): it keeps the last result the plug-in hands over, for the host example and tests.
package com.talvalio.sdk.wrapper;

/**
 * 渠道结果（如登出）的接收方
 */
public class ChannelListenerContainer {
    private static final ChannelListenerContainer instance = new ChannelListenerContainer();
    private int mCode;
    private String mMsg;

    private ChannelListenerContainer() {
    }

    public static ChannelListenerContainer getInstance() {
        return instance;
    }

    public synchronized void onResult(int code, String msg, Object data) {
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
