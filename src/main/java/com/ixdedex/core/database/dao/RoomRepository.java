/*
 * Reads and deletes rooms by roomNo on the inherited Realm, wrapping each call in a write
 * transaction.
 */
package com.ixdedex.core.database.dao;

import com.ixdedex.core.database.model.RoomModel;

import io.realm.RealmResults;

/**
 * 房间（会话）数据表
 */
public class RoomRepository extends BaseRepository<RoomModel> {
    /**
     * Removes only the first room with this roomNo; when none is found the data stays unchanged.
     */
    public void delete(String roomNo) {
        realm.beginTransaction();
        RoomModel roomModel = realm.where(RoomModel.class).equalTo("roomNo", roomNo).findFirst();
        if (roomModel != null) {
            roomModel.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    /**
     * Returns a detached copy, or null when no room matches.
     */
    public RoomModel findByRoomNo(String roomNo) {
        realm.beginTransaction();
        RoomModel roomModel = realm.where(RoomModel.class)
                .equalTo("roomNo", roomNo)
                .findFirst();
        realm.commitTransaction();
        return roomModel == null ? null : (RoomModel) realm.copyFromRealm(roomModel);
    }

    /**
     * Returns live results, which stop being usable after close().
     */
    public RealmResults<RoomModel> findAll() {
        realm.beginTransaction();
        RealmResults<RoomModel> roomModels = realm.where(RoomModel.class)
                .findAll();
        realm.commitTransaction();
        return roomModels;
    }
}
