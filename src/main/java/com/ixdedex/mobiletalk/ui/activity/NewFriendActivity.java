/*
 * Shows incoming friend requests as a vertical list of rows. initData fetches the request list and
 * passes it straight to showFriends. showFriends inflates one fixed-height row per entry, filled
 * from the nickName, content and portraitUri keys. Tapping a row opens a UserInfoDialog for that
 * entry's account.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.widget.UserInfoDialog;

import java.util.HashMap;
import java.util.List;

public class NewFriendActivity extends BaseActivity {

    private RelativeLayout rlytEmpty;
    private LinearLayout llytNew;


    @Override
    protected int getViewId() {
        return R.layout.activity_friend_new;
    }

    @Override
    protected void initView() {
        llytNew = findViewById(R.id.llyt_new);
        rlytEmpty = findViewById(R.id.rlyt_empty);
    }

    @Override
    protected void initData() {

        NetworkClient.getInstance().create(MobileTalkApi.class).getApplyList().enqueue(new BaseCallback<List<HashMap<String, String>>>() {
            @Override
            public void onSuccess(List<HashMap<String, String>> response) {
                handleFriendList(response);
            }

            public void handleFriendList(List<HashMap<String, String>> list) {
                showFriends(list);
            }
        });
    }

    public void showFriends(List<HashMap<String, String>> list) {
        // A null list and an empty list both show the empty view and add no rows.
        if (list == null || list.size() == 0) {
            rlytEmpty.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, String> map = list.get(i);
                View view = View.inflate(this, R.layout.item_friend, null);
                TextView tvName = view.findViewById(R.id.tv_name);
                TextView tvMessage = view.findViewById(R.id.tv_message);
                TextView tvState = view.findViewById(R.id.tv_state);
                ImageView imageView = view.findViewById(R.id.iv_icon);
                // The lambda captures this entry's map, so each row opens the dialog for its own
                // account.
                view.setOnClickListener(v -> onFriendClick(map, v));

                tvName.setText(map.get("nickName"));
                tvMessage.setText(map.get("content"));

                // The state label is the same for every entry and does not depend on the request
                // data.
                tvState.setText("查看");

                loadImage(map.get("portraitUri"), imageView);

                // Rows are added at full width with a height of 57 dp converted to pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ResourceUtils.dp2px(57));
                llytNew.addView(view, params);
            }

        }

    }

    private void onFriendClick(HashMap<String, String> map, View v) {
        // Only the entry's "account" value is passed to the dialog.
        new UserInfoDialog(this, String.valueOf(map.get("account"))).show();
    }
}
