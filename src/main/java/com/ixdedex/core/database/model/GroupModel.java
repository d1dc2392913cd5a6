/*
 * Defines a stored chat group as a Realm object with name, owner, type code, introduction, QR-code
 * image address and photo; RoomModel holds references to it. Public getters and chainable setters
 * go through realmGet$/realmSet$ accessors so a Realm proxy can supply managed values. The
 * exception is memberNum, which is @Ignore and kept only in memory.
 */
package com.ixdedex.core.database.model;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * groupNum is the primary key, so Realm keeps at most one stored group per group number.
 */
public class GroupModel extends RealmObject {
  /**
   * 群ID
   */
  @PrimaryKey
  private String groupNum;
  /**
   * 群名称
   */
  private String     groupName;
  /**
   * 群主
   */
  private String     groupOwner;
  /**
   * 群类型
   */
  private int        groupType;
  /**
   * 介绍
   */
  private String     groupIntro;
  /**
   * 群二维码地址
   */
  private String     codeImgUrl;
  private String     groupPhoto;
  /**
   * memberNum is not persisted. A GroupModel loaded from Realm reports 0 until setMemberNum is
   * called on that instance, and the count is lost when the instance is discarded.
   */
  @Ignore
  private int        memberNum;

  /**
   * Context injection runs only for Realm proxy instances; a group built with new stays unmanaged.
   */
  public GroupModel() {
    // 代理对象需注入 Realm 上下文
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public String getGroupNum() {
    return realmGet$groupNum();
  }

  public GroupModel setGroupNum(String groupNum) {
    realmSet$groupNum(groupNum);
    return this;
  }

  public String getGroupName() {
    return realmGet$groupName();
  }

  public GroupModel setGroupName(String groupName) {
    realmSet$groupName(groupName);
    return this;
  }

  public String getGroupOwner() {
    return realmGet$groupOwner();
  }

  public GroupModel setGroupOwner(String groupOwner) {
    realmSet$groupOwner(groupOwner);
    return this;
  }

  public int getGroupType() {
    return realmGet$groupType();
  }

  public GroupModel setGroupType(int groupType) {
    realmSet$groupType(groupType);
    return this;
  }

  public String getGroupIntro() {
    return realmGet$groupIntro();
  }

  public GroupModel setGroupIntro(String groupIntro) {
    realmSet$groupIntro(groupIntro);
    return this;
  }

  public String getCodeImgUrl() {
    return realmGet$codeImgUrl();
  }

  public GroupModel setCodeImgUrl(String codeImgUrl) {
    realmSet$codeImgUrl(codeImgUrl);
    return this;
  }

  public String getGroupPhoto() {
    return realmGet$groupPhoto();
  }

  public GroupModel setGroupPhoto(String groupPhoto) {
    realmSet$groupPhoto(groupPhoto);
    return this;
  }

  /**
   * Reads the in-memory field directly, outside the accessor scheme, because the field is not part
   * of the Realm schema.
   */
  public int getMemberNum() {
    return memberNum;
  }

  public GroupModel setMemberNum(int memberNum) {
    this.memberNum = memberNum;
    return this;
  }

  /**
   * Accessors exist for the persisted fields only; memberNum has none because Realm does not store
   * it.
   */
  public String realmGet$codeImgUrl() {
    return codeImgUrl;
  }

  public String realmGet$groupIntro() {
    return groupIntro;
  }

  public String realmGet$groupName() {
    return groupName;
  }

  public String realmGet$groupNum() {
    return groupNum;
  }

  public String realmGet$groupOwner() {
    return groupOwner;
  }

  public String realmGet$groupPhoto() {
    return groupPhoto;
  }

  public int realmGet$groupType() {
    return groupType;
  }

  public void realmSet$codeImgUrl(String codeImgUrl) {
    this.codeImgUrl = codeImgUrl;
  }

  public void realmSet$groupIntro(String groupIntro) {
    this.groupIntro = groupIntro;
  }

  public void realmSet$groupName(String groupName) {
    this.groupName = groupName;
  }

  public void realmSet$groupNum(String groupNum) {
    this.groupNum = groupNum;
  }

  public void realmSet$groupOwner(String groupOwner) {
    this.groupOwner = groupOwner;
  }

  public void realmSet$groupPhoto(String groupPhoto) {
    this.groupPhoto = groupPhoto;
  }

  public void realmSet$groupType(int groupType) {
    this.groupType = groupType;
  }
}
