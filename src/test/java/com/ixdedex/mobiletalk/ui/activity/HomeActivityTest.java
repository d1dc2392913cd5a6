package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.service.ForegroundService;
import com.ixdedex.mobiletalk.service.JobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeStartsItsServicesAndSwitchesBetweenItsFourTabs() throws Exception {
        TestSupport.signIn("13800000101");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertEquals(ForegroundService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertEquals(JobService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        Fragment chats = home.getSupportFragmentManager().findFragmentByTag("MessageFragment");
        assertTrue(chats.isVisible());

        String[] tags = {"ContactFragment", "DynamicListFragment", "MyFragment"};
        int[] tabs = {R.id.rb_contacts, R.id.rb_dynamic, R.id.rb_my};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(home.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
            assertFalse(chats.isVisible());
        }
        home.findViewById(R.id.rb_dynamic).performClick();
        home.findViewById(R.id.rb_dynamic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未检测到摄像头", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_tip)).getText());

        home.findViewById(R.id.rb_chats).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chats.isVisible());
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("MyFragment").isVisible());

        home.onBackPressed();
        assertFalse(home.isFinishing());
    }
}
