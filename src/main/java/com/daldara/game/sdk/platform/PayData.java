/*
 * Plain mutable order description passed to IPlatformSdk.platformPay. It carries product and price
 * fields, an in-game currency name and exchange rate, the buyer's server and role details, extra
 * info and an order number. Nothing is validated: getters return exactly what setters stored,
 * unset strings are null and unset numbers are zero.
 */
package com.daldara.game.sdk.platform;

/**
 * 支付订单信息
 */
public class PayData {
    /**
     * money is a float, so amounts carry binary rounding: 0.1f is stored as about 0.100000001, and
     * sums of several prices can drift in the last digits. Convert it with that in mind before
     * sending it anywhere.
     */
    private float money;
    private String productName;
    private String productDec;
    private String productId;
    /**
     * No bounds are enforced; zero or negative counts are stored as given.
     */
    private int productCount;
    private String currencyName;
    /**
     * An int, so whole rates such as 10 fit but a fractional rate cannot be represented.
     */
    private int exchangeRate;
    /**
     * Free text carried unchanged; this class imposes no format on it.
     */
    private String extInfo;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * The role level is a string here, as in GameRoleInfo.
     */
    private String roleLevel;
    /**
     * The role balance, also a float, with the same rounding limits as money.
     */
    private float balance;
    private String roleVip;
    private String partyName;
    /**
     * The order number is kept as a string exactly as set, with no format check.
     */
    private String boRanOrderNum;

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDec() {
        return productDec;
    }

    public void setProductDec(String productDec) {
        this.productDec = productDec;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public int getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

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

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getBoRanOrderNum() {
        return boRanOrderNum;
    }

    public void setBoRanOrderNum(String boRanOrderNum) {
        this.boRanOrderNum = boRanOrderNum;
    }
}
