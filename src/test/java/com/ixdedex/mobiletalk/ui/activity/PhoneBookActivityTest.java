/*
 * Runs the phone-book screen against a fake address book and a fake SMS service. The address book
 * returns two numbers: one is the phone number of a user created on the local server, the other is
 * unknown. The screen must post both numbers in one request to the address-list endpoint. It must
 * list the registered number as a member that can be added, and the other number as a phone that
 * can be invited. Tapping the member requests that user's info. Tapping the phone sends the
 * invitation text only once SMS permission and the telephony-messaging feature are both present;
 * before that, it starts the permission screen.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The Sms shadow replaces the plain SmsManager shadow for objects created under this
 * configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneBookActivityTest.Sms.class)
public class PhoneBookActivityTest {

    /** The device's SMS service: Robolectric has none to split a text with, so it stays one part as it fits. */
    @Implements(SmsManager.class)
    public static class Sms extends ShadowSmsManager {
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            // A new ArrayList is built because Collections.singletonList is not an ArrayList,
            // which the declared return type requires.
            return new ArrayList<>(Collections.singletonList(text));
        }
    }

    /** The device's address book: two numbers. */
    public static class AddressBook extends ContentProvider {
        /**
         * Holds the registered user's phone number. It must be set before the provider is queried,
         * since query calls substring on it.
         */
        static String registered;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection as its columns. Each row supplies four
            // values, and MatrixCursor.addRow rejects a row whose length differs from the column
            // count, so the screen's projection must have exactly four columns in this order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The registered number is returned with a space after its third digit; for example,
            // 13912345678 comes back as "139 12345678". The request body asserted later holds the
            // number without the space.
            cursor.addRow(new Object[]{"Amy ", "A", 1, registered.substring(0, 3) + " " + registered.substring(3)});
            // An unregistered number, which must end up in the phone list rather than the member
            // list.
            cursor.addRow(new Object[]{"Zhang", "Z", 2, "13800000099"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void registeredNumbersCanBeAddedAndTheOthersInvitedBySmsOnceAllowed() throws Exception {
        TestSupport.signIn("13912000006");
        Contacts.user("pb_a", "Amy");
        // Reads back the number the server state assigned to pb_a, so the fake address book can
        // report it.
        AddressBook.registered = (String) Contacts.state().users.get("pb_a").get("phoneNum");
        // Registers AddressBook under the contacts authority, so queries on ContactsContract URIs
        // reach it.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // the default SmsManager may have been made (with the plain shadow) before this test's config
        ReflectionHelpers.setField(SmsManager.getDefault(), "__robo_data__", new Sms());
        // Only contacts may be read at this point; SEND_SMS is withheld until the second
        // invitation attempt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<PhoneBookActivity> controller = Robolectric.buildActivity(PhoneBookActivity.class).setup();
        controller.windowFocusChanged(true);
        PhoneBookActivity book = controller.get();
        LinearLayout members = book.findViewById(R.id.llyt_member);
        LinearLayout phones = book.findViewById(R.id.llyt_phone);
        TestSupport.waitFor(() -> members.getChildCount() == 1);

        // Both numbers go in one comma-joined parameter, URL-encoded as %2C, in the order the
        // cursor returned them.
        assertEquals("phoneNumList=" + AddressBook.registered + "%2C13800000099", TestSupport.lastBody("/friendController/addressList"));
        assertEquals("添加", ((TextView) members.getChildAt(0).findViewById(R.id.tv_state)).getText().toString());
        assertEquals(1, phones.getChildCount());
        assertEquals("Zhang", ((TextView) phones.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Tapping the member asks the server for that user's info; the card dialog is then
        // dismissed so it is not left showing while the phone row is used.
        members.getChildAt(0).performClick();
        TestSupport.waitFor(() -> "friendAccount=pb_a".equals(TestSupport.lastBody("/friendController/friendInfo")));
        ShadowDialog.getLatestDialog().dismiss();

        // On the first attempt, with no SEND_SMS permission, the confirmation leads to the
        // permission library's activity and no text is sent.
        phones.getChildAt(0).performClick();
        Contacts.confirm("确定");
        assertEquals(PermissionActivity.class.getName(), Contacts.next().getComponent().getClassName());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // With the permission and the messaging feature in place, the same tap and confirmation
        // send a text to the unregistered number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        phones.getChildAt(0).performClick();
        Contacts.confirm("确定");
        assertEquals("13800000099", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }
}
