/*
 * Shows the app name from string resources and the installed version name; initView binds the two
 * text views from the layout that getViewId returns, and initData fills them.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;

public class AboutActivity extends BaseActivity {
    private TextView nameView;
    private TextView versionView;

    @Override
    protected void initView() {
        nameView = findViewById(R.id.tv_name);
        versionView = findViewById(R.id.tv_version);
    }

    @Override
    protected void initData() {
        nameView.setText(ResourceUtils.getString(R.string.app_name));
        // Reads this app's own package info with flags 0; if that throws NameNotFoundException,
        // the version view keeps its layout text and the trace is only printed.
        try {
            versionView.setText(String.valueOf("版本:" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_about;
    }

}
