/*
 * Boots process-wide services at app start and exposes some of them through static getters.
 * onCreate registers the speech SDK, runs the base class setup, initialises Realm, and caches the
 * application context and a main-looper Handler. It then opens the account's Realm when one is
 * stored, builds the job queue, and starts push. Finally it listens for the whole task moving
 * between foreground and background, toggling the shared toast switch and the alarm scheduler. The
 * static fields stay null until onCreate has run, so nothing may read them earlier.
 */
package com.ixdedex.mobiletalk;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.ixdedex.core.base.BaseApplication;
import com.ixdedex.core.database.RealmManager;
import com.ixdedex.mobiletalk.app.ActivityLifecycleCallbacksImpl;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.util.AlarmScheduler;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.DefaultRealmMigration;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.iflytek.cloud.SpeechUtility;

public class IxdedexApp extends BaseApplication {
    private static Handler mMainThreadHandler;
    private static Context mContext;
    private static JobManager jobManager;

    @Override
    public void onCreate() {
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.ifly_app_id));
        super.onCreate();
        RealmManager.init(this);
        mContext = getApplicationContext();
        mMainThreadHandler = new Handler(getMainLooper());
        // The per-account Realm, at schema version 1 with the default migration, is opened only
        // when both account and authorization are non-empty; a logged-out start skips it.
        if (!TextUtils.isEmpty(AccountInfo.getInstance().getAccount()) &&
                !TextUtils.isEmpty(AccountInfo.getInstance().getAuthorization())) {
            RealmManager.setupRealm(AccountInfo.getInstance()
                    .getAccount(), 1, new DefaultRealmMigration());
        }
        initJobManager();
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        ActivityLifecycleCallbacksImpl.Companion.init(this).setOnTaskSwitchListener(new ActivityLifecycleCallbacksImpl.OnTaskSwitchListener () {
            @Override
            public void onTaskSwitchToForeground() {
                AppLogger.debug("切换到前台");
                ToastUtils.toastDisabled = false;
                AlarmScheduler.getInstance().cancel();
            }

            @Override
            public void onTaskSwitchToBackground() {
                ToastUtils.toastDisabled = true;
                AppLogger.debug("切换到后台" + ToastUtils.toastDisabled);
                // In the background the alarm runs only while an authorization is stored; without
                // one it is cancelled, just as it is on every return to the foreground.
                if(!TextUtils.isEmpty(AccountInfo.getInstance().getAuthorization())){
                    AlarmScheduler.getInstance().start();
                }else{
                    AlarmScheduler.getInstance().cancel();
                }
            }
        });
    }

    public static Context getContext() {
        return mContext;
    }

    public static Handler getHandler() {
        return mMainThreadHandler;
    }

    private void initJobManager() {
        // Job consumers scale from 1 to 3 threads with a load factor of 3, and idle consumers are
        // dropped after 120 seconds.
        Configuration config = new Configuration.Builder(this)
                .minConsumerCount(1)
                .maxConsumerCount(3)
                .loadFactor(3)
                .consumerKeepAlive(120)
                .build();
        jobManager = new JobManager(config);
    }

    public static JobManager getJobManager() {
        return jobManager;
    }


}
