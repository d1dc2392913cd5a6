/*
 * Process-wide singleton that keeps a weak handle on the current activity so it can be finished
 * later, and launches SinglePixelActivity from its stored context. Nothing is finished unless
 * setCurrentActivity was called first.
 */
package com.ixdedex.mobiletalk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixdedex.mobiletalk.ui.activity.SinglePixelActivity;

import java.lang.ref.WeakReference;

public class ActivityKeeper {
	private static ActivityKeeper instance;
	private Context mContext;
	/**
	 * 当前页面的引用
	 */
	private WeakReference<Activity> activityRef;

	private ActivityKeeper(Context context) {
		mContext = context;
	}

	/**
	 * Only the context passed on the first call is stored; contexts passed later are ignored.
	 */
	public static ActivityKeeper getInstance(Context context) {
		if (instance == null) {
			instance = new ActivityKeeper(context);
		}
		return instance;
	}

	public void setCurrentActivity(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

	/**
	 * 启动 SinglePixelActivity
	 */
	public void startKeepAliveActivity() {
		Intent intent = new Intent(mContext, SinglePixelActivity.class);
		// Starting an activity from a context that may not be an activity requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public void finishCurrentActivity() {
		if (activityRef != null) {
			Activity activity = activityRef.get();
			if (activity != null) {
				activity.finish();
			}
		}
	}
}
