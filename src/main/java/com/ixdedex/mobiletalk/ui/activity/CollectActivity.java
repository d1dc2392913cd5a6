/*
 * Lists the user's saved items and passes along the chat context they can be used in. Both launch
 * paths end in startWithRequestCode, which puts the account, type and group flag into the Intent.
 * initData() reads those extras into fields before sending the request, so they are set when the
 * callback passes them to CollectAdapter.setChatInfo. The callback hands over the chat info before
 * adding the items, then toggles the empty layout. onDestroy releases the shared AudioPlayer.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdedex.media.audio.player.AudioPlayer;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.adapter.CollectAdapter;
import com.ixdedex.mobiletalk.ui.model.CollectModel;

public class CollectActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private CollectAdapter adapter;
    private RelativeLayout emptyLayout;
    private String mToAccount;
    private boolean mIsGroup;
    private int mType;

    public static void start(Context context) {
        // A plain start passes no account, type -1, not a group and request code -1.
        startWithRequestCode(context, null, -1, false, -1);
    }


    /**
     * The account, type and group flag are passed on to the adapter through setChatInfo, along with
     * a result request for the caller.
     */
    public static void startWithRequestCode(Context context, String toAccount, int type, boolean isGroup, int requestCode) {
        SessionNavigator.startActivityForResult2(context, new Intent(context, CollectActivity.class)
                .putExtra("account", toAccount)
                .putExtra("isGroup", isGroup)
                .putExtra("type", type), requestCode);
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.rv_collect);
        emptyLayout = findViewById(R.id.rlyt_empty);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_collect;
    }

    @Override
    protected void initData() {
        // The defaults match what start() sends, so a plain launch and a launch with no extras
        // give the same field values.
        mType = getIntent().getIntExtra("type", -1);
        mToAccount = getIntent().getStringExtra("account");
        mIsGroup = getIntent().getBooleanExtra("isGroup", false);
        NetworkClient.getInstance().create(MobileTalkApi.class).getCollectList(10000, 1).enqueue(new BaseCallback() {
            @Override
            public void onSuccess(Object o) {
                showCollects((CollectModel) o);
            }

            public void showCollects(CollectModel model) {
                recyclerView.setLayoutManager(new LinearLayoutManager(CollectActivity.this));
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // Each row gets a 9dp bottom gap. super is not called, so every other
                        // offset stays at zero.
                        outRect.bottom = ResourceUtils.dp2px(9);
                    }
                });
                recyclerView.setAdapter(adapter = new CollectAdapter(CollectActivity.this));
                adapter.setChatInfo(mType, mToAccount, mIsGroup);
                // An empty list shows the empty layout, and addAll still runs with no items. A
                // model whose getList() is null throws here.
                emptyLayout.setVisibility(model.getList().size() == 0 ? View.VISIBLE : View.GONE);
                adapter.addAll(model.getList());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // AudioPlayer is a process-wide singleton, so releasing it also affects any other screen
        // that uses the same instance.
        AudioPlayer.getInstance().release();
    }
}
