/*
 * Settings screen: five rows open sub-screens, a switch stores a game-start flag in SettingInfo,
 * one row clears cached images and several storage folders, and the exit button asks the server to
 * log out before ending the local session. setListener and initData use the views that initView
 * finds, so they rely on it running first.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.ixdedex.core.http.image.loader.ImageRequestBuilder;
import com.ixdedex.core.utils.AppUtils;
import com.ixdedex.core.utils.StorageUtils;
import com.ixdedex.core.widget.SwitchButton;
import com.ixdedex.core.widget.supertextview.SuperTextView;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.UserApi;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.constants.SettingInfo;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.manager.NetworkClient;

import java.io.File;

public class SettingActivity extends BaseActivity {

    /**
     * The six rows share one click handler, onSettingItemClick, which tells them apart by view id.
     */
    private SuperTextView msgNotifyView, taskNotifyView, blacklistView, bgView, clearView, aboutView;
    private SwitchButton gameSwitch;
    private TextView exitView;

    @Override
    protected void initView() {
        msgNotifyView = findViewById(R.id.stv_msg_notify);
        taskNotifyView = findViewById(R.id.stv_task_notify);
        blacklistView = findViewById(R.id.stv_blacklist);
        gameSwitch = findViewById(R.id.sb_game);
        bgView = findViewById(R.id.stv_bg);
        clearView = findViewById(R.id.stv_clear);
        aboutView = findViewById(R.id.stv_about);
        exitView = findViewById(R.id.tv_exit);
    }

    @Override
    protected void setListener() {
        msgNotifyView.setOnSuperTextViewClickListener(view -> onSettingItemClick(view));
        taskNotifyView.setOnSuperTextViewClickListener(view -> onSettingItemClick(view));
        blacklistView.setOnSuperTextViewClickListener(view -> onSettingItemClick(view));
        // Each toggle is written to SettingInfo at once, with no separate save step.
        gameSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                SettingInfo.setHasGameStart(isChecked);
            }
        });
        bgView.setOnSuperTextViewClickListener(view -> onSettingItemClick(view));
        clearView.setOnSuperTextViewClickListener(view -> onSettingItemClick(view));
        aboutView.setOnSuperTextViewClickListener(view -> onSettingItemClick(view));
        exitView.setOnClickListener(view -> onExitClick(view));
    }

    private void onExitClick(View view) {
        showLoading("正在退出...");
        // SessionNavigator.logout runs only after the server accepts the logout request.
        NetworkClient.getInstance().create(UserApi.class).logout().enqueue(new BaseCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                SessionNavigator.logout();
            }
        });
    }

    @Override
    protected void initData() {
        // Restores the switch from the stored flag, so it shows the saved choice each time the
        // screen opens.
        gameSwitch.setChecked(SettingInfo.isHasGameStart());
    }

    private void onSettingItemClick(SuperTextView view) {
        // When ResourceUtils reports a double click the tap is ignored, which keeps a repeated tap
        // from starting the same screen or cleanup twice.
        if (ResourceUtils.isDoubleClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.stv_about:
                SessionNavigator.startActivity2(this, AboutActivity.class);
                break;
            case R.id.stv_bg:
                SessionNavigator.startActivity2(this, ChatBgActivity.class);
                break;
            case R.id.stv_blacklist:
                SessionNavigator.startActivity2(this, BlackListActivity.class);
                break;
            // Clears the image loader's disk cache, then deletes the contents of the StorageUtils
            // directories for indices 1, 3 and 5 if they exist.
            case R.id.stv_clear:
                showLoading("清理中...", false);
                AppUtils.getAppComponent().getImageLoader().clear(IxdedexApp.getContext(), ImageRequestBuilder.builder().clearDiskCache(true).build());
                // Only what each folder contains is deleted; the folders themselves stay in place.
                File file = new File(StorageUtils.getDirectory(IxdedexApp.getContext(), 1));
                if (file.exists()) {
                    deleteContents(file);
                }
                File file1 = new File(StorageUtils.getDirectory(IxdedexApp.getContext(), 3));
                if (file1.exists()) {
                    deleteContents(file1);
                }
                File file2 = new File(StorageUtils.getDirectory(IxdedexApp.getContext(), 5));
                if (file2.exists()) {
                    deleteContents(file2);
                }
                // The deletions above run synchronously on this thread, so the 2000 ms delay keeps
                // the dialog up for a fixed two seconds after they end.
                IxdedexApp.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                }, 2000);
                break;
            case R.id.stv_msg_notify:
                SessionNavigator.startActivity2(this, MsgNotifySettingActivity.class);
                break;
            case R.id.stv_task_notify:
                SessionNavigator.startActivity2(this, TaskNotifySettingActivity.class);
                break;
        }
    }

    /**
     * File.delete() removes no folder that still holds files, so the contents go first, deepest first.
     */
    private static void deleteContents(File dir) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion there. Example: for dir/a/b.txt it deletes b.txt, then a, and leaves dir
        // present but empty.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteContents(child);
                child.delete();
            }
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_setting;
    }
}
