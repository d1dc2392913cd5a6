/*
 * Maps group members, stored as GroupContactModel rows of groupNum and account, to ContactModel
 * records. findContactsInGroup reads the member rows and leaves out one account. It looks up each
 * remaining member by account among the contacts and returns detached copies, all inside one write
 * transaction.
 */
package com.ixdedex.core.database.dao;

import android.text.TextUtils;

import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.model.GroupContactModel;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class GroupContactRepository extends BaseRepository<GroupContactModel> {

    /**
     * Takes the account first and groupNum second, and returns a detached copy or null.
     */
    public GroupContactModel findByGroupAndAccount(String account, String groupNum) {
        realm.beginTransaction();
        GroupContactModel model = realm.where(GroupContactModel.class)
                .equalTo("account", account)
                .equalTo("groupNum", groupNum)
                .findFirst();
        realm.commitTransaction();
        return model == null ? null : (GroupContactModel) realm.copyFromRealm(model);
    }

    public List<ContactModel> findContactsByGroup(String groupNum) {
        // Passes an empty account, so the single-member shortcut in findContactsInGroup is not
        // taken.
        return findContactsInGroup(groupNum, "");
    }

    public List<ContactModel> findContactsInGroup(String groupNum, String account) {
        realm.beginTransaction();
        List<ContactModel> contactModels = null;
        RealmResults<GroupContactModel> groupContactModels = realm.where(GroupContactModel.class).equalTo("groupNum", groupNum).findAll();
        // Returns null, not an empty list, when the group has no member rows.
        if (groupContactModels.size() == 0) {
            realm.commitTransaction();
            return contactModels;
        }

        // Also returns null when the group's only member is the excluded account.
        if (!TextUtils.isEmpty(account) && groupContactModels.size() == 1 && groupContactModels.get(0).getAccount().equals(account)) {
            realm.commitTransaction();
            return contactModels;
        }

        contactModels = new ArrayList<>();
        for (int i = 0; i < groupContactModels.size(); i++) {
            GroupContactModel groupContactModel = groupContactModels.get(i);
            // For members A, B and C with account B, only A and C are looked up; a member with no
            // matching contact is left out of the list.
            if (account.equals(groupContactModel.getAccount())) continue;
            ContactModel model = realm.where(ContactModel.class)
                    .equalTo("account", groupContactModel.getAccount()).findFirst();
            if (model != null) {
                contactModels.add(realm.copyFromRealm(model));
            }
        }
        realm.commitTransaction();
        return contactModels;
    }

    public void deleteByGroupNum(String groupNum) {
        realm.beginTransaction();
        realm.where(GroupContactModel.class).equalTo("groupNum", groupNum).findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }
}
