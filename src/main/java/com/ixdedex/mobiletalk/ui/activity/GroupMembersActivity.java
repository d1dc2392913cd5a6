/*
 * Lists every stored member of one group in a five-column grid, reading the group and its members
 * from local repositories. The title shows the member count. The adapter gets the group type as
 * its mode and shows its add button only when the current account owns the group. After a
 * successful result with request code 104 or 105 it re-reads the members and refreshes the title
 * and the grid.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixdedex.core.database.dao.GroupContactRepository;
import com.ixdedex.core.database.dao.GroupRepository;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.model.GroupModel;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.ui.adapter.ContactSelectAdapter;
import com.ixdedex.mobiletalk.ui.widget.TitleView;

import java.util.List;

public class GroupMembersActivity extends BaseActivity {

    private TitleView titleView;
    private RecyclerView memberRecycler;

    private String groupNum;
    private ContactSelectAdapter memberAdapter;

    public static void launch(Context context, String groupNum) {
        SessionNavigator.startActivityIntent(context, new Intent(context, GroupMembersActivity.class)
                .putExtra("groupNum", groupNum));
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_group_members;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.tw_title);
        memberRecycler = findViewById(R.id.rv_members);
    }

    @Override
    protected void initData() {
        groupNum = getIntent().getStringExtra("groupNum");

        // Each repository is opened for a single query and closed right after it.
        GroupRepository groupDb = new GroupRepository();
        GroupModel model = groupDb.findByGroupNum(groupNum);
        groupDb.close();

        GroupContactRepository memberDb = new GroupContactRepository();
        List<ContactModel> contacts = memberDb.findContactsByGroup(groupNum);
        memberDb.close();

        titleView.setTitle(getString(R.string.contact_groupchat_members, contacts.size()));

        memberRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        memberRecycler.setAdapter(memberAdapter = new ContactSelectAdapter(this));
        memberAdapter.setMode(model.getGroupType());
        memberAdapter.setGroupNum(groupNum);
        // The add button shows only when the stored group owner equals the logged-in account.
        memberAdapter.setShowAddButton(model.getGroupOwner().equals(AccountInfo.getInstance().getAccount()));
        memberAdapter.addAll(contacts);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 104:
                case 105:
                    // No field keeps a repository, so a new one is opened and closed for this
                    // refresh.
                    GroupContactRepository memberDb = new GroupContactRepository();
                    List<ContactModel> contacts = memberDb.findContactsByGroup(groupNum);
                    memberDb.close();
                    titleView.setTitle(getString(R.string.contact_groupchat_members, contacts.size()));
                    memberAdapter.addAll(contacts);
                    break;
            }
        }
    }
}
