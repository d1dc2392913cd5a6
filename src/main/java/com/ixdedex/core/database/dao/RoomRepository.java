package com.ixdedex.core.database.dao;

import com.ixdedex.core.database.model.RoomModel;

import io.realm.ad;

/**
 * 房间（会话）数据表
 */
public class RoomRepository extends BaseRepository<RoomModel> {
    /**
     * With no match, nothing is deleted but the transaction is still committed.
     */
    public void delete(String roomNo) {
        realm.beginTransaction();
        RoomModel roomModel = realm.where(RoomModel.class).ag("roomNo", roomNo).XE();
        if (roomModel != null) {
            roomModel.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    public RoomModel findByRoomNo(String roomNo) {
        realm.beginTransaction();
        RoomModel roomModel = realm.where(RoomModel.class)
                .ag("roomNo", roomNo)
                .XE();
        realm.commitTransaction();
        // Returns null when no room has this roomNo.
        return roomModel == null ? null : (RoomModel) realm.c(roomModel);
    }

    public ad<RoomModel> findAll() {
        realm.beginTransaction();
        ad<RoomModel> roomModels = realm.where(RoomModel.class)
                .jB();
        realm.commitTransaction();
        return roomModels;
    }
}
