/*
 * Process-wide singleton holding the init response. setInitData copies the fields from the data
 * object and marks init as successful; readers then query the flag and the fields. Before that,
 * the string getters return null and both flags are false.
 */
package com.daldara.game.sdk.data;

import org.json.JSONObject;

/**
 * 初始化接口返回的数据
 */
public class InitDataContainer {
    private static final InitDataContainer instance = new InitDataContainer();
    private boolean initSuc;
    private String sdkTitle;
    private String bulletinUrl;
    private String downloadUrl;
    private boolean forceUpdate;
    private String loginFbTips;
    private String statementUrl;
    private String forgotPwdUrl;
    private String loginPolicyUrl;
    private String loginProtocolUrl;

    private InitDataContainer() {
    }

    public static InitDataContainer getInstance() {
        return instance;
    }

    /**
     * 保存初始化成功后返回的 data
     */
    public void setInitData(JSONObject data) {
        // optString gives "" for a missing key, so after init a field the server leaves out reads
        // as empty rather than null.
        sdkTitle = data.optString("sdkTitle");
        bulletinUrl = data.optString("bulletinUrl");
        downloadUrl = data.optString("downloadUrl");
        // Only a value of 1 turns forced update on; a missing key, 0 or any other number leaves it
        // off.
        forceUpdate = data.optInt("forceUpdate") == 1;
        loginFbTips = data.optString("loginFbTips");
        statementUrl = data.optString("statementUrl");
        forgotPwdUrl = data.optString("forgotPwdUrl");
        loginPolicyUrl = data.optString("loginPolicyUrl");
        loginProtocolUrl = data.optString("loginProtocolUrl");
        // The flag is set only after every field is stored; setInitSuc(false) can clear it later
        // without erasing those fields.
        initSuc = true;
    }

    public void setInitSuc(boolean initSuc) {
        this.initSuc = initSuc;
    }

    public boolean isInitSuc() {
        return initSuc;
    }

    public String getSdkTitle() {
        return sdkTitle;
    }

    public String getBulletinUrl() {
        return bulletinUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getLoginFbTips() {
        return loginFbTips;
    }

    public String getStatementUrl() {
        return statementUrl;
    }

    public String getForgotPwdUrl() {
        return forgotPwdUrl;
    }

    public String getLoginPolicyUrl() {
        return loginPolicyUrl;
    }

    public String getLoginProtocolUrl() {
        return loginProtocolUrl;
    }
}
