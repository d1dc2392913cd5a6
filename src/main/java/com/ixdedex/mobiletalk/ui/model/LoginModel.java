/*
 * Mutable carrier for the account, identity and credential values of one login result. It is
 * filled through setters and read back through getters, with no validation. Most setters return
 * the same instance so calls can be chained, but setMasterAccount, setZegoid, setIxdedexSid,
 * setIsValid, setIxdedexToken, setIsResetPwd and setIsSetPwd return void and end a chain. The int
 * fields all start at 0, and nothing here limits their values.
 */
package com.ixdedex.mobiletalk.ui.model;

import com.ixdedex.core.base.PlaceholderHolder;

/**
 * Holds the fields of one login result. Most String fields start as "", so an unset value reads as
 * empty. masterAccount, ixdedexSid, ixdedexToken, zegoid and sid start as null instead.
 */
public class LoginModel extends PlaceholderHolder {
    private String masterAccount;
    private String portraitUri = "";       // 头像
    private int isValid;                   // 是否可用
    private int sex;                       // 用户性别
    private String clientPwd = "";
    private String authorization = "";
    private int id;
    private String nickName = "";
    private String accountSig = "";
    private String phoneNum = "";
    private String account = "";

    /**
     * Held separately from sid further down; no code here copies one into the other or keeps them
     * equal.
     */
    private String ixdedexSid;               //用户Sid
    private String ixdedexToken;             //用户请求Token
    private String clientId = "";
    private int accountType;
    private String zegoid;               //即构的userid;
    private String sid;

    /**
     * Reads 0 until setIsResetPwd is called; the class treats it as an ordinary int and does not
     * tie it to isSetPwd.
     */
    private int isResetPwd;            //是否是重置密码
    private int isSetPwd;              //是否已经初始化密码的。


    public String getMasterAccount() {
        return masterAccount;
    }

    public void setMasterAccount(String masterAccount) {
        this.masterAccount = masterAccount;
    }

    public String getPortraitUri() {
        // A setter can still store null over the "" default, so this getter maps null back to "".
        // getPhoneNum does the same, while the other String getters return whatever was stored,
        // null included.
        return portraitUri == null ? "" : portraitUri;
    }

    public LoginModel setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
        return this;
    }

    public int getSex() {
        return sex;
    }

    public LoginModel setSex(int sex) {
        this.sex = sex;
        return this;
    }


    public String getClientPwd() {
        return clientPwd;
    }

    /**
     * Stores the value as given, including null, which then replaces the "" default and is
     * returned as null by getClientPwd.
     */
    public LoginModel setClientPwd(String clientPwd) {
        this.clientPwd = clientPwd;
        return this;
    }

    public String getAuthorization() {
        return authorization;
    }

    public LoginModel setAuthorization(String authorization) {
        this.authorization = authorization;
        return this;
    }

    public int getId() {
        return id;
    }

    /**
     * id is an int, so 0 is both the default and a value a caller may set; this class cannot tell
     * an unset id from a zero one.
     */
    public LoginModel setId(int id) {
        this.id = id;
        return this;
    }

    public String getNickName() {
        return nickName;
    }

    public LoginModel setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }


    public String getAccountSig() {
        return accountSig;
    }

    public LoginModel setAccountSig(String accountSig) {
        this.accountSig = accountSig;
        return this;
    }

    public String getPhoneNum() {
        // Same null-to-empty mapping as getPortraitUri, so callers can use the result without a
        // null check even after setPhoneNum(null).
        return phoneNum == null ? "" : phoneNum;
    }

    public LoginModel setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public LoginModel setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getClientId() {
        return clientId;
    }

    public LoginModel setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public int getAccountType() {
        return accountType;
    }

    public LoginModel setAccountType(int accountType) {
        this.accountType = accountType;
        return this;
    }

    public String getZegoid() {
        return zegoid;
    }

    public void setZegoid(String zegoid) {
        this.zegoid = zegoid;
    }

    public String getIxdedexSid() {
        return ixdedexSid;
    }

    public void setIxdedexSid(String ixdedexSid) {
        this.ixdedexSid = ixdedexSid;
    }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public String getIxdedexToken() {
        return ixdedexToken;
    }

    public void setIxdedexToken(String ixdedexToken) {
        this.ixdedexToken = ixdedexToken;
    }

    public int getIsResetPwd() {
        return isResetPwd;
    }

    public void setIsResetPwd(int isResetPwd) {
        this.isResetPwd = isResetPwd;
    }

    public int getIsSetPwd() {
        return isSetPwd;
    }

    public void setIsSetPwd(int isSetPwd) {
        this.isSetPwd = isSetPwd;
    }

    public String getSid() {
        return sid;
    }

    public LoginModel setSid(String sid) {
        this.sid = sid;
        return this;
    }
}
