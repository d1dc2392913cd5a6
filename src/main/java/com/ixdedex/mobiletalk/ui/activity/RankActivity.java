/*
 * Shows the server's integral ranking in a list and fills a header area with the signed-in user's
 * own entry. initView caches the views and setListener wires the back button. initData enqueues
 * the ranking request. When it succeeds, the callback sets up and fills the list, then scans the
 * same data for the current account to fill the header.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.ApiService;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.adapter.RankAdapter;
import com.ixdedex.mobiletalk.ui.model.RankModel;

import java.util.List;

public class RankActivity extends BaseActivity {

    private ImageView backButton;

    private ImageView rankImage;
    private TextView rankText;

    private ImageView headImage;
    private TextView nameText;
    private TextView integrationText;

    private RecyclerView rankList;

    private RankAdapter rankAdapter;

    @Override
    protected void initView() {
        backButton = findViewById(R.id.iv_back);

        rankImage = findViewById(R.id.iv_rank);
        rankText = findViewById(R.id.tv_rank);
        headImage = findViewById(R.id.iv_head);
        nameText = findViewById(R.id.tv_name);
        integrationText = findViewById(R.id.tv_integration);

        rankList = findViewById(R.id.rv_rank);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void initData() {
        // The request runs asynchronously, so the list stays empty and the header stays as laid
        // out until the success callback fires.
        NetworkClient.getInstance().create(ApiService.class).getIntegralRanking().enqueue(new BaseCallback() {
            @Override
            public void onSuccess(Object object) {
                // The untyped callback result is cast to the list of rank entries this request
                // returns.
                bindRankList((List<RankModel>) object);
            }

            public void bindRankList(List<RankModel> data) {
                rankList.setLayoutManager(new LinearLayoutManager(RankActivity.this));
                rankList.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // Each row gets a 1 dp bottom offset, converted to pixels, which leaves a
                        // thin gap between entries.
                        outRect.bottom = ResourceUtils.dp2px(1);
                    }
                });
                rankAdapter = new RankAdapter(RankActivity.this);
                rankList.setAdapter(rankAdapter);
                // The full server list is handed to the adapter unchanged, so rows appear in the
                // order the server sent them.
                rankAdapter.addAll(data);

                // 显示当前用户的排名
                for (RankModel model : data) {
                    // Only the first entry whose account equals the signed-in account fills the
                    // header. If no entry matches, the header keeps whatever the layout shows.
                    if (model.getAccount().equals(AccountInfo.getInstance().getAccount())) {
                        showMyRank(model);
                        break;
                    }
                }
            }
        });
    }


    private void showMyRank(RankModel model) {
        // The displayed position is the stored rank plus one, so a stored 0 is shown as "1" and a
        // stored 4 as "5".
        rankText.setText(String.valueOf(model.getRank() + 1));
        loadImage(model.getPortraitUri(), headImage);
        nameText.setText(model.getNickName());
        integrationText.setText(String.valueOf(model.getSumIntegral()));
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_rank;
    }
}
