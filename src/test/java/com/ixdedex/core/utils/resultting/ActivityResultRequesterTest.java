/*
 * Checks that ActivityResultRequester turns an activity result into one value followed by
 * completion. It also checks that a result reaches only the request whose intent it answers.
 */
package com.ixdedex.core.utils.resultting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultRequesterTest {

    /**
     * Two requesters are attached to the same activity, one through startForResult and one through
     * request.
     */
    @Test
    public void deliversTheResultOnceThenCompletes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent camera = new Intent("take.picture");
        TestObserver<ActivityResult> observer = new ActivityResultRequester(activity).startForResult(camera).test();
        TestObserver<ActivityResult> other = new ActivityResultRequester(activity).request(new Intent("other")).test();

        // The shadow delivers the result for the camera intent only, so the observer waiting on
        // the other intent must stay empty.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", "/a.jpeg"));
        other.assertNoValues();

        // Completion right after the single value means a subscriber needs no unsubscribe for this
        // request.
        observer.assertComplete();
        observer.assertValueCount(1);
        assertEquals(Activity.RESULT_OK, observer.values().get(0).getResultCode());
        // The extras of the returned data intent come through intact.
        assertEquals("/a.jpeg", observer.values().get(0).getData().getStringExtra("path"));
    }
}
