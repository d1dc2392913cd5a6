/*
 * Sends a help login request for the value passed to launch, once the user taps the login view.
 * The screen closes only when the server reports success.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.UserApi;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.SessionNavigator;

public class HelpWatchLoginActivity extends BaseActivity {

    public static void launch(Context context, String param) {
        SessionNavigator.startActivityIntent(context, new Intent(context, HelpWatchLoginActivity.class).putExtra("param", param));
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_login_helpwatch;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // The extra is read once and captured by the listener, so every tap sends the same value.
        final String param = getIntent().getStringExtra("param");
        findViewById(R.id.tv_login)
                .setOnClickListener(view -> requestLogin(param, view));
    }

    private void requestLogin(String param, View view) {
        NetworkClient.getInstance().create(UserApi.class).scanLoginHelp(param).enqueue(new BaseCallback<Object>() {

            @Override
            public void onSuccess(Object response) {
                // Only the success callback finishes the screen; otherwise it stays open.
                finish();
            }

        });
    }

}
