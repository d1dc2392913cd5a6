/*
 * Opens the add-friend screen for a signed-in account, with camera permission granted first. It
 * checks that the QR entry's text holds the account. Each of the five entries is then tapped in
 * turn, and the intent each tap starts must name its own screen.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        String me = TestSupport.signIn("13912000002").getAccount();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddFriendActivity hub = Robolectric.buildActivity(AddFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddFriendActivity.class)).setup().get();

        // The QR entry shows the signed-in account in its text.
        assertTrue(((TextView) hub.findViewById(R.id.tv_qr)).getText().toString().contains(me));
        // entries and screens are parallel arrays: tapping entries[i] must start screens[i], so
        // both must keep the same order and length.
        int[] entries = {R.id.llyt_scan, R.id.llyt_phonebook, R.id.tv_qr, R.id.llyt_radar, R.id.sv_data};
        Class<?>[] screens = {CaptureActivity.class, PhoneBookActivity.class, QrCodeActivity.class,
                RadarAddActivity.class, SearchActivity.class};
        // Stays on the last intent after the loop, the search screen's, whose type extra must be
        // 102; 0 would mean the extra is missing.
        Intent next = null;
        for (int i = 0; i < entries.length; i++) {
            Contacts.tap(hub.findViewById(entries[i]));
            next = Contacts.next();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        assertEquals(102, next.getIntExtra("type", 0));
    }
}
