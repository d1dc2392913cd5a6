/*
 * Holds an account's profile and password-state fields, read and written through plain getters and
 * setters with no logic or validation of its own, on top of what PlaceholderHolder provides.
 */
package com.ixdedex.mobiletalk.ui.model;

import com.ixdedex.core.base.PlaceholderHolder;

public class BeforLoginModel extends PlaceholderHolder {
    private String portraitUri;
    private String masterAccount;
    private String nickName;
    /**
     * sex is a raw int that this class maps to no meaning; an unset instance reads 0.
     */
    private int sex;
    /**
     * isValid is stored as a String while isSetPwd and isResetPwd are ints, so it is compared as
     * text. A missing value stays null rather than 0.
     */
    private String isValid;
    private int isSetPwd;
    private String account;
    private int isResetPwd;

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getMasterAccount() {
        return masterAccount;
    }

    public void setMasterAccount(String masterAccount) {
        this.masterAccount = masterAccount;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public int getIsSetPwd() {
        return isSetPwd;
    }

    public void setIsSetPwd(int isSetPwd) {
        this.isSetPwd = isSetPwd;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getIsResetPwd() {
        return isResetPwd;
    }

    public void setIsResetPwd(int isResetPwd) {
        this.isResetPwd = isResetPwd;
    }
}
