/*
 * A mutable bean that a purchase fills in stages. First come the game's request fields: amount,
 * product, the CP order info, sandbox, server and role. Then the EGLS order info and the store
 * request codes are added. isTradeInfoReady checks only the product id, product name and amount.
 * The other param can be set but has no getter here.
 */
package com.norlavex.support.beans;

import com.norlavex.support.utils.FormatUtil;

/** One purchase: what the game asks for, and the EGLS order and request codes made for it. */
public class TradeInfo {
    /**
     * Kept as a string and never parsed here, so it is checked only for emptiness.
     */
    private String amount;
    private String productId;
    private String productName;
    private String cpOrderInfo;
    private boolean sandBox;
    private String otherParam;
    /**
     * An int with no meaning defined here; it is 0 until set.
     */
    private int flag;
    private String serverId;
    private String roleId;
    private int roleLevel;
    private int vipLevel;
    private String purchaseType;
    private String eglsOrderInfo;
    /**
     * Both request codes stay 0 until set.
     */
    private int googlePlayRequestCode;
    private int onestoreRequestCode;

    /** Ready once the product and its price are known. */
    public boolean isTradeInfoReady() {
        // For example, productId "p1" and productName "Gem" with amount "" give false. The server,
        // role and order fields play no part in this check.
        return !FormatUtil.isEmpty(productId) && !FormatUtil.isEmpty(productName) && !FormatUtil.isEmpty(amount);
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCpOrderInfo() {
        return cpOrderInfo;
    }

    public void setCpOrderInfo(String cpOrderInfo) {
        this.cpOrderInfo = cpOrderInfo;
    }

    public boolean isSandBox() {
        return sandBox;
    }

    public void setSandBox(boolean sandBox) {
        this.sandBox = sandBox;
    }

    /**
     * Write-only in this class: nothing here reads otherParam back.
     */
    public void setOtherParam(String otherParam) {
        this.otherParam = otherParam;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getEglsOrderInfo() {
        return eglsOrderInfo;
    }

    public void setEglsOrderInfo(String eglsOrderInfo) {
        this.eglsOrderInfo = eglsOrderInfo;
    }

    public int getGooglePlayRequestCode() {
        return googlePlayRequestCode;
    }

    public void setGooglePlayRequestCode(int googlePlayRequestCode) {
        this.googlePlayRequestCode = googlePlayRequestCode;
    }

    public int getOnestoreRequestCode() {
        return onestoreRequestCode;
    }

    public void setOnestoreRequestCode(int onestoreRequestCode) {
        this.onestoreRequestCode = onestoreRequestCode;
    }
}
