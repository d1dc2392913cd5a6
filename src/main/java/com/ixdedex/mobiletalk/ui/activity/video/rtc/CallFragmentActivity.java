/*
 * Runs a one-to-one call screen. It reads a SingleVideoInfo from the launching intent and then
 * either builds a new room through MobileTalkApi and waits for the result, or reuses the room id
 * it was given. It then shows a small overlay window and a two-page pager holding a VideoFragment
 * on page 0 and an AudioFragment on page 1. Page changes drive KCSdk call state through
 * onPageChosen, and going back to page 0 ends the activity. A broadcast receiver keeps the latest
 * call duration in seconds, which onDestroy sends in a call-record signal after reporting the room
 * exit.
 */
package com.ixdedex.mobiletalk.ui.activity.video.rtc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixdedex.core.base.BaseActivity;
import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.MessageSender;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.wsmanager.FlyRTCLauncher;
import com.ixdedex.mobiletalk.ui.activity.video.zego.SingleVideoInfo;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.kct.sdk.KCSdk;
import com.kct.sdk.util.KCLog;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

public class CallFragmentActivity extends BaseActivity implements CallViewPager.ViewChangeCallback {

    protected SingleVideoInfo videoInfo;
    /**
     * Index of the page now shown: 0 for video, 1 for audio. onPageChosen and switchToPage compare
     * against it so each transition runs only once.
     */
    public int mIndex = 0;
    private CallViewPager viewPager = null;
    /**
     * Pages in pager order, filled only by showFloatWindow. CallPagerAdapter reports zero pages
     * while this list is null.
     */
    private ArrayList<Fragment> fragments = null;
    private CallPagerAdapter pagerAdapter = null;

    private VideoFragment videoFragment = null;
    private AudioFragment audioFragment = null;
    /**
     * Overlay added directly to the WindowManager by showFloatWindow, outside the activity's
     * layout, so it has to be removed explicitly in onDestroy.
     */
    public RelativeLayout floatView = null;
    public WindowManager mWindowManager = null;
    public WindowManager.LayoutParams mLayoutParams = null;

    public boolean isCaller = false;
    public String clientId = "";
    /**
     * Selects what onPageChosen and the overlay click do. Only 1, 2 and 3 have branches; with any
     * other value the SDK is left untouched.
     */
    public int callMode = 0;
    /**
     * Remembers the direction of the last SwitchLayout call, so each overlay click in mode 3
     * passes the opposite value.
     */
    private boolean layoutSwitched = false;
    public boolean isGroupCall = false;
    public boolean isCallConnected = false;

    @Override
    public int getContentLayout() {
        return R.layout.activity_rtc_call;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {

        // A missing info object leaves nothing to call, so the activity finishes before any room
        // or overlay work starts.
        videoInfo = getIntent().getParcelableExtra("key_zego_video_info");

        if (videoInfo == null) {
            finish();
            return;
        }

        isCaller = getIntent().getBooleanExtra("key_is_caller", false);
        clientId = videoInfo.getClientId();

        // Without the caller flag, this side creates the room. The id is "single_", then the
        // account, "_", the account again and the current time in milliseconds, so account "a" at
        // time 12345 gives "single_a_a12345". The id is stored on the info and on FlyRTCLauncher
        // so reportCallRecord can exit it later. The overlay appears only after joinRoom succeeds.
        if (!isCaller) {
            String account = videoInfo.getAccount();
            String roomId = "single_" + account + "_" + account + System.currentTimeMillis();
            videoInfo.setRoomId(roomId);
            FlyRTCLauncher.Companion.getInstance().setRoomId(roomId);

            ArrayList<String> userList = new ArrayList<>();
            userList.add(account);
            joinRoom(roomId, userList, 1, 1);
        } else {
            // With the caller flag, the room already exists. A non-empty room id from the info is
            // handed to FlyRTCLauncher, and the overlay is shown at once with no network round
            // trip.
            String roomId = videoInfo.getRoomId();
            if (!TextUtils.isEmpty(roomId)) {
                FlyRTCLauncher.Companion.getInstance().setRoomId(roomId);
            }
            showFloatWindow();
        }
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CallActions.ACTION_CALL_TIME);
        // Registers the duration receiver; from API 33 it is not exported. onDestroy unregisters
        // it.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(callTimeReceiver, intentFilter, RECEIVER_NOT_EXPORTED); else registerReceiver(callTimeReceiver, intentFilter);
    }

