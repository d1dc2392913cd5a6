package com.ixdedex.core.database.dao;

import android.text.TextUtils;

import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.model.GroupContactModel;

import io.realm.ad;

import java.util.ArrayList;
import java.util.List;

public class GroupContactRepository extends BaseRepository<GroupContactModel> {

    /**
     * Parameter order is account, then groupNum, the reverse of the method name.
     */
    public GroupContactModel findByGroupAndAccount(String account, String groupNum) {
        realm.beginTransaction();
        GroupContactModel model = realm.where(GroupContactModel.class)
                .ag("account", account)
                .ag("groupNum", groupNum)
                .XE();
        realm.commitTransaction();
        return model == null ? null : (GroupContactModel) realm.c(model);
    }

    public List<ContactModel> findContactsByGroup(String groupNum) {
        return findContactsInGroup(groupNum, "");
    }

    /**
     * Returns null, not an empty list, when the group has no rows or its only row belongs to
     * account. Otherwise it returns a list without account's entry and skips members that have no
     * ContactModel.
     */
    public List<ContactModel> findContactsInGroup(String groupNum, String account) {
        realm.beginTransaction();
        List<ContactModel> contactModels = null;
        ad<GroupContactModel> groupContactModels = realm.where(GroupContactModel.class).ag("groupNum", groupNum).jB();
        if (groupContactModels.size() == 0) {
            // Each early return commits first, so no transaction is left open on the shared realm.
            realm.commitTransaction();
            return contactModels;
        }

        if (!TextUtils.isEmpty(account) && groupContactModels.size() == 1 && groupContactModels.get(0).getAccount().equals(account)) {
            realm.commitTransaction();
            return contactModels;
        }

        contactModels = new ArrayList<>();
        for (int i = 0; i < groupContactModels.size(); i++) {
            GroupContactModel groupContactModel = groupContactModels.get(i);
            // With an empty account, this also skips members whose account is empty.
            if (account.equals(groupContactModel.getAccount())) continue;
            ContactModel model = realm.where(ContactModel.class)
                    .ag("account", groupContactModel.getAccount()).XE();
            if (model != null) {
                contactModels.add(realm.c(model));
            }
        }
        realm.commitTransaction();
        return contactModels;
    }

    public void deleteByGroupNum(String groupNum) {
        realm.beginTransaction();
        realm.where(GroupContactModel.class).ag("groupNum", groupNum).jB().WR();
        realm.commitTransaction();
    }
}
