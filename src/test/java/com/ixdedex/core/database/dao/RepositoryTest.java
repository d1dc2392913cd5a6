/*
 * Tests the Realm repositories for contacts, chats, groups, group members and rooms, each against
 * a fresh database. Some finders return detached copies and others managed, live results, and the
 * tests pin down which is which. Live RealmResults follow later writes and fire change listeners
 * on the main looper. Detached objects can be edited without touching stored data.
 */
package com.ixdedex.core.database.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.model.GroupContactModel;
import com.ixdedex.core.database.model.GroupModel;
import com.ixdedex.core.database.model.RoomModel;
import com.ixdedex.mobiletalk.util.DefaultRealmMigration;

import io.realm.RealmResults;
import io.realm.Sort;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    @Before
    public void openAccountDatabase() {
        // A random account name gives each test an empty database of its own.
        RealmManager.setupRealm(UUID.randomUUID().toString(), 1, new DefaultRealmMigration());
    }

    /**
     * Nickname and client id are derived from the account, so a1 gets nickname na1 and client id
     * ca1, which later lookups rely on.
     */
    private static ContactModel contact(String account, int friendType, int accountType) {
        return new ContactModel().setAccount(account).setNickName("n" + account).setClientId("c" + account)
                .setFriendType(friendType).setAccountType(accountType);
    }

    @Test
    public void contactsAreUpdatedByAccountAndHandedOutDetached() {
        ContactRepository contacts = new ContactRepository();
        contacts.insertOrUpdateAll(Arrays.asList(contact("a1", 0, 1), contact("a2", 0, 2), contact("a3", 1, 1)));
        // Saving an existing account replaces that row, so three contacts remain and the alias is
        // the new one.
        contacts.insertOrUpdate(contact("a1", 0, 1).setAliasName("Mum"));

        assertEquals(3, contacts.findAll().size());
        ContactModel a1 = contacts.findByAccount("a1");
        assertEquals("Mum", a1.getAliasName());
        // findByAccount hands out a detached copy, so this edit leaves the stored alias unchanged.
        a1.setAliasName("changed");
        assertEquals("Mum", contacts.findByAccount("a1").getAliasName());
        assertNull(contacts.findByAccount("nobody"));

        // findFriends counts the two contacts with friend type 0. findByAccountType likewise skips
        // a3, whose friend type is 1, so a1 comes first.
        assertEquals(2, contacts.findFriends().size());
        assertEquals("a1", contacts.findByAccountType(1).get(0).getAccount());
        ContactModel managed = contacts.findByClientId("ca2");
        // findByClientId returns the same managed object on repeated lookups.
        assertSame(managed, contacts.findByClientId("ca2"));

        // The slice starts at index 1, and the end of 5 is cut down to the three rows, giving the
        // second and third contacts.
        List<ContactModel> page = contacts.subList(contacts.findAll(), 1, 5);
        assertEquals(Arrays.asList("a2", "a3"), Arrays.asList(page.get(0).getAccount(), page.get(1).getAccount()));
    }

    @Test
    public void chatsOfARoomAreALiveListNewestFirst() {
        ChatRepository chats = new ChatRepository();
        ContactModel sender = contact("a1", 0, 1);
        for (int i = 1; i <= 3; i++) {
            // Timestamps 1 to 3, all in room r with one sender. The next chat goes to another
            // room.
            chats.insertOrUpdate(new ChatModel().setChatId("m" + i).setRoomNo("r").setTimestamp(i).setContact(sender));
        }
        chats.insertOrUpdate(new ChatModel().setChatId("other").setRoomNo("r2").setTimestamp(9));
        RealmResults<ChatModel> room = chats.findByRoomNo("r", "timestamp", Sort.DESCENDING);
        assertEquals(3, room.size());
        assertEquals("m3", room.get(0).getChatId());

        chats.insertOrUpdate(new ChatModel().setChatId("m4").setRoomNo("r").setTimestamp(4));
        // The result list is live: the new chat appears on top without a new query.
        assertEquals(4, room.size());
        assertEquals("m4", room.get(0).getChatId());
        // Saving a chat also stored its linked contact, which ContactRepository then finds.
        assertEquals("na1", chats.findByChatId("m1").getContact().getNickName());
        assertEquals("a1", new ContactRepository().findByAccount("a1").getAccount());

        chats.delete("m4");
        assertNull(chats.findByChatId("m4"));
        // delete removes by chat id, and deleteByRoomNo clears only room r. Both show in the live
        // list, and the chat in r2 survives.
        assertEquals(3, room.size());
        chats.deleteByRoomNo("r");
        assertEquals(0, room.size());
        assertEquals("other", chats.findByChatId("other").getChatId());
    }

    @Test
    public void groupMembersResolveToTheirContacts() {
        new ContactRepository().insertOrUpdateAll(Arrays.asList(contact("me", 1, 1), contact("a1", 0, 1)));
        GroupRepository groups = new GroupRepository();
        groups.save(new GroupModel().setGroupNum("g1").setGroupName("Class 1"));
        assertEquals("Class 1", groups.findByGroupNum("g1").getGroupName());
        assertEquals(1, groups.findAll().size());

        GroupContactRepository members = new GroupContactRepository();
        // With no members yet, the lookup gives null rather than an empty list.
        assertNull(members.findContactsInGroup("g1", "me"));
        members.insertOrUpdateAll(Arrays.asList(new GroupContactModel().setAccount("me").setGroupNum("g1"),
                new GroupContactModel().setAccount("a1").setGroupNum("g1").setNickName("Tom's dad"),
                new GroupContactModel().setAccount("unknown").setGroupNum("g1")));
        assertEquals("Tom's dad", members.findByGroupAndAccount("a1", "g1").getNickName());
        // The given account is excluded, and the unknown account has no contact row, so only a1
        // remains. By group alone, the result holds two.
        List<ContactModel> others = members.findContactsInGroup("g1", "me");
        assertEquals(1, others.size());
        assertEquals("a1", others.get(0).getAccount());
        assertEquals(2, members.findContactsByGroup("g1").size());

        members.deleteByGroupNum("g1");
        groups.delete("g1");
        assertNull(members.findContactsByGroup("g1"));
        assertNull(groups.findByGroupNum("g1"));
    }

    @Test
    public void sortedRoomListTellsItsListenerOfCommitsFromAnyThread() throws Exception {
        RoomRepository database = new RoomRepository();
        RealmResults<RoomModel> roomResults = database.findAll().sort("timestamp", Sort.DESCENDING);
        List<String> firstRooms = new ArrayList<>();
        // Records the top room of the sorted live list each time a commit changes it.
        roomResults.addChangeListener(rooms -> firstRooms.add(rooms.get(0).getRoomNo()));

        database.insertOrUpdate(new RoomModel().setRoomNo("r1").setTimestamp(1).setUnreadNum(1));
        Thread job = new Thread(() -> new RoomRepository().insertOrUpdate(new RoomModel().setRoomNo("r2").setTimestamp(2)));
        job.start();
        job.join();
        // Both commits are reported after idling in a single callback, which already shows r2 on
        // top.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("r2"), firstRooms);

        new ContactRepository().insertOrUpdate(contact("a1", 0, 1));
        shadowOf(Looper.getMainLooper()).idle();
        // A commit to contacts leaves the room list alone, so no callback fires.
        assertEquals(1, firstRooms.size());

        database.insertOrUpdate(new RoomModel().setRoomNo("r1").setTimestamp(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("r2", "r1"), firstRooms);

        List<RoomModel> list = database.detachAll(roomResults);
        assertNotSame(roomResults.get(0), list.get(0));
        // The copies are detached, so the timestamp edit stays local. An unread count of 0 shows
        // the earlier save replaced the whole row.
        list.get(0).setTimestamp(0);
        assertEquals(3, database.findByRoomNo("r1").getTimestamp());
        assertEquals(0, database.findByRoomNo("r1").getUnreadNum());

        database.delete("r1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("r2", "r1", "r2"), firstRooms);
    }

    @Test
    public void contactListListenerFiresOnlyForFriendsOfItsType() {
        ContactRepository contactDao = new ContactRepository();
        RealmResults<ContactModel> realmList = contactDao.findByAccountType(1);
        List<Integer> sizes = new ArrayList<>();
        realmList.addChangeListener(contacts -> sizes.add(contacts.size()));

        contactDao.insertOrUpdate(contact("watch", 0, 2));
        // Neither contact matches account type 1 with friend type 0, so the live list stays empty
        // and never notifies.
        contactDao.insertOrUpdate(contact("stranger", 1, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, sizes.size());

        contactDao.insertOrUpdate(contact("a1", 0, 1));
        shadowOf(Looper.getMainLooper()).idle();
        contactDao.insertOrUpdate(contact("a1", 0, 1).setAliasName("Dad"));
        shadowOf(Looper.getMainLooper()).idle();
        // Adding a1 and then changing its alias each fire once with size 1, because an update to a
        // matching row counts as a change.
        assertEquals(Arrays.asList(1, 1), sizes);
        assertEquals("Dad", contactDao.detachAll(realmList).get(0).getAliasName());
    }
}
