/*
 * Defines a stored contact as a Realm object keyed by account, holding profile data such as alias,
 * nickname, portrait URI and phone number, plus integer type codes. Public getters and chainable
 * setters delegate to realmGet$/realmSet$ accessors, so a Realm proxy overriding those accessors
 * serves managed objects while unmanaged ones use the plain fields. getAliasName adds one derived
 * rule: it falls back to the nickname when no alias is set. prefix is marked @Ignore and is held
 * only in memory, never stored.
 */
package com.ixdedex.core.database.model;

import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * 联系人表
 */
public class ContactModel extends RealmObject {
  /**
   * Primary key, so Realm keeps at most one stored contact per account value; ChatModel and
   * RoomModel hold references to contacts of this type.
   */
  @PrimaryKey
  private String account;
  private String sex;
  /**
   * 备注名
   */
  private String aliasName;
  /**
   * 电话
   */
  private String phoneNum;
  /**
   * 头像url
   */
  private String portraitUri;
  /**
   * 昵称
   */
  private String nickName;
  private int    accountType;
  /**
   * 请求添加联系人时间
   */
  private String createdTime;
  /**
   * 登录用户id
   */
  private String clientId;
  private String zegoid;

  /**
   * 好友类型
   */
  private int friendType;
  /**
   * 拼音前缀
   */
  @Ignore
  private String prefix;

  /**
   * Same proxy check as the other models: only Realm proxy instances get their object context
   * injected, and a contact created with new stays unmanaged.
   */
  public ContactModel() {
    // 代理对象需注入 Realm 上下文
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public String getAccount() {
    return realmGet$account();
  }

  public ContactModel setAccount(String account) {
    realmSet$account(account);
    return this;
  }

  public String getSex() {
    return realmGet$sex();
  }

  public ContactModel setSex(String sex) {
    realmSet$sex(sex);
    return this;
  }

  /**
   * Returns the display name: the alias when it is non-empty, otherwise the nickname.
   * TextUtils.isEmpty treats null and "" alike, so aliasName "" with nickName "nick1" yields
   * "nick1", while aliasName "alias1" yields "alias1". If both are empty, the nickname is returned
   * as it is, which may be null. Because of this fallback the result does not show whether an
   * alias was actually stored; realmGet$aliasName gives the raw value.
   */
  public String getAliasName() {
    if (TextUtils.isEmpty(realmGet$aliasName())) return realmGet$nickName();
    return realmGet$aliasName();
  }

  /**
   * Stores the value unchanged, including null or an empty string; the nickname fallback happens
   * only when reading.
   */
  public ContactModel setAliasName(String aliasName) {
    realmSet$aliasName(aliasName);
    return this;
  }

  public String getPhoneNum() {
    return realmGet$phoneNum();
  }

  public ContactModel setPhoneNum(String phoneNum) {
    realmSet$phoneNum(phoneNum);
    return this;
  }

  public String getPortraitUri() {
    return realmGet$portraitUri();
  }

  public ContactModel setPortraitUri(String portraitUri) {
    realmSet$portraitUri(portraitUri);
    return this;
  }

  public String getNickName() {
    return realmGet$nickName();
  }

  public ContactModel setNickName(String nickName) {
    realmSet$nickName(nickName);
    return this;
  }

  public int getAccountType() {
    return realmGet$accountType();
  }

  public ContactModel setAccountType(int accountType) {
    realmSet$accountType(accountType);
    return this;
  }

  public String getCreatedTime() {
    return realmGet$createdTime();
  }

  public ContactModel setCreatedTime(String createdTime) {
    realmSet$createdTime(createdTime);
    return this;
  }

  public String getClientId() {
    return realmGet$clientId();
  }

  public ContactModel setClientId(String clientId) {
    realmSet$clientId(clientId);
    return this;
  }

  public String getZegoid() {
    return realmGet$zegoid();
  }

  public ContactModel setZegoid(String zegoid) {
    realmSet$zegoid(zegoid);
    return this;
  }

  public int getFriendType() {
    return realmGet$friendType();
  }

  public ContactModel setFriendType(int friendType) {
    realmSet$friendType(friendType);
    return this;
  }

  public String getPrefix() {
    return prefix;
  }

  public ContactModel setPrefix(String prefix) {
    this.prefix = prefix;
    return this;
  }

  /**
   * Raw accessors with no fallback logic; realmGet$aliasName returns the stored alias even where
   * getAliasName would substitute the nickname.
   */
  public String realmGet$account() {
    return account;
  }

  public int realmGet$accountType() {
    return accountType;
  }

  public String realmGet$aliasName() {
    return aliasName;
  }

  public String realmGet$clientId() {
    return clientId;
  }

  public String realmGet$createdTime() {
    return createdTime;
  }

  public int realmGet$friendType() {
    return friendType;
  }

  public String realmGet$nickName() {
    return nickName;
  }

  public String realmGet$phoneNum() {
    return phoneNum;
  }

  public String realmGet$portraitUri() {
    return portraitUri;
  }

  public String realmGet$sex() {
    return sex;
  }

  public String realmGet$zegoid() {
    return zegoid;
  }

  public void realmSet$account(String account) {
    this.account = account;
  }

  public void realmSet$accountType(int accountType) {
    this.accountType = accountType;
  }

  public void realmSet$aliasName(String aliasName) {
    this.aliasName = aliasName;
  }

  public void realmSet$clientId(String clientId) {
    this.clientId = clientId;
  }

  public void realmSet$createdTime(String createdTime) {
    this.createdTime = createdTime;
  }

  public void realmSet$friendType(int friendType) {
    this.friendType = friendType;
  }

  public void realmSet$nickName(String nickName) {
    this.nickName = nickName;
  }

  public void realmSet$phoneNum(String phoneNum) {
    this.phoneNum = phoneNum;
  }

  public void realmSet$portraitUri(String portraitUri) {
    this.portraitUri = portraitUri;
  }

  public void realmSet$sex(String sex) {
    this.sex = sex;
  }

  public void realmSet$zegoid(String zegoid) {
    this.zegoid = zegoid;
  }
}
