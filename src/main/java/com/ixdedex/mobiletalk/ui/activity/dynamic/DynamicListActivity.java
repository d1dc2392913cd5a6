/*
 * Hosts a DynamicListFragment that shows the friends circle posts for the account named in the
 * launch extra, placed in the dynamic_container view.
 */
package com.ixdedex.mobiletalk.ui.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.ui.fragment.DynamicListFragment;

/**
 * 朋友圈动态展示列表
 */

public class DynamicListActivity extends BaseActivity {

    /**
     * Stays empty when the launch intent carries no account extra.
     */
    private String account = "";

    public static void launchDynamicList(Context context, String account) {
        Intent intent = new Intent(context, DynamicListActivity.class);
        intent.putExtra("key_dynamic_account", account);
        context.startActivity(intent);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_dynamic_list;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // hasExtra keeps the empty default when the key is absent. An extra put with a null value
        // still passes this check and yields null.
        if (getIntent().hasExtra("key_dynamic_account")) {
            account = getIntent().getStringExtra("key_dynamic_account");
        }
        DynamicListFragment listFragment = DynamicListFragment.newInstance(account);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // replace removes any fragment already in the container instead of stacking another one on
        // top.
        transaction.replace(R.id.dynamic_container, listFragment);
        transaction.commit();
    }
}
