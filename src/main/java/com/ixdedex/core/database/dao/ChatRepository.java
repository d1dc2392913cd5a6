/*
 * Queries and deletes chat records by chatId or roomNo, each inside its own write transaction on
 * the inherited Realm. Because Realm rejects nested transactions, none of them may be called while
 * a transaction opened through beginTransaction is still open.
 */
package com.ixdedex.core.database.dao;

import com.ixdedex.core.database.model.ChatModel;

import io.realm.Realm;
import io.realm.Sort;
import io.realm.RealmResults;

/**
 * 聊天数据表
 */
public class ChatRepository extends BaseRepository<ChatModel> {

    /**
     * Deletes only the first record with this chatId; an unknown chatId commits an empty
     * transaction.
     */
    public void delete(String chatId) {
        realm.beginTransaction();
        final ChatModel ChatModel = realm.where(com.ixdedex.core.database.model.ChatModel.class).equalTo("chatId", chatId).findFirst();
        if (ChatModel != null) {
            ChatModel.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    /**
     * Returns a detached copy, or null when absent; edits to the copy are not stored until it is
     * passed to insertOrUpdate.
     */
    public ChatModel findByChatId(String chatId) {
        realm.beginTransaction();
        ChatModel result = realm.where(ChatModel.class)
                .equalTo("chatId", chatId)
                .findFirst();
        realm.commitTransaction();
        return result == null ? null : (ChatModel) realm.copyFromRealm(result);
    }

    /**
     * Returns live results sorted by the field named jsonField in the given direction; they stop
     * working after close().
     */
    public RealmResults<ChatModel> findByRoomNo(String roomNo, String jsonField, Sort sort) {
        realm.beginTransaction();
        RealmResults<ChatModel> results = realm.where(com.ixdedex.core.database.model.ChatModel.class)
                .equalTo("roomNo", roomNo)
                .sort(jsonField, sort)
                .findAll();
        realm.commitTransaction();
        return results;
    }

    /**
     * Removes every chat of the room in one transaction.
     */
    public void deleteByRoomNo(String roomNo) {
        realm.beginTransaction();
        realm.where(ChatModel.class)
                .equalTo("roomNo", roomNo).
                findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    @Override
    public Realm getRealm() {
        return super.getRealm();
    }
}
