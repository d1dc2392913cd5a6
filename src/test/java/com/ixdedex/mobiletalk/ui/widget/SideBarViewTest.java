/*
 * Checks that the letter index picks the letter under the finger by row height, reports each
 * change and tells its listener when the finger lifts. It also checks that a letter set from code
 * can be read back.
 */
package com.ixdedex.mobiletalk.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.ixdedex.mobiletalk.util.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SideBarViewTest {

    @Test
    public void aTouchPicksTheLetterOfItsRowAndTheReleaseIsTold() {
        SideBarView bar = new SideBarView(RuntimeEnvironment.getApplication());
        bar.setLetters(Arrays.asList("A", "B", "C"));
        List<String> picked = new ArrayList<>();
        boolean[] released = {false};
        bar.setOnChooseLetterChangedListener(new SideBarView.OnChooseLetterChangedListener() {
            @Override
            public void onChooseLetterChanged(String letter) {
                picked.add(letter);
            }

            @Override
            public void onTouchReleased() {
                released[0] = true;
            }
        });
        // Each letter row is 16 dp high, so the y values below are counted in rows from the top.
        float row = ResourceUtils.dp2px(16);

        // At 1.25 rows the finger sits in the second row, so the down event picks B.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, row * 1.25f, 0));
        // At 2.5 rows the finger is in the third row, which picks C.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, row * 2.5f, 0));
        // Six rows is below the last of the three letters, and the expected list shows that no
        // further pick is reported there.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, row * 6, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, row * 6, 0));

        assertEquals(Arrays.asList("B", "C"), picked);
        assertTrue(released[0]);
        // Setting the letter from code must be readable through getChooseLetter.
        bar.setChooseLetter("A");
        assertEquals("A", bar.getChooseLetter());
    }
}
