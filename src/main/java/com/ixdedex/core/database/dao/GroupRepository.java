/*
 * Stores, deletes and reads groups by groupNum, wrapping writes and queries in transactions on the
 * inherited Realm.
 */
package com.ixdedex.core.database.dao;

import com.ixdedex.core.database.model.GroupModel;

import io.realm.RealmResults;

public class GroupRepository extends BaseRepository<GroupModel> {

    /**
     * Stores a group the server created, or updates the stored one with the same groupNum.
     */
    public void save(GroupModel groupModel) {
        insertOrUpdate(groupModel);
    }

    /**
     * Deletes the first group with this groupNum; a missing one commits an empty transaction.
     */
    public void delete(String groupNum) {
        realm.beginTransaction();
        GroupModel result = realm.where(GroupModel.class).equalTo("groupNum", groupNum).findFirst();
        if (result != null) {
            result.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    /**
     * Returns a detached copy, which stays readable after close(), or null when absent.
     */
    public GroupModel findByGroupNum(String groupNum) {
        realm.beginTransaction();
        GroupModel result = realm.where(GroupModel.class)
                .equalTo("groupNum", groupNum)
                .findFirst();
        realm.commitTransaction();
        return result == null ? null : realm.copyFromRealm(result);
    }

    /**
     * Returns live results tied to this repository's Realm.
     */
    public RealmResults<GroupModel> findAll() {
        realm.beginTransaction();
        RealmResults<GroupModel> resultList = realm.where(GroupModel.class)
                .findAll();
        realm.commitTransaction();
        return resultList;
    }
}
