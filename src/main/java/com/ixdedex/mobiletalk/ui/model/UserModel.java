/*
 * Mutable holder for one user's profile, relation codes and attached circle and chat lists,
 * populated through setters with no validation. Only getAliasName adds logic, falling back from
 * the alias to the nickname. setZegoid, setApplyNum and setChatList return the instance for
 * chaining; the other setters return void.
 */
package com.ixdedex.mobiletalk.ui.model;

import android.text.TextUtils;

import com.ixdedex.core.base.PlaceholderHolder;

import java.util.List;
import java.util.Map;

public class UserModel extends PlaceholderHolder {
    private String account;
    private String nickName;
    private String portraitUri;
    private String clientId;
    private int sex;
    private int accountType;


    private String zegoid;//用户zegoid
    private int friendRelation;


    /**
     * Kept separately from friendRelation; no code here derives one from the other or keeps them
     * in step.
     */
    private int friendRelation2;

    //圈子列表
    private List<?> circleList;

    //会话信息
    private List<Map<String, String>> chatList;

    /**
     * A String rather than a number, so it reads null until set and holds whatever text the caller
     * supplies.
     */
    private String applyNum;

    //备注名
    private String aliasName;

    public String getAliasName() {
        // TextUtils.isEmpty treats both null and "" as missing, so an unset or blank alias yields
        // nickName, which may itself be null; for example alias "" with nickname "abc" returns
        // "abc".
        if (TextUtils.isEmpty(aliasName)) {
            return nickName;
        }
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getZegoid() {
        return zegoid;
    }

    public UserModel setZegoid(String zegoid) {
        this.zegoid = zegoid;
        return this;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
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


    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getFriendRelation() {
        return friendRelation;
    }

    public void setFriendRelation(int friendRelation) {
        this.friendRelation = friendRelation;
    }


    public int getFriendRelation2() {
        return friendRelation2;
    }

    public void setFriendRelation2(int friendRelation2) {
        this.friendRelation2 = friendRelation2;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getApplyNum() {
        return applyNum;
    }

    public UserModel setApplyNum(String applyNum) {
        this.applyNum = applyNum;
        return this;
    }

    public List<?> getCircleList() {
        return circleList;
    }

    public void setCircleList(List<?> circleList) {
        this.circleList = circleList;
    }

    /**
     * Returns the stored list object itself, so changes a caller makes to it or its maps are
     * visible through this model.
     */
    public List<Map<String, String>> getChatList() {
        return chatList;
    }

    public UserModel setChatList(List<Map<String, String>> chatList) {
        this.chatList = chatList;
        return this;
    }
}
