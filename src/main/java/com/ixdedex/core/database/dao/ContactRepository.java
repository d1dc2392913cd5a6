package com.ixdedex.core.database.dao;

import com.ixdedex.core.database.model.ContactModel;

import io.realm.ad;

public class ContactRepository extends BaseRepository<ContactModel> {

    /**
     * Returns null when no contact has this account; the transaction is committed first either
     * way.
     */
    public ContactModel findByAccount(String account) {
        realm.beginTransaction();
        ContactModel ContactModel = realm.where(com.ixdedex.core.database.model.ContactModel.class)
                .ag("account", account)
                .XE();
        realm.commitTransaction();
        if (ContactModel == null) {
            return null;
        }
        return (ContactModel) realm.c(ContactModel);
    }

    public ad<ContactModel> findAll() {
        realm.beginTransaction();
        ad<ContactModel> ContactModels = realm.where(ContactModel.class)
                .jB();
        realm.commitTransaction();
        return ContactModels;
    }

    /**
     * findFriends and findByAccountType both pass friendType 0 to the query; change them together.
     */
    public ad<ContactModel> findFriends() {
        realm.beginTransaction();
        ad<ContactModel> ContactModels = realm.where(ContactModel.class)
                .a("friendType", 0)
                .jB();
        realm.commitTransaction();
        return ContactModels;
    }

    public ad<ContactModel> findByAccountType(int accountType) {
        realm.beginTransaction();
        ad<ContactModel> ContactModels = realm.where(ContactModel.class)
                .a("friendType", 0)
                .a("accountType", accountType)
                .jB();
        realm.commitTransaction();
        return ContactModels;
    }

    /**
     * Unlike findByAccount, the query result is returned without realm.c and may be null.
     */
    public ContactModel findByClientId(String clientId) {
        realm.beginTransaction();
        ContactModel ContactModel = realm.where(com.ixdedex.core.database.model.ContactModel.class)
                .ag("clientId", clientId)
                .XE();
        realm.commitTransaction();
        return ContactModel;
    }
}
