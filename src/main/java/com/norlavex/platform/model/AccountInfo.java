/*
 * A mutable holder for one account, filled and read through plain getters and setters. The account
 * name, password, mobile and mail setters take an encode flag that decides whether AppUtil.enCode
 * runs before the value is stored. The getters hand back the stored value without decoding it.
 * Mobile and mail have no getters and are read only by isBindable. The server name, role name and
 * role balance can be set but are never read here.
 */
package com.norlavex.platform.model;

import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;

/**
 * A player's account as the platform keeps it. The user's account name, password and bound
 * mobile and mail are held encoded (AppUtil.enCode); callers decode them with AppUtil.deCode.
 * Account types: "0" guest, "1" EGLS, "2" Google, "3" Facebook, "4" WeChat, "5" QQ, "6"
 * CrunchyRoll, "8" LINE, "9" GamePlus.
 */
public class AccountInfo {
    /**
     * Compared with "0" by isGuest; the other codes are listed in the class comment.
     */
    private String accountType;
    private String loginType;
    private String eglsAccount;
    private String eglsUid;
    private String eglsToken;
    private String channelUid;
    private String channelToken;
    /**
     * AccountDatabase stores this in its extra_4 column.
     */
    private String channelSession;
    /**
     * AccountDatabase stores this in its extra_3 column.
     */
    private String nickname;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private int vipLevel;
    private int roleBalance;
    /**
     * Whatever the setter stored: encoded when it was called with encode true, otherwise the
     * string exactly as passed.
     */
    private String userAccount;
    private String userPassword;
    private String bindMobile;
    private String bindMail;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getEglsAccount() {
        return eglsAccount;
    }

    public void setEglsAccount(String eglsAccount) {
        this.eglsAccount = eglsAccount;
    }

    public String getEglsUid() {
        return eglsUid;
    }

    public void setEglsUid(String eglsUid) {
        this.eglsUid = eglsUid;
    }

    public String getEglsToken() {
        return eglsToken;
    }

    public void setEglsToken(String eglsToken) {
        this.eglsToken = eglsToken;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getChannelSession() {
        return channelSession;
    }

    public void setChannelSession(String channelSession) {
        this.channelSession = channelSession;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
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

    public void setRoleName(String roleName) {
        this.roleName = roleName;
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

    public void setRoleBalance(int roleBalance) {
        this.roleBalance = roleBalance;
    }

    public String getUserAccount() {
        return userAccount;
    }

    /** encode: the value is plain and is stored encoded; false: it is already encoded. */
    public void setUserAccount(String userAccount, boolean encode) {
        this.userAccount = encode ? AppUtil.enCode(userAccount) : userAccount;
    }

    public String getUserPassword() {
        return userPassword;
    }

    /**
     * Same flag rule as setUserAccount: true encodes the plain value, false stores it as given.
     */
    public void setUserPassword(String userPassword, boolean encode) {
        this.userPassword = encode ? AppUtil.enCode(userPassword) : userPassword;
    }

    public void setBindMobile(String bindMobile, boolean encode) {
        this.bindMobile = encode ? AppUtil.enCode(bindMobile) : bindMobile;
    }

    public void setBindMail(String bindMail, boolean encode) {
        this.bindMail = encode ? AppUtil.enCode(bindMail) : bindMail;
    }

    public boolean isGuest() {
        // Calling equals on the literal means a null accountType counts as not a guest instead of
        // throwing.
        return "0".equals(accountType);
    }

    /** A guest that has bound neither a mobile nor a mail yet. */
    public boolean isBindable() {
        // Both contacts are decoded before the empty check. For example, a guest with a mobile
        // stored gives false, and a non-guest gives false whatever its contacts hold.
        return isGuest() && FormatUtil.isEmpty(AppUtil.deCode(bindMobile)) && FormatUtil.isEmpty(AppUtil.deCode(bindMail));
    }
}
