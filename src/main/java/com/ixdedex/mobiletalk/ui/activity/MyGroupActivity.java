/*
 * Lists the groups the user belongs to, split into three sections. initData fetches the list,
 * writes it into the local GroupRepository, and only then builds the rows through showGroups. Each
 * section stays hidden until it gets its first row, and a row click opens a ContactDialog for that
 * group.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdedex.core.database.dao.GroupRepository;
import com.ixdedex.core.database.model.GroupModel;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.widget.ContactDialog;

import java.util.List;

public class MyGroupActivity extends BaseActivity {

    private LinearLayout llytHome;
    private LinearLayout llytClass;
    private LinearLayout llytFriend;
    private RelativeLayout rlytEmpty;

    @Override
    protected int getViewId() {
        return R.layout.activity_group_my;
    }

    @Override
    protected void initView() {
        llytHome = findViewById(R.id.llyt_home);
        llytClass = findViewById(R.id.llyt_class);
        llytFriend = findViewById(R.id.llyt_friend);
        rlytEmpty = findViewById(R.id.rlyt_empty);
    }

    @Override
    protected void initData() {
        NetworkClient.getInstance().create(MobileTalkApi.class).getFamilyChatList().enqueue(new BaseCallback<List<GroupModel>>() {
            @Override
            public void onSuccess(List<GroupModel> response) {
                cacheGroups(response);

            }

            // The repository is opened, used for one bulk insert-or-update, and closed before the
            // views are built, so the stored copy matches what is shown.
            public void cacheGroups(List<GroupModel> obj) {
                GroupRepository dao = new GroupRepository();
                dao.insertOrUpdateAll(obj);
                dao.close();
                showGroups(obj);
            }
        });
    }

    public void showGroups(List<GroupModel> obj) {
        // An empty list shows the empty view, but a non-empty list does not touch it.
        if (obj.size() == 0) {
            rlytEmpty.setVisibility(View.VISIBLE);
        }
        // Each row captures its own GroupModel, so a click always refers to the group it displays.
        for (int i = 0; i < obj.size(); i++) {
            GroupModel map = obj.get(i);
            View view = View.inflate(this, R.layout.item_contact, null);
            TextView textView = view.findViewById(R.id.tv_name);
            ImageView imageView = view.findViewById(R.id.iv_icon);
            view.setOnClickListener(v -> onGroupClick(map, v));
            textView.setText(map.getGroupName());
            loadImage(map.getGroupPhoto(), imageView);
            // Type 1 goes to the class section and type 2 to the friend section. Every other type,
            // including unknown values, goes to the home section.
            if (map.getGroupType() == 1) {
                llytClass.addView(view);
                llytClass.setVisibility(View.VISIBLE);
            } else if (map.getGroupType() == 2) {//好友
                llytFriend.addView(view);
                llytFriend.setVisibility(View.VISIBLE);
            } else {
                llytHome.addView(view);
                llytHome.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onGroupClick(GroupModel map, View v) {
        // Passes the group number and member count from the clicked row's model.
        new ContactDialog(this, 5, null, map.getGroupNum(), map.getMemberNum()).show();
    }

}
