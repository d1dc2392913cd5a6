/*
 * Lists a class's activities for the account passed in the "account" extra. start() puts that
 * account into the launch Intent and initData() reads it back. initData() fetches the activity
 * list through ApiService, drops entries whose activityState is "0" from the returned list itself,
 * and then either shows the empty layout or hands the rest to ActivitiesAdapter. The RecyclerView
 * gets its layout manager, spacing and adapter before the request is queued, so rows can be bound
 * as soon as the callback runs.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.ApiService;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.adapter.ActivitiesAdapter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @describe 班级活动
 */

public class ClassActivitiesActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private ActivitiesAdapter adapter;

    /**
     * Only the Intent is built here; SessionNavigator performs the actual launch. A null account
     * is stored as a null extra and sent to the request unchanged.
     */
    public static void start(Context context, String account) {
        SessionNavigator.startActivityIntent(context, new Intent(context, ClassActivitiesActivity.class)
                .putExtra("account", account));
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.rv_activity);
        emptyLayout = findViewById(R.id.rlyt_empty);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_activities_class;
    }

    @Override
    protected void initData() {
        String account = getIntent().getStringExtra("account");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds a 5dp gap above every row, the first row included, because the offset is applied to
        // the top edge of each item.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = ResourceUtils.dp2px(5);
            }
        });
        recyclerView.setAdapter(adapter = new ActivitiesAdapter(this));
        NetworkClient.getInstance().create(ApiService.class).getActivityList(account).enqueue(new BaseCallback() {

            @Override
            public void onSuccess(Object o) {
                // The response body is cast without a check, so a payload that is not a list of
                // string maps fails here or when its entries are read.
                loadActivities((List<Map<String, String>>) o);
            }

            public void loadActivities(List<Map<String, String>> activitiesModel) {
                // drop activities whose state is "0"
                Iterator<Map<String, String>> it = activitiesModel.iterator();
                // Removing through the iterator is the only safe way to drop elements while
                // walking the list. Calling remove on the list inside a for-each loop would throw
                // ConcurrentModificationException.
                while (it.hasNext()) {
                    String parentStatus = it.next().get("activityState");
                    if ("0".equals(parentStatus)) {
                        it.remove();
                    }
                }

                // The empty layout is shown when no items are left. If emptyLayout is null, an
                // empty list goes through the else branch and the adapter is simply given no rows.
                if (activitiesModel.size() == 0 && emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    adapter.setData(activitiesModel);
                }
            }
        });
    }

    @Override
    protected void setListener() {

    }

}
