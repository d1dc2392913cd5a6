/*
 * Checks that setRefreshing(true) notifies the refresh listener once per change from off to on. A
 * repeated true is ignored, and only a false in between lets the next true notify again.
 */
package android.support.v4.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The feed loads its first page by turning the spinner on from code.
 */
@RunWith(RobolectricTestRunner.class)
public class RecyclerRefreshLayoutTest {

    @Test
    public void turningTheSpinnerOnAsksForOneRefresh() {
        RecyclerRefreshLayout layout = new RecyclerRefreshLayout(RuntimeEnvironment.getApplication());
        // A one-element array so the lambda can increment a counter it captures.
        int[] refreshes = {0};
        layout.setOnRefreshListener(() -> refreshes[0]++);

        layout.setRefreshing(true);
        layout.setRefreshing(true);
        assertTrue(layout.isRefreshing());
        assertEquals(1, refreshes[0]);

        layout.setRefreshing(false);
        layout.setRefreshing(true);
        assertEquals(2, refreshes[0]);
    }
}
