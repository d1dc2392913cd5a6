package com.ixdedex.mobiletalk.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.ui.model.HWDetailBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HWDetailAdapterTest {

    @Test
    public void aFractionalDurationShowsItsRowAndDeleteRemovesIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        HWDetailAdapter adapter = new HWDetailAdapter(2);
        adapter.bindToRecyclerView(list);
        HWDetailBean.DataBean audio = new HWDetailBean.DataBean(true);
        audio.setFileType(1);
        audio.setFileUri("/sdcard/a.m4a");
        audio.setDuration("3.5");
        HWDetailBean.DataBean image = new HWDetailBean.DataBean(true);
        image.setFileType(2);
        image.setFileUri("/sdcard/a.jpg");

        adapter.setNewData(new ArrayList<>(Arrays.asList(audio, image)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
        View delete = list.getChildAt(0).findViewById(R.id.view_hw_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals(Arrays.asList(image), adapter.getData());
    }
}
