/*
 * Records one member's nickname within one group as a Realm object, pairing an account with a
 * group number. It has no @PrimaryKey, so Realm enforces no uniqueness, and the same account and
 * groupNum pair can be stored more than once. Getters and chainable setters delegate to the
 * realmGet$/realmSet$ accessors like the other models.
 */
package com.ixdedex.core.database.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * 群聊联系人表
 */
public class GroupContactModel extends RealmObject {
  private String account;
  /**
   * 群号
   */
  private String groupNum;
  /**
   * 群昵称
   */
  private String nickName;

  /**
   * Injects the Realm context only when this instance is a proxy; plain instances are left
   * untouched.
   */
  public GroupContactModel() {
    // 代理对象需注入 Realm 上下文
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public String getAccount() {
    return realmGet$account();
  }

  public GroupContactModel setAccount(String account) {
    realmSet$account(account);
    return this;
  }

  public String getGroupNum() {
    return realmGet$groupNum();
  }

  public GroupContactModel setGroupNum(String groupNum) {
    realmSet$groupNum(groupNum);
    return this;
  }

  public String getNickName() {
    return realmGet$nickName();
  }

  public GroupContactModel setNickName(String nickName) {
    realmSet$nickName(nickName);
    return this;
  }

  public String realmGet$account() {
    return account;
  }

  public String realmGet$groupNum() {
    return groupNum;
  }

  public String realmGet$nickName() {
    return nickName;
  }

  public void realmSet$account(String account) {
    this.account = account;
  }

  public void realmSet$groupNum(String groupNum) {
    this.groupNum = groupNum;
  }

  public void realmSet$nickName(String nickName) {
    this.nickName = nickName;
  }
}
