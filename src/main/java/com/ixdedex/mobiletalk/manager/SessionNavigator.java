package com.ixdedex.mobiletalk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixdedex.core.database.RealmManager;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.backend.ChatBackendManager;
import com.ixdedex.mobiletalk.ui.activity.HomeActivity;
import com.ixdedex.mobiletalk.ui.activity.LauncherActivity;
import com.ixdedex.mobiletalk.ui.activity.SecondaryLoginActivity;
import com.ixdedex.mobiletalk.ui.model.LoginModel;
import com.ixdedex.mobiletalk.util.DefaultRealmMigration;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app's screens and moves the session in and out: a login stores the account, opens
 * its database and goes to the home screen; a logout clears the authorization, stops the chat
 * service and goes back to the login screens.
 */
public class SessionNavigator {

    /**
     * The live screens, in the order they were created, for finishActivity and the session moves.
     * They are tracked from the first call that brings a context.
     */
    private static final List<Activity> activities = new ArrayList<>();
    private static Application trackedApplication;

    private static void track(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (application == trackedApplication) {
            return;
        }
        trackedApplication = application;
        activities.clear();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * A context that is not an Activity starts the screen in a new task.
     */
    public static void startActivityIntent(Context context, Intent intent) {
        track(context);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivity2(Context context, Class<?> activityClass) {
        startActivityIntent(context, new Intent(context, activityClass));
    }

    public static void startActivity(Context context, Class<?> activityClass) {
        startActivity2(context, activityClass);
    }

    /**
     * Only an Activity can get a result back; any other context just starts the screen.
     */
    public static void startActivityForResult2(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            track(context);
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            startActivityIntent(context, intent);
        }
    }

    public static void startActivityForClass(Activity activity, Class<?> activityClass, int requestCode) {
        startActivityForResult2(activity, new Intent(activity, activityClass), requestCode);
    }

    /**
     * Finishes every live screen of that class.
     */
    public static void finishActivity(Class<?> activityClass) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == activityClass) {
                activity.finish();
            }
        }
    }

    /**
     * A null model means the stored session is still valid (the splash screen). A new one is
     * stored after its account's database is opened, since storing writes the user's own contact.
     * The home screen then starts the chat service (ForegroundService) and the login screens close.
     */
    public static void onLoginSuccess(Activity activity, @Nullable LoginModel model) {
        if (model != null) {
            RealmManager.setupRealm(model.getAccount(), 1, new DefaultRealmMigration());
            AccountInfo.getInstance().setData(model);
        }
        startActivityIntent(activity, new Intent(activity, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finishAll();
        activity.finish();
    }

    /**
     * The account stays stored, so the user comes back to the secondary login for it (as the
     * splash screen routes); with no account, to the launcher.
     */
    public static void logout() {
        Context context = IxdedexApp.getContext();
        AccountInfo.getInstance().clearAuthorization();
        ChatBackendManager.getInstance().stopChatService(context);
        Intent intent = TextUtils.isEmpty(AccountInfo.getInstance().getAccount())
                ? new Intent(context, LauncherActivity.class)
                : new Intent(context, SecondaryLoginActivity.class)
                .putExtra("masterAccount", AccountInfo.getInstance().getMasterAccount());
        finishAll();
        startActivityIntent(context, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    private static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
