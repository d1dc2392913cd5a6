/*
 * Checks the one-second double-click guard through a real screen, where a click on the phone book
 * entry starts PhoneBookActivity.
 */
package com.ixdedex.mobiletalk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.ui.activity.AddFriendActivity;
import com.ixdedex.mobiletalk.ui.activity.PhoneBookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The double-click guard the screens' entries rest on (ResourceUtils.isDoubleClick, a 1 s window). */
@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

    @Test
    public void aSecondTapWithinASecondOpensNothingMore() throws Exception {
        // A signed-in account is needed before the add-friend screen can be built.
        TestSupport.signIn("13912000101");
        AddFriendActivity hub = Robolectric.buildActivity(AddFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddFriendActivity.class)).setup().get();
        View phoneBook = hub.findViewById(R.id.llyt_phonebook);
        // Real sleeps, not looper idling, move the time the guard compares, so waiting 1001 ms
        // puts any earlier click outside the one-second window.
        Thread.sleep(1001);

        phoneBook.performClick();
        Thread.sleep(5); // a gap of 0 ms is let through: no finger taps twice in one millisecond
        phoneBook.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reading the next started activity removes it, so the null below proves that the second
        // click started nothing.
        assertEquals(PhoneBookActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(hub).getNextStartedActivity());

        // Once more than a second has passed, a click opens the phone book again.
        Thread.sleep(1001);
        phoneBook.performClick();
        assertEquals(PhoneBookActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
