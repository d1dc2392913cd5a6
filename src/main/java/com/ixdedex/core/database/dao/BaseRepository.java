/*
 * Gives each repository its own Realm, opened from the default configuration, and wraps writes in
 * transactions; subclasses run their queries on the same instance. Returned objects are either
 * live and tied to this instance, or detached copies, and live ones stop working after close().
 */
package com.ixdedex.core.database.dao;

import com.ixdedex.core.database.RealmManager;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象基类数据模型
 */
public abstract class BaseRepository<T extends RealmModel> {
    protected Realm realm;

    /**
     * Requires RealmManager.setupRealm to have run first, because the default instance is opened
     * here; that instance belongs to the calling thread.
     */
    public BaseRepository() {
        realm = RealmManager.getRealm();
    }

    public void insertOrUpdate(T model) {
        if (model == null) {
            return;
        }
        realm.beginTransaction();
        realm.insertOrUpdate(model);
        realm.commitTransaction();
    }

    /**
     * All items are written in one transaction; an empty list still opens and commits one.
     */
    public void insertOrUpdateAll(List<T> list) {
        if (list == null) {
            return;
        }
        realm.beginTransaction();
        for (T item : list) {
            realm.insertOrUpdate(item);
        }
        realm.commitTransaction();
    }

    /**
     * Copies up to count items starting at index start and stops at the end of the results: for 5
     * results, start 3 and count 4, it returns items 3 and 4.
     */
    public List<T> subList(RealmResults<T> results, int start, int count) {
        List<T> list = new ArrayList<>();
        if (results == null || results.size() == 0) {
            return list;
        }
        for (int i = start; i < start + count; i++) {
            if (i >= results.size())
                break;
            list.add((T) realm.copyFromRealm(results.get(i)));
        }
        return list;
    }

    public Realm getRealm() {
        return this.realm;
    }

    public List<T> detachAll(RealmResults<T> results) {
        return realm.copyFromRealm(results);
    }

    public void beginTransaction() {
        realm.beginTransaction();
    }

    public void commitTransaction() {
        realm.commitTransaction();
    }

    /**
     * Calling it again once the instance is closed does nothing.
     */
    public void close() {
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }
}
