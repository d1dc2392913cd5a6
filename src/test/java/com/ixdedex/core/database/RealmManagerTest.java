/*
 * Switching accounts with setupRealm changes which database new ContactRepository instances use. A
 * contact saved under one account is absent under another and is found again once the first
 * account is set up again.
 */
package com.ixdedex.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.mobiletalk.util.DefaultRealmMigration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealmManagerTest {

    @Test
    public void eachAccountOpensItsOwnDatabase() {
        // A default realm is available before any account has been set up.
        assertNotNull(RealmManager.getRealm());

        RealmManager.setupRealm("alice", 1, new DefaultRealmMigration());
        ContactRepository alice = new ContactRepository();
        alice.insertOrUpdate(new ContactModel().setAccount("friend").setNickName("Bob"));

        RealmManager.setupRealm("carol", 1, new DefaultRealmMigration());
        assertNull(new ContactRepository().findByAccount("friend"));

        // The same name and schema version 1 reopen the earlier data, so an account's database
        // outlasts a switch away from it.
        RealmManager.setupRealm("alice", 1, new DefaultRealmMigration());
        assertEquals("Bob", new ContactRepository().findByAccount("friend").getNickName());
    }
}
