/*
 * Shows the signed-in account's header (nickname, "ID: " plus account, portrait) above a set of
 * menu rows that each open another screen. initView binds the views, setListener points every row
 * at one click handler that switches on the row's view id, and initData fills the header from the
 * AccountInfo singleton. When an AccountInfoHolder event reaches onAccountUpdate through the event
 * bus, the header is redrawn with the new account info. initData and onAccountUpdate write the
 * same three views, so a change to the header format must be made in both.
 */
package com.ixdedex.mobiletalk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdedex.core.widget.supertextview.SuperTextView;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseFragment;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.ui.activity.CollectActivity;
import com.ixdedex.mobiletalk.ui.activity.MyActivity;
import com.ixdedex.mobiletalk.ui.activity.QrCodeActivity;
import com.ixdedex.mobiletalk.ui.activity.RankActivity;
import com.ixdedex.mobiletalk.ui.activity.SettingActivity;
import com.ixdedex.mobiletalk.ui.activity.TaskActivity;
import com.ixdedex.mobiletalk.ui.activity.hw.HWTaskListActivity;
import com.ixdedex.mobiletalk.ui.activity.hw.HWWrongTopicActivity;
import com.ixdedex.mobiletalk.ui.cache.AccountInfoHolder;

import org.simple.eventbus.Subscriber;

public class MyFragment extends BaseFragment {
    private LinearLayout infoLayout;
    private ImageView iconImage;
    private TextView nameText;
    private TextView accountText;
    private ImageView rightArrow;
    private SuperTextView taskItem;
    private SuperTextView rankItem;
    private SuperTextView qrcodeItem;
    private SuperTextView collectItem;
    private SuperTextView settingItem;

    private SuperTextView homeworkItem;
    private SuperTextView wrongTopicItem;

    public static MyFragment newInstance() {
        return new MyFragment();
    }

    @Override
    protected void initView() {
        infoLayout = mRootView.findViewById(R.id.llyt_info);
        iconImage = mRootView.findViewById(R.id.iv_icon);
        nameText = mRootView.findViewById(R.id.tv_name);
        accountText = mRootView.findViewById(R.id.tv_account);
        rightArrow = mRootView.findViewById(R.id.iv_right);
        taskItem = mRootView.findViewById(R.id.stv_task);
        rankItem = mRootView.findViewById(R.id.stv_rank);
        qrcodeItem = mRootView.findViewById(R.id.stv_qrcode);
        collectItem = mRootView.findViewById(R.id.stv_collect);
        settingItem = mRootView.findViewById(R.id.stv_setting);

        homeworkItem = mRootView.findViewById(R.id.stv_my_homework);
        wrongTopicItem = mRootView.findViewById(R.id.stv_hw_wrong);
    }

    @Override
    protected void setListener() {
        // Tapping anywhere in the header block opens the profile screen.
        infoLayout.setOnClickListener(view -> onInfoClick(view));

        // All seven rows share onMenuItemClick, which tells them apart by view id, so a new row
        // needs both a listener here and a case in that switch.
        taskItem.setOnSuperTextViewClickListener(view -> onMenuItemClick((SuperTextView)view));
        rankItem.setOnSuperTextViewClickListener(view -> onMenuItemClick((SuperTextView)view));
        qrcodeItem.setOnSuperTextViewClickListener(view -> onMenuItemClick((SuperTextView)view));
        collectItem.setOnSuperTextViewClickListener(view -> onMenuItemClick((SuperTextView)view));
        settingItem.setOnSuperTextViewClickListener(view -> onMenuItemClick((SuperTextView)view));

        homeworkItem.setOnSuperTextViewClickListener(view -> onMenuItemClick((SuperTextView)view));
        wrongTopicItem.setOnSuperTextViewClickListener(view -> onMenuItemClick((SuperTextView)view));
    }

    private void onInfoClick(View v) {
        SessionNavigator.startActivity2(mContext, MyActivity.class);
    }

    private void onMenuItemClick(SuperTextView view) {
        // A view whose id matches no case opens nothing.
        switch (view.getId()) {
            case R.id.stv_collect:
                CollectActivity.start(mContext);
                break;
            case R.id.stv_hw_wrong:
                // The same wrong-question screen is started with 1 from MessageFragment's popup
                // and with 2 here.
                HWWrongTopicActivity.start3(mContext, 2);
                break;
            case R.id.stv_my_homework:
                HWTaskListActivity.start(mContext);
                break;
            case R.id.stv_qrcode:
                SessionNavigator.startActivity2(mContext, QrCodeActivity.class);
                break;
            case R.id.stv_rank:
                SessionNavigator.startActivity2(mContext, RankActivity.class);
                break;
            case R.id.stv_setting:
                SessionNavigator.startActivity2(mContext, SettingActivity.class);
                break;
            case R.id.stv_task:
                // The task screen is opened for the current account taken from the AccountInfo
                // singleton.
                TaskActivity.start(mContext, AccountInfo.getInstance().getAccount());
                break;
        }
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        nameText.setText(AccountInfo.getInstance().getNickName());
        // The account is appended after "ID: ", so account 1001 shows as "ID: 1001";
        // String.valueOf adds nothing to an existing string.
        accountText.setText(String.valueOf("ID: " + AccountInfo.getInstance().getAccount()));
        // loadImage is inherited and puts the portrait URI into the header image view.
        loadImage(AccountInfo.getInstance().getPortraitUri(), iconImage);
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_my;
    }

    /**
     * Runs for each AccountInfoHolder event the bus delivers to this fragment, keeping the header
     * in step after the account changes.
     */
    @Subscriber
    public void onAccountUpdate(AccountInfoHolder holder) {
        AccountInfo info = holder.getAccountInfo();
        // A holder without account info leaves the current header as it is.
        if (info != null) {
            nameText.setText(info.getNickName());
            accountText.setText(String.valueOf("ID: " + info.getAccount()));
            loadImage(info.getPortraitUri(), iconImage);
        }
    }
}
