/*
 * Shows the users on the block list and lets the user remove them one at a time. initData fetches
 * the list with getBlockedList, and showBlackList fills listLayout with one row per user. Each
 * row's "移出" label calls delBlocked for that user and, on success, removes only that row from the
 * list.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.ApiService;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.model.UserModel;

import java.util.List;

/**
 * 黑名单界面
 */
public class BlackListActivity extends BaseActivity {

    private LinearLayout listLayout;
    private RelativeLayout emptyLayout;

    @Override
    protected int getViewId() {
        return R.layout.activity_blacklist;
    }

    @Override
    protected void initView() {
        listLayout = findViewById(R.id.llyt_data);
        emptyLayout = findViewById(R.id.rlyt_empty);
    }

    @Override
    protected void initData() {
      NetworkClient.getInstance()
                .create(ApiService.class)
                .getBlockedList()
                .enqueue(new BaseCallback<List<UserModel>>() {
                    @Override
                    public void onSuccess(List<UserModel> list) {
                        onBlackListLoaded(list);
                    }

                    public void onBlackListLoaded(List<UserModel> list){
                        showBlackList(list);
                    }
                });
    }

    public void showBlackList(List<UserModel> userList) {
        // A null list and an empty list both show the empty-state layout, and no rows are added.
        if (userList == null || userList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < userList.size(); i++) {
                UserModel userModel = userList.get(i);
                // Rows reuse the friend item layout, inflated with no parent. Their size comes
                // from the LayoutParams passed to addView: full width and 57dp high.
                View itemView = View.inflate(this, R.layout.item_friend, null);
                ImageView iconImg = itemView.findViewById(R.id.iv_icon);
                TextView nameTv = itemView.findViewById(R.id.tv_name);
                // The message line in the friend layout is hidden, leaving only the icon, the name
                // and the action label.
                itemView.findViewById(R.id.tv_message).setVisibility(View.GONE);
                TextView stateTv = itemView.findViewById(R.id.tv_state);
                stateTv.setText("移出");
                // The lambda captures this row's userModel and itemView, so each row unblocks its
                // own account and removes its own view.
                stateTv.setOnClickListener(v -> {
                    removeBlackUser(userModel, itemView, v);
                });
                loadImage(userModel.getPortraitUri(), iconImg);
                nameTv.setText(userModel.getAliasName());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.dp2px(57));
                listLayout.addView(itemView, layoutParams);
            }
        }
    }

    private void removeBlackUser(UserModel userModel, View itemView, View view) {
        NetworkClient.getInstance()
                .create(ApiService.class)
                .delBlocked(userModel.getAccount())
                .enqueue(new BaseCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        onRemoveSuccess(s);
                    }

                    public void onRemoveSuccess(String s){
                        // The response comes back asynchronously, so the layout reference is
                        // checked before the finished row is detached.
                        if (listLayout != null) {
                            listLayout.removeView(itemView);
                        }
                    }
                });
    }
}
