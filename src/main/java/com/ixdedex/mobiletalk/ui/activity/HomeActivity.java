/*
 * Hosts the main screen, where a bottom RadioGroup of four tabs switches between message, contact,
 * dynamic list and "my" fragments that share one container. Each fragment is created on its first
 * visit and after that is only shown or hidden. On start it launches the foreground and job
 * services, queues the offline-message and refresh jobs, sets the push alias to the current
 * account and registers a screen-state receiver, which onDestroy unregisters. Selecting the
 * dynamic tab turns the bar dark through setTabTheme, and the isDynamicFirstClick flag makes only
 * a repeat tap on that tab open the camera in its fragment.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseFragment;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.receiver.ScreenReceiver;
import com.ixdedex.mobiletalk.service.ForegroundService;
import com.ixdedex.mobiletalk.service.JobService;
import com.ixdedex.mobiletalk.service.OfflineMsgJob;
import com.ixdedex.mobiletalk.service.RefreshDataJob;
import com.ixdedex.mobiletalk.ui.fragment.ContactFragment;
import com.ixdedex.mobiletalk.ui.fragment.DynamicListFragment;
import com.ixdedex.mobiletalk.ui.fragment.MessageFragment;
import com.ixdedex.mobiletalk.ui.fragment.MyFragment;

/**
 * @ 此类描述：主界面
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab fragments keyed by tab index: 0 messages, 1 contacts, 2 dynamic, 3 my. An index has an
     * entry only once its fragment has been restored or first shown, so the loop in showFragment
     * only touches fragments that exist.
     */
    private SparseArray<BaseFragment> fragments;
    /**
     * Kept so that onDestroy can unregister it; it stays null if registerScreenReceiver never ran.
     */
    private ScreenReceiver screenReceiver;

    private RadioGroup tabGroup;
    private RadioButton chatsTab;
    private RadioButton contactsTab;
    private RadioButton myTab;
    private RadioButton dynamicTab;
    /**
     * True when the next tap on the dynamic tab is the tap that selects it. setTabTheme(true) sets
     * it back to true each time that tab becomes checked, and onClick clears it, so only later
     * taps open the camera.
     */
    private boolean isDynamicFirstClick = true;

    @Override
    protected int getViewId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initFeature() {
        super.initFeature();
        // requestWindowFeature only takes effect before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void initView() {
        tabGroup = findViewById(R.id.rg_tab);
        chatsTab = findViewById(R.id.rb_chats);
        contactsTab = findViewById(R.id.rb_contacts);
        myTab = findViewById(R.id.rb_my);
        dynamicTab = findViewById(R.id.rb_dynamic);
        // Only the dynamic tab gets a click listener, because a checked-change listener cannot see
        // a tap on a tab that is already selected, and onClick needs that tap.
        dynamicTab.setOnClickListener(this);
    }

    @Override
    protected void setListener() {
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> onTabChecked(group, checkedId));
    }

    /**
     * Maps each tab id to its fragment index. Only the dynamic tab uses the dark bar, so every
     * other tab restores the light theme first. Ids not listed here change nothing.
     */
    private void onTabChecked(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_chats:
                setTabTheme(false);
                showFragment(0);
                break;
            case R.id.rb_contacts:
                setTabTheme(false);
                showFragment(1);
                break;
            case R.id.rb_dynamic:
                setTabTheme(true);
                showFragment(2);
                break;
            case R.id.rb_my:
                setTabTheme(false);
                showFragment(3);
                break;
        }
    }

    @Override
    protected void initData() {
        // 启动前台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O, a service meant to run in the foreground is started with
            // startForegroundService; earlier releases use startService.
            startForegroundService(new Intent(this, ForegroundService.class));
        } else {
            startService(new Intent(this, ForegroundService.class));
        }
        startService(new Intent(this, JobService.class));
        // 启动离线消息业务
        IxdedexApp.getJobManager().addJobInBackground(new OfflineMsgJob());
        // 启动数据刷新任务
        IxdedexApp.getJobManager().addJobInBackground(new RefreshDataJob());
        // Must exist before the restoreFragment calls below, which write into it.
        fragments = new SparseArray<>();
        // After the activity is recreated the fragment manager has already restored the tab
        // fragments, so they are reused here instead of adding new ones beside them.
        restoreFragment(0, MessageFragment.class);
        restoreFragment(1, ContactFragment.class);
        restoreFragment(2, DynamicListFragment.class);
        restoreFragment(3, MyFragment.class);

        // Opens on the messages tab. This adds MessageFragment if it was not restored and hides
        // every other restored fragment.
        showFragment(0);

        //设置 极光推送 账号别名
        JPushInterface.setAlias(this, 0, AccountInfo.getInstance().getAccount());
        //更新用户信息
        AccountInfo.getInstance().updateUserInfo();

        //注册 锁屏 监听广播
        registerScreenReceiver();
    }

    /**
     * Handles taps on the dynamic tab. A RadioButton changes its checked state before its click
     * listener runs, so the tap that selects the tab has already gone through onTabChecked and
     * setTabTheme(true), which set the flag to true; this tap only clears it. A second tap on the
     * already checked tab fires no checked change, finds the flag false and asks the dynamic
     * fragment to open its camera.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_dynamic:
                //点击朋友圈
                if (isDynamicFirstClick) {
                    //第一次点击
                    isDynamicFirstClick = false;
                } else {
                    //不是第一次点击
                    BaseFragment baseFragment = fragments.get(2);
                    // The instanceof check also covers index 2 having no entry yet, where get
                    // returns null.
                    if (baseFragment instanceof DynamicListFragment) {
                        DynamicListFragment dynamicListFragment = (DynamicListFragment) baseFragment;
                        dynamicListFragment.openCamera();
                    }
                }
                break;
        }
    }

    /**
     * Switches the bottom bar between a dark look for the dynamic tab and the normal look for the
     * other tabs. It changes the background and the top icon and text colour of the three other
     * tabs; the dynamic tab's own button is not changed here. It returns early if the views are
     * not bound yet.
     */
    private void setTabTheme(boolean isDark) {
        if (tabGroup == null) {
            return;
        }

        //发现动态开启的记录
        if (isDark) {
            // Re-arms the first-click flag each time the dynamic tab is chosen, so the tap that
            // brings the user back to that tab does not open the camera.
            isDynamicFirstClick = isDark;
        }

        if (isDark) {
            tabGroup.setBackgroundColor(getResources().getColor(R.color.color_ff000000));
            //设置图标
            final Drawable chatsDrawable = ResourceUtils.getDrawable(R.mipmap.chats_normal_undo);
            // setCompoundDrawablesRelative draws each drawable with its current bounds, so every
            // icon is first given its minimum size. Without bounds the icon would not show.
            chatsDrawable.setBounds(0, 0, chatsDrawable.getMinimumWidth(), chatsDrawable.getMinimumHeight());
            final Drawable contactsDrawable = ResourceUtils.getDrawable(R.mipmap.contacts_normal_undo);
            contactsDrawable.setBounds(0, 0, contactsDrawable.getMinimumWidth(), contactsDrawable.getMinimumHeight());
            final Drawable myDrawable = ResourceUtils.getDrawable(R.mipmap.my_normal_undo);
            myDrawable.setBounds(0, 0, myDrawable.getMinimumWidth(), myDrawable.getMinimumHeight());

            chatsTab.setCompoundDrawablesRelative(null, chatsDrawable, null, null);
            contactsTab.setCompoundDrawablesRelative(null, contactsDrawable, null, null);
            myTab.setCompoundDrawablesRelative(null, myDrawable, null, null);
            //文字颜色
            chatsTab.setTextColor(ResourceUtils.getColor(R.color.white));
            contactsTab.setTextColor(ResourceUtils.getColor(R.color.white));
            myTab.setTextColor(ResourceUtils.getColor(R.color.white));
        } else {
            tabGroup.setBackgroundColor(getResources().getColor(R.color.color_fragment_my_background));
            //还原 背景和图标
            final Drawable chatsDrawable = ResourceUtils.getDrawable(R.drawable.select_chats_icon);
            chatsDrawable.setBounds(0, 0, chatsDrawable.getMinimumWidth(), chatsDrawable.getMinimumHeight());
            final Drawable contactsDrawable = ResourceUtils.getDrawable(R.drawable.select_contacts_icon);
            contactsDrawable.setBounds(0, 0, contactsDrawable.getMinimumWidth(), contactsDrawable.getMinimumHeight());
            final Drawable myDrawable = ResourceUtils.getDrawable(R.drawable.select_my_icon);
            myDrawable.setBounds(0, 0, myDrawable.getMinimumWidth(), myDrawable.getMinimumHeight());

            chatsTab.setCompoundDrawablesRelative(null, chatsDrawable, null, null);
            contactsTab.setCompoundDrawablesRelative(null, contactsDrawable, null, null);
            myTab.setCompoundDrawablesRelative(null, myDrawable, null, null);
            //文字颜色
            chatsTab.setTextColor(ResourceUtils.getColorStateList(R.color.select_bottom_color));
            contactsTab.setTextColor(ResourceUtils.getColorStateList(R.color.select_bottom_color));
            myTab.setTextColor(ResourceUtils.getColorStateList(R.color.select_bottom_color));
        }

    }


    /**
     * Listens for screen off, screen on, user present and close-system-dialogs broadcasts for as
     * long as this activity lives. The reference is kept for onDestroy.
     */
    public void registerScreenReceiver() {
        screenReceiver = new ScreenReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // From API 33 the receiver is registered as not exported, so other apps cannot send to it,
        // while the system screen broadcasts still arrive. Older versions use the two-argument
        // call.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(screenReceiver, intentFilter, RECEIVER_NOT_EXPORTED); else registerReceiver(screenReceiver, intentFilter);
    }


    /**
     * Looks for a fragment the fragment manager already holds under the class's simple name, which
     * is the tag showFragment adds it with, and records it at the given index. On a fresh start
     * nothing is found and the index stays empty.
     */
    private void restoreFragment(int index, Class<? extends BaseFragment> cls) {
        BaseFragment restored = (BaseFragment) getSupportFragmentManager().findFragmentByTag(cls.getSimpleName());
        if (restored != null) {
            fragments.put(index, restored);
        }
    }

    /**
     * Makes the fragment at index the only visible one. If the index has no entry, a new instance
     * is created, stored and added to the content container in the same transaction, and then
     * every stored fragment is shown or hidden. For example, the first time contacts is selected
     * after messages, ContactFragment is added and shown and MessageFragment is hidden. An index
     * outside 0 to 3 creates nothing and hides every stored fragment.
     */
    private void showFragment(int index) {
        BaseFragment existFragment = fragments.get(index);
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        if (existFragment == null) {
            BaseFragment fragment = null;
            switch (index) {
                case 0:
                    fragment = MessageFragment.newInstance();
                    break;
                case 1:
                    fragment = ContactFragment.newInstance();
                    break;
                case 2:
                    fragment = DynamicListFragment.newInstance("");
                    break;
                case 3:
                    fragment = MyFragment.newInstance();
                    break;
            }
            if (fragment != null) {
                fragments.put(index, fragment);
                if (!fragment.isAdded()) {
                    // The simple class name tag is what restoreFragment searches for after the
                    // activity is recreated.
                    tx.add(R.id.flyt_content, fragment, fragment.getClass().getSimpleName());
                }
            }
        }
        for (int i = 0; i < fragments.size(); i++) {
            int key = fragments.keyAt(i);
            if (key == index) {
                tx.show(fragments.get(key));
            } else {
                tx.hide(fragments.get(key));
            }
        }
        // Allowing state loss keeps the commit from throwing when a tab change arrives after the
        // activity state was saved. The cost is that this change is not part of that saved state.
        tx.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this screen, its
        // receiver and its fragments stay alive.
        moveTaskToBack(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters only if registration happened.
        if (null != screenReceiver) {
            unregisterReceiver(screenReceiver);
        }
    }

}
