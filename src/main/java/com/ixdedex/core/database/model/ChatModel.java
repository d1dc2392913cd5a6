/*
 * Defines one stored chat message as a Realm object, keyed by chatId and linked to a ContactModel.
 * Each public getter and chainable setter delegates to a realmGet$ or realmSet$ accessor instead
 * of touching the field. A Realm proxy subclass that overrides those accessors therefore supplies
 * the values for managed objects, while unmanaged instances read and write the plain fields.
 * audioProgress is the exception: it is ignored by Realm and lives only in this Java instance.
 */
package com.ixdedex.core.database.model;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * 消息表
 */
public class ChatModel extends RealmObject {
  /**
   * 消息ID
   */
  @PrimaryKey
  private String chatId;
  /**
   * 消息类型
   */
  private int      msgType;
  /**
   * 消息内容
   */
  private String   msg;
  /**
   * Persisted like msg but set and read on its own through setOriginalMsg and getOriginalMsg;
   * neither setter touches the other field.
   */
  private String originalMsg;
  /**
   * 本地路径
   */
  private String   localPath;
  /**
   * 接受消息者
   */
  private ContactModel contact;
  /**
   * 消息时间戳
   */
  private long     timestamp;
  /**
   * 消息发送状态
   */
  private int      msgState;
  /**
   * 房间号
   */
  private String   roomNo;

  @Ignore
  private float audioProgress;

  /**
   * Realm creates proxy subclasses through this constructor, and the instanceof check limits
   * context injection to those. A ChatModel built with new by app code stays a plain unmanaged
   * object.
   */
  public ChatModel() {
    // 代理对象需注入 Realm 上下文
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public String getChatId() {
    return realmGet$chatId();
  }

  /**
   * Returns this so calls chain, e.g. new
   * ChatModel().setChatId(id).setMsgType(type).setTimestamp(ts); the other setters follow the same
   * pattern.
   */
  public ChatModel setChatId(String chatId) {
    realmSet$chatId(chatId);
    return this;
  }

  public int getMsgType() {
    return realmGet$msgType();
  }

  public ChatModel setMsgType(int msgType) {
    realmSet$msgType(msgType);
    return this;
  }

  public String getMsg() {
    return realmGet$msg();
  }

  public ChatModel setMsg(String msg) {
    realmSet$msg(msg);
    return this;
  }

  public String getLocalPath() {
    return realmGet$localPath();
  }

  public ChatModel setLocalPath(String localPath) {
    realmSet$localPath(localPath);
    return this;
  }

  public ContactModel getContact() {
    return realmGet$contact();
  }

  public ChatModel setContact(ContactModel contact) {
    realmSet$contact(contact);
    return this;
  }

  public long getTimestamp() {
    return realmGet$timestamp();
  }

  public ChatModel setTimestamp(long timestamp) {
    realmSet$timestamp(timestamp);
    return this;
  }

  public int getMsgState() {
    return realmGet$msgState();
  }

  public ChatModel setMsgState(int msgState) {
    realmSet$msgState(msgState);
    return this;
  }

  public String getRoomNo() {
    return realmGet$roomNo();
  }

  public ChatModel setRoomNo(String roomNo) {
    realmSet$roomNo(roomNo);
    return this;
  }

  public float getAudioProgress() {
    return audioProgress;
  }

  public ChatModel setAudioProgress(float audioProgress) {
    this.audioProgress = audioProgress;
    return this;
  }

  public String getOriginalMsg() {
    return realmGet$originalMsg();
  }

  public ChatModel setOriginalMsg(String originalMsg) {
    realmSet$originalMsg(originalMsg);
    return this;
  }

  /**
   * Plain field accessors. Every public getter and setter above routes through these, so
   * overriding them redirects all reads and writes of the persisted fields.
   */
  public String realmGet$chatId() {
    return chatId;
  }

  public ContactModel realmGet$contact() {
    return contact;
  }

  public String realmGet$localPath() {
    return localPath;
  }

  public String realmGet$msg() {
    return msg;
  }

  public int realmGet$msgState() {
    return msgState;
  }

  public int realmGet$msgType() {
    return msgType;
  }

  public String realmGet$originalMsg() {
    return originalMsg;
  }

  public String realmGet$roomNo() {
    return roomNo;
  }

  public long realmGet$timestamp() {
    return timestamp;
  }

  public void realmSet$chatId(String chatId) {
    this.chatId = chatId;
  }

  public void realmSet$contact(ContactModel contact) {
    this.contact = contact;
  }

  public void realmSet$localPath(String localPath) {
    this.localPath = localPath;
  }

  public void realmSet$msg(String msg) {
    this.msg = msg;
  }

  public void realmSet$msgState(int msgState) {
    this.msgState = msgState;
  }

  public void realmSet$msgType(int msgType) {
    this.msgType = msgType;
  }

  public void realmSet$originalMsg(String originalMsg) {
    this.originalMsg = originalMsg;
  }

  public void realmSet$roomNo(String roomNo) {
    this.roomNo = roomNo;
  }

  public void realmSet$timestamp(long timestamp) {
    this.timestamp = timestamp;
  }
}
