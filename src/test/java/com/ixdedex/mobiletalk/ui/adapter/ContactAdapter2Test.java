/*
 * Checks ContactAdapter2's selection rules by clicking real rows. setUp hosts the adapter in a
 * RecyclerView on a Robolectric activity and prepares three contacts. The listener given to the
 * adapter records each reported change in told as "account=checked". Tests can then compare that
 * exact callback sequence with the checked map and the selected count.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdedex.core.database.model.ContactModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactAdapter2Test {
    /**
     * Filled by the adapter's listener in call order. JUnit builds a new instance for each test,
     * so every test starts with an empty list.
     */
    private final List<String> told = new ArrayList<>();
    private RecyclerView list;
    private ContactAdapter2 adapter;
    private List<ContactModel> contacts;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new ContactAdapter2(activity, (contact, checked) -> told.add(contact.getAccount() + "=" + checked));
        contacts = Arrays.asList(contact("a"), contact("b"), contact("c"));
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
    }

    private static ContactModel contact(String account) {
        return new ContactModel().setAccount(account).setAliasName(account);
    }

    /**
     * Measures and lays out at a fixed 480x800 before each lookup. Without a layout pass,
     * findViewHolderForAdapterPosition returns null and the click throws.
     */
    private void click(int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void aSingleChoiceReplacesTheEarlierOne() {
        adapter.setMaxCount(1);
        adapter.setData(contacts);
        click(0);
        click(1);
        assertFalse(adapter.getCheckedMap().get(contacts.get(0)));
        assertTrue(adapter.getCheckedMap().get(contacts.get(1)));
        assertEquals(1, adapter.getSelectedCount());
        assertEquals(Arrays.asList("a=true", "b=true"), told);
    }

    @Test
    public void aChoiceOverTheCapIsRefusedWithAToast() {
        adapter.setMaxCount(2);
        adapter.setData(contacts);
        click(0);
        click(1);
        click(2);
        assertFalse(adapter.getCheckedMap().get(contacts.get(2)));
        assertEquals("最大人数不超过2人", ShadowToast.getTextOfLatestToast());
        click(0);
        assertEquals(1, adapter.getSelectedCount());
        assertEquals(Arrays.asList("a=true", "b=true", "a=false"), told);
    }
}
