/*
 * Shows a group invitation naming who sent it, and gives the host activity sixty seconds to get an
 * answer. The host must implement GroupTipListener, because onAttach casts the context to it.
 * initView binds the views before initData fills inviterText and starts the timer, and both use
 * the shared timerSubscription. Agree cancels the timer and notifies the host. Cancel or the
 * timeout finishes the host activity instead.
 */
package com.ixdedex.mobiletalk.ui.activity.video.zego.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseFragment;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class ZegoGroupTipFragment extends BaseFragment {

    private TextView inviterText;
    private ImageButton agreeButton;
    private ImageButton cancelButton;

    private GroupTipListener listener;
    private Disposable timerSubscription;

    /**
     * Stores both values in the arguments under the keys initData reads back, so the two places
     * must use the same key strings.
     */
    public static ZegoGroupTipFragment newInstance(String inviter, String nickName) {
        ZegoGroupTipFragment fragment = new ZegoGroupTipFragment();
        Bundle args = new Bundle();
        args.putString("key_inviter", inviter);
        args.putString("key_nickname", nickName);
        fragment.setArguments(args);
        return fragment;
    }

    private String inviter;

    private String nickName;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement GroupTipListener.
        listener = (GroupTipListener) context;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initView() {
        inviterText = mRootView.findViewById(R.id.tv_inviter);
        agreeButton = mRootView.findViewById(R.id.btn_agree);
        cancelButton = mRootView.findViewById(R.id.btn_cancel);
        // throttleFirst lets the first click through and drops any further click within two
        // seconds, so a fast double tap calls onAgreeClick once. Disposing the timer first keeps
        // the timeout from finishing the activity after the user has agreed.
        com.jakewharton.rxbinding3.view.RxView.clicks(agreeButton).throttleFirst(2L, TimeUnit.SECONDS)
                .subscribe((Consumer<Unit>) o -> {
                    if (timerSubscription != null) {
                        timerSubscription.dispose();
                    }
                    listener.onAgreeClick();
                });
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void onCancelClick(View v) {
        ((Activity) mContext).finish();
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // With no arguments the label stays empty and no timeout is started.
        if (bundle == null) {
            return;
        }
        inviter = bundle.getString("key_inviter");
        nickName = bundle.getString("key_nickname");

        // The nickname wins when it is present. For example, a null or empty nickname with inviter
        // "u1" shows "u1".
        inviterText.setText(TextUtils.isEmpty(nickName) ? inviter : nickName);
        // 开始超时
        startTimeout();
    }

    /**
     * Emits once after 60 seconds. The null check covers a fragment that is no longer attached by
     * then.
     */
    private void startTimeout() {
        timerSubscription = Observable.timer(60L, TimeUnit.SECONDS)
                .subscribe((Consumer<Long>) aLong -> {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending timeout from finishing the activity after this fragment is gone.
        if (timerSubscription != null) {
            timerSubscription.dispose();
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_group_invite;
    }
}
