/*
 * Defines one conversation room as a Realm object keyed by roomNo. It holds unread and offline
 * counters, a type code, a timestamp, and links to the latest ChatModel, a GroupModel and a
 * ContactModel. The links are object references stored through the same realmGet$/realmSet$
 * accessors as the scalar fields, so a Realm proxy can resolve them for managed rooms. Setters
 * return this so a room can be built in one chained expression.
 */
package com.ixdedex.core.database.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * 房间表
 */
public class RoomModel extends RealmObject {

  /**
   * ChatModel stores the same value in its own roomNo string field, so messages are matched to
   * their room by value; ChatModel holds no object link back to the room.
   */
  @PrimaryKey
  private String     roomNo;
  /**
   * 备用通知条数
   */
  private int                offlineNum;
  /**
   * 未读消息数
   */
  private int                unreadNum;
  /**
   * Integer code with no range check; any int is stored as given.
   */
  private int                type;
  /** 时间戳 */
  private long               timestamp;
  /**
   * 最新消息
   */
  private ChatModel          chat;
  /**
   * 群信息
   */
  private GroupModel         group;
  /**
   * 联系人信息
   */
  private ContactModel       contact;

  /**
   * Only Realm proxy instances get their object context injected here.
   */
  public RoomModel() {
    // 代理对象需注入 Realm 上下文
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public String getRoomNo() {
    return realmGet$roomNo();
  }

  public RoomModel setRoomNo(String roomNo) {
    realmSet$roomNo(roomNo);
    return this;
  }

  public int getOfflineNum() {
    return realmGet$offlineNum();
  }

  public RoomModel setOfflineNum(int offlineNum) {
    realmSet$offlineNum(offlineNum);
    return this;
  }

  public int getUnreadNum() {
    return realmGet$unreadNum();
  }

  /**
   * No bounds check: negative values are stored as given, so the caller has to guard against
   * decrementing below zero.
   */
  public RoomModel setUnreadNum(int unreadNum) {
    realmSet$unreadNum(unreadNum);
    return this;
  }

  public int getType() {
    return realmGet$type();
  }

  public RoomModel setType(int type) {
    realmSet$type(type);
    return this;
  }

  public long getTimestamp() {
    return realmGet$timestamp();
  }

  public RoomModel setTimestamp(long timestamp) {
    realmSet$timestamp(timestamp);
    return this;
  }

  public GroupModel getGroup() {
    return realmGet$group();
  }

  public RoomModel setGroup(GroupModel group) {
    realmSet$group(group);
    return this;
  }

  public ContactModel getContact() {
    return realmGet$contact();
  }

  public RoomModel setContact(ContactModel contact) {
    realmSet$contact(contact);
    return this;
  }

  public ChatModel getChat() {
    return realmGet$chat();
  }

  /**
   * Replacing the latest message only swaps the reference; this setter does not delete the
   * previous ChatModel.
   */
  public RoomModel setChat(ChatModel chat) {
    realmSet$chat(chat);
    return this;
  }

  public ChatModel realmGet$chat() {
    return chat;
  }

  public ContactModel realmGet$contact() {
    return contact;
  }

  public GroupModel realmGet$group() {
    return group;
  }

  public int realmGet$offlineNum() {
    return offlineNum;
  }

  public String realmGet$roomNo() {
    return roomNo;
  }

  public long realmGet$timestamp() {
    return timestamp;
  }

  public int realmGet$type() {
    return type;
  }

  public int realmGet$unreadNum() {
    return unreadNum;
  }

  public void realmSet$chat(ChatModel chat) {
    this.chat = chat;
  }

  public void realmSet$contact(ContactModel contact) {
    this.contact = contact;
  }

  public void realmSet$group(GroupModel group) {
    this.group = group;
  }

  public void realmSet$offlineNum(int offlineNum) {
    this.offlineNum = offlineNum;
  }

  public void realmSet$roomNo(String roomNo) {
    this.roomNo = roomNo;
  }

  public void realmSet$timestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void realmSet$type(int type) {
    this.type = type;
  }

  public void realmSet$unreadNum(int unreadNum) {
    this.unreadNum = unreadNum;
  }
}