    protected SingleVideoInfo getVideoInfo() {
        // Never returns null: if no info was read, an empty SingleVideoInfo is created and kept,
        // and AudioFragment reads its name and avatar through this method.
        if (videoInfo == null) {
            videoInfo = new SingleVideoInfo();
        }
        return videoInfo;
    }

    @SuppressLint("CheckResult")
    public void reportRoomExit(String roomId) {
        // An empty id means no room to leave, so nothing is reported.
        if (roomId.isEmpty()) {
            return;
        }
        NetworkClient.getInstance()
                .create(MobileTalkApi.class)
                .exitRoom(roomId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, BaseModel<String>>() {
                    @Override
                    public BaseModel<String> apply(Throwable throwable) {
                        return new BaseModel<>();

                    }
                })
                .subscribe();
    }

    @Override
    public void onDestroy() {
        // The call record is sent first, while videoInfo and duration are still set.
        reportCallRecord();
        // Views added through WindowManager are not removed along with the activity, so the
        // overlay is removed here whenever showFloatWindow has run.
        if (floatView != null) {
            mWindowManager.removeViewImmediate(floatView);
        }
        unregisterReceiver(callTimeReceiver);

        // Once fragments is null, CallPagerAdapter reports no pages.
        viewPager = null;
        fragments = null;
        pagerAdapter = null;
        videoFragment = null;
        audioFragment = null;
        floatView = null;
        mWindowManager = null;
        mLayoutParams = null;

        super.onDestroy();
    }

    /**
     * 上报结束之后的通话状态 离开房间，上报 通话记录
     */
    private void reportCallRecord() {
        // The exit report runs even when videoInfo is null, using whatever room id FlyRTCLauncher
        // holds.
        reportRoomExit(FlyRTCLauncher.Companion.getInstance().getRoomId());

        AccountInfo accountInfo = AccountInfo.getInstance();

        if (videoInfo == null) {
            return;
        }

        // The third argument is 2 for a one-to-one caller, 1 for a one-to-one callee and 3 for any
        // group call. Callers pass the peer account as both the first and second argument, while
        // callees pass their own account first. duration is the last value from the receiver, or 0
        // if no broadcast arrived.
        if (!isGroupCall) {
            if (isCaller) {
                MessageSender.sendCallSignal(videoInfo.getAccount(), videoInfo.getAccount(),
                        2, duration, false);
            } else {
                MessageSender.sendCallSignal(accountInfo.getAccount(), videoInfo.getAccount(),
                        1, duration, false);
            }
        } else {
            if(isCaller){
                MessageSender.sendCallSignal(videoInfo.getAccount(), videoInfo.getAccount(),
                        3, duration, false);
            } else {
                MessageSender.sendCallSignal(accountInfo.getAccount(), videoInfo.getAccount(),
                        3, duration, false);
            }
        }
    }

    /**
     * 显示悬浮窗
     */
    public void showFloatWindow() {
        // The overlay is an empty RelativeLayout pinned to the top-end corner, 69dp down, 94dp
        // wide and 125dp tall. FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows
        // behind.
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();

        floatView = new RelativeLayout(this);
        mLayoutParams.gravity = Gravity.END | Gravity.TOP;

        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mLayoutParams.y = ResourceUtils.dp2px(69);
        mLayoutParams.width = ResourceUtils.dp2px(94);
        mLayoutParams.height = ResourceUtils.dp2px(125);
        mLayoutParams.alpha = 1.0f;

        mWindowManager.addView(floatView, mLayoutParams);

        // Video is page 0 and audio is page 1. An offscreen limit of 2 keeps both fragments
        // created, so syncSpeakerState can reach their buttons whichever page is showing.
        videoFragment = new VideoFragment();
        audioFragment = new AudioFragment();
        fragments = new ArrayList<>();
        fragments.add(videoFragment);
        fragments.add(audioFragment);
        pagerAdapter = new CallPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.viewpage);
        viewPager.setChangeViewCallback(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);

