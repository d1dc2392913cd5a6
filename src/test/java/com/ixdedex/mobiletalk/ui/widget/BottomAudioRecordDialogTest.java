package com.ixdedex.mobiletalk.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.ui.widget.dynamic.RippleRecordPresenter;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BottomAudioRecordDialogTest {
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void holdingTheButtonRecordsAClipAndHandsItOn() throws InterruptedException {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> recorded = new ArrayList<>();
        BottomAudioRecordDialog dialog = new BottomAudioRecordDialog();
        dialog.setRecordListener((duration, file) -> recorded.add(duration + " " + file));
        dialog.setMaxDuration(120);
        dialog.show(activity.getSupportFragmentManager(), "record");
        shadowOf(Looper.getMainLooper()).idle();
        View button = ((RippleVoiceView) dialog.getDialog().findViewById(R.id.rvv_voice)).getChildAt(0);

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // The view tells a held press from a tap by the wall clock.
        Thread.sleep(550);
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, recorded.size());
        assertTrue(recorded.get(0), recorded.get(0).matches("3000 .*\\.m4a"));
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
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
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new ArrayList<Integer>(), progress);
    }
}
