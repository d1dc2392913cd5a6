package com.ixdedex.mobiletalk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ixdedex.mobiletalk.manager.ActivityKeeper;

/**
 * 一像素保活页面
 * <p>
 * A 1x1 pixel window in the top-left corner, shown while the screen is off (ScreenReceiver) so the
 * process counts as having a visible activity; ActivityKeeper finishes it when the screen comes on.
 */
public class SinglePixelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        ActivityKeeper.getInstance(getApplicationContext()).setCurrentActivity(this);
    }
}
