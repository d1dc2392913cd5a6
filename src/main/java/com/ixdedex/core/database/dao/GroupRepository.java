package com.ixdedex.core.database.dao;

import com.ixdedex.core.database.model.GroupModel;

import io.realm.ad;

public class GroupRepository extends BaseRepository<GroupModel> {

    /**
     * With no match, the transaction is still begun and committed.
     */
    public void delete(String groupNum) {
        realm.beginTransaction();
        GroupModel result = realm.where(GroupModel.class).ag("groupNum", groupNum).XE();
        if (result != null) {
            result.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    public GroupModel findByGroupNum(String groupNum) {
        realm.beginTransaction();
        GroupModel result = realm.where(GroupModel.class)
                .ag("groupNum", groupNum)
                .XE();
        realm.commitTransaction();
        // Returns null when no group has this groupNum.
        return result == null ? null : realm.c(result);
    }

    public ad<GroupModel> findAll() {
        realm.beginTransaction();
        ad<GroupModel> resultList = realm.where(GroupModel.class)
                .jB();
        realm.commitTransaction();
        return resultList;
    }
}
