/*
 * Collects device identifiers that the Device, CNOaid and Official plans write through
 * IDHelper.getIdInfo(), together with a flag marking the lookup as finished. Each ID starts as the
 * empty string, so an unfilled ID never reads as null unless a caller explicitly sets null.
 */
package com.daldara.game.sdk.deviceid.bean;

/**
 * 设备 ID 信息：MAC、ANDROID_ID、IMEI、OAID、WebView UA，以及是否已获取完成
 */
public class IdInfo {
    private String mMACID = "";
    private String mADID = "";
    private String mIMEI = "";
    private String mOAID = "";
    private String mUAID = "";
    /**
     * volatile, so a flag set on one thread is visible to readers on another. The ID fields are
     * not volatile, so a reader sees them reliably only if the writer sets the IDs before the flag
     * and the reader checks the flag before reading the IDs.
     */
    private volatile boolean mRequested = false;

    public String getMACID() {
        return mMACID;
    }

    public void setMACID(String MACID) {
        mMACID = MACID;
    }

    public String getADID() {
        return mADID;
    }

    public void setADID(String ADID) {
        mADID = ADID;
    }

    public String getIMEI() {
        return mIMEI;
    }

    public void setIMEI(String IMEI) {
        mIMEI = IMEI;
    }

    public String getOAID() {
        return mOAID;
    }

    public void setOAID(String OAID) {
        mOAID = OAID;
    }

    public String getUAID() {
        return mUAID;
    }

    public void setUAID(String UAID) {
        mUAID = UAID;
    }

    public boolean isRequested() {
        return mRequested;
    }

    public void setRequested(boolean requested) {
        mRequested = requested;
    }

    @Override
    public String toString() {
        return "IdInfo{" +
                "MACID='" + mMACID + '\'' +
                ", ADID='" + mADID + '\'' +
                ", IMEI='" + mIMEI + '\'' +
                ", OAID='" + mOAID + '\'' +
                ", UAID='" + mUAID + '\'' +
                ", requested=" + mRequested +
                '}';
    }
}
