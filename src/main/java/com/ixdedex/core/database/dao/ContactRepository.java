/*
 * Looks up contacts by account, clientId or type, opening a write transaction around each query.
 * findByAccount returns a detached copy, while findAll, findFriends, findByAccountType and
 * findByClientId return live objects bound to this repository's Realm.
 */
package com.ixdedex.core.database.dao;

import com.ixdedex.core.database.model.ContactModel;

import io.realm.RealmResults;

public class ContactRepository extends BaseRepository<ContactModel> {

    public ContactModel findByAccount(String account) {
        realm.beginTransaction();
        ContactModel ContactModel = realm.where(com.ixdedex.core.database.model.ContactModel.class)
                .equalTo("account", account)
                .findFirst();
        realm.commitTransaction();
        if (ContactModel == null) {
            return null;
        }
        return (ContactModel) realm.copyFromRealm(ContactModel);
    }

    public RealmResults<ContactModel> findAll() {
        realm.beginTransaction();
        RealmResults<ContactModel> ContactModels = realm.where(ContactModel.class)
                .findAll();
        realm.commitTransaction();
        return ContactModels;
    }

    /**
     * Friends are the contacts whose friendType is 0.
     */
    public RealmResults<ContactModel> findFriends() {
        realm.beginTransaction();
        RealmResults<ContactModel> ContactModels = realm.where(ContactModel.class)
                .equalTo("friendType", 0)
                .findAll();
        realm.commitTransaction();
        return ContactModels;
    }

    /**
     * Applies the same friendType 0 filter as findFriends, narrowed to the given accountType.
     */
    public RealmResults<ContactModel> findByAccountType(int accountType) {
        realm.beginTransaction();
        RealmResults<ContactModel> ContactModels = realm.where(ContactModel.class)
                .equalTo("friendType", 0)
                .equalTo("accountType", accountType)
                .findAll();
        realm.commitTransaction();
        return ContactModels;
    }

    /**
     * Unlike findByAccount, this returns the managed object itself. Reading it after close()
     * fails, and changing it needs a transaction.
     */
    public ContactModel findByClientId(String clientId) {
        realm.beginTransaction();
        ContactModel ContactModel = realm.where(com.ixdedex.core.database.model.ContactModel.class)
                .equalTo("clientId", clientId)
                .findFirst();
        realm.commitTransaction();
        return ContactModel;
    }
}
