/*
 * Checks that cancelling a voice recording stops its progress ticks. RxJava's computation
 * scheduler is replaced by a test clock for the test and restored afterwards. Time is advanced by
 * hand after the cancel.
 */
package com.ixdedex.mobiletalk.ui.widget.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixdedex.mobiletalk.ui.widget.AudioRecorder;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RippleRecordPresenterTest {
    /**
     * A virtual clock that only moves when advanceTimeBy is called.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        // Every scheduler RxJava would use for computation becomes the test clock, so timed work
        // waits for advanceTimeBy instead of real time.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void tearDown() {
        // Puts back the default scheduler handlers so later tests run on real schedulers.
        RxJavaPlugins.reset();
    }

    @Test
    public void aCancelledRecordingStopsCounting() {
        List<Integer> progress = new ArrayList<>();
        RippleRecordPresenter presenter = new RippleRecordPresenter(null,
                new AudioRecorder(RuntimeEnvironment.getApplication().getCacheDir() + "/"));
        presenter.setMinDuration(1);
        presenter.setMaxDuration(120);
        presenter.setCallback(new RippleRecordPresenter.RecordCallback() {
            @Override
            public void onProgress(int seconds) {
                // Each progress tick is collected, so any tick after the cancel would show up in
                // the list.
                progress.add(seconds);
            }

            @Override
            public void onRecordFinished(int millis, String filePath) {
            }

            @Override
            public void onRecordCancelled() {
            }
        });

        presenter.onStartRecord();
        presenter.onCancelRecord();
        // Three seconds of virtual time would let timed progress work fire several times if it
        // were still subscribed.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        // Progress reaching the main thread is delivered here, after the clock has moved.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new ArrayList<Integer>(), progress);
    }
}