        //隐藏系统状态栏并保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KCLog.e("交换大小窗口");
                // The click acts only in call mode 3, where each click calls SwitchLayout with the
                // opposite of the previous value.
                if (callMode == 3) {
                    if (!layoutSwitched) {
                        KCSdk.getInstance().SwitchLayout(true);
                        layoutSwitched = true;
                    } else {
                        KCSdk.getInstance().SwitchLayout(false);
                        layoutSwitched = false;
                    }
                }
            }
        });
    }

    public void switchToPage(int index) {
        // Asking for index 1 shows the audio page and hides the overlay, and asking for index 0
        // from page 1 ends the activity. A request for the current index, or for any other value,
        // does nothing.
        if (mIndex != index) {
            if (index == 1) {
                mIndex = 1;
                viewPager.setCurrentItem(1);
                floatView.setVisibility(View.GONE);
            }
            if (index == 0) {
                finish();
            }
        }
    }

    /***
     *  同步 通话界面 扬声器状态 fragment 主动扬声器状态
     */
    public void syncSpeakerState() {
        KCSdk.getInstance().GetMute();
        // Both fragments' buttons are set to the SDK speaker flag; the null checks skip buttons
        // that are not bound. audioFragment and videoFragment must exist, so this is valid only
        // after showFloatWindow.
        if (KCSdk.getInstance().GetSpeaker()) {
            if (null != audioFragment.micButton)
                audioFragment.micButton.setSelected(true);

            if (videoFragment.muteButton != null)
                videoFragment.muteButton.setSelected(true);

        } else {
            if (null != audioFragment.micButton)
                audioFragment.micButton.setSelected(false);

            if (videoFragment.muteButton != null)
                videoFragment.muteButton.setSelected(false);
        }
    }

    @Override
    public void onScrollSettled(boolean isAttachedToWindow, boolean clickValid) {
    }

    @Override
    public void onPageChosen(int index) {
        // Only the first move from page 0 to page 1 acts, because mIndex becomes 1 at once. Mode 3
        // changes the SDK call mode and hides the overlay. Mode 2 does the same, then stops both
        // ringing sounds and answers. Mode 1 ends the activity, and other modes only sync the
        // speaker state.
        if (index == 1 && mIndex == 0) {
            mIndex = 1;
            syncSpeakerState();
            if (callMode == 3) {
                KCSdk.getInstance().ChangeCallMode();
                floatView.setVisibility(View.GONE);
            } else if (callMode == 2) {
                KCSdk.getInstance().ChangeCallMode();
                floatView.setVisibility(View.GONE);
                KCSdk.getInstance().StopCallRinging();
                KCSdk.getInstance().StopRinging();
                KCSdk.getInstance().Answer();
            } else if (callMode == 1) {
                finish();
            }
        }
        // Moving back from the audio page to the video page ends the call screen.
        if (index == 0 && mIndex == 1) {
            finish();
        }
    }

    /**
     * Serves the outer fragments list and reports zero pages while that list is null, which is the
     * case before showFloatWindow and after onDestroy.
     */
    public class CallPagerAdapter extends FragmentPagerAdapter {

        public CallPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments == null) {
                return null;
            } else {
                return fragments.get(position);
            }
        }

        @Override
        public int getCount() {
            if (fragments == null) {
                return 0;
            } else {
                return fragments.size();
            }
        }
    }

    @SuppressLint("CheckResult")
    public void joinRoom(String roomId, List<String> accountList, int quality, int mode) {
        // delay stays 0 when the SDK is already running. When getStatus reports 0, a login is
        // started and delay is set to 4 seconds.
        int delay = 0;

        showLoading("连接中...", false, true);

        if (KCSdk.getInstance().getStatus() == 0) {
            KCLog.e("before initKCSdk:" + System.currentTimeMillis());
            FlyRTCLauncher.Companion.getInstance().login();
            showLoading("请稍候...", false, true);
            delay = 4;
        }
        // The request is sent at once on the io scheduler. delay holds back only its result, while
        // this operator passes errors through without delay. bindUntilEvent disposes the chain on
        // DESTROY, so neither callback runs on a destroyed activity.
        NetworkClient.getInstance().create(MobileTalkApi.class)
                .buildRoom(roomId, accountList, quality, mode, null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .delay(delay, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                .subscribe(new BaseNetworkSubscriber<BaseModel<String>>() {
                    @Override
                    public void onSuccess(BaseModel<String> model) {
                        // The room is built, so loading is closed and the overlay and pager are
                        // set up.
                        KCLog.e("flyRTC buildroom onSuccess");
                        closeLoading();
                        showFloatWindow();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // On failure the message is shown as a warning, and the activity finishes
                        // 1000 ms later through the app handler.
                        ToastUtils.showWarning(msg);
                        closeLoading();
                        IxdedexApp.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    }
                });
    }

    /***
     *  通话时间广播 秒数
     */
    private BroadcastReceiver callTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(CallActions.ACTION_CALL_TIME)) {
                // Stores the whole-second count from each ACTION_CALL_TIME broadcast. A broadcast
                // without call_time_int resets duration to 0.
                duration = intent.getIntExtra("call_time_int", 0);
            }
        }
    };

    /**
     * Last call length in seconds received by callTimeReceiver; reportCallRecord sends it.
     */
    protected int duration = 0;
}
