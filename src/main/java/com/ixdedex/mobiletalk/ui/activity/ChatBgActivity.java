/*
 * Lets the user choose the chat background from a grid of server-provided image URLs, preselecting
 * the one currently saved in SettingInfo. Confirming writes the selection back to that same
 * setting, which ChatActivity reads when it builds its window background, and cancelling leaves it
 * unchanged.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.constants.SettingInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.adapter.ChatBackgroundAdapter;

import java.util.List;

public class ChatBgActivity extends BaseActivity {
    private TextView cancelView;
    private TextView sureView;
    private RecyclerView chatBgList;
    private ChatBackgroundAdapter chatBgAdapter;

    @Override
    protected int getViewId() {
        return R.layout.activity_chatbg;
    }

    @Override
    protected void initView() {
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        sureView = (TextView) findViewById(R.id.tv_sure);
        chatBgList = (RecyclerView) findViewById(R.id.rv_data);
    }

    @Override
    protected void initData() {
        MobileTalkApi api = NetworkClient.getInstance().create(MobileTalkApi.class);
        // Everything in the list, including its layout manager and adapter, is set up only after
        // this request succeeds, so chatBgAdapter stays null until then.
        api.getSysImage(3).enqueue(new BaseCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                showChatBgList(data);
            }

            void showChatBgList(List<String> data) {
                // Three columns, with 3dp above each cell and 2dp on each side.
                chatBgList.setLayoutManager(new GridLayoutManager(ChatBgActivity.this, 3));
                chatBgList.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        outRect.top = ResourceUtils.dp2px(3);
                        outRect.left = ResourceUtils.dp2px(2);
                        outRect.right = ResourceUtils.dp2px(2);
                    }
                });
                chatBgList.setAdapter(chatBgAdapter = new ChatBackgroundAdapter(ChatBgActivity.this));
                chatBgAdapter.setData(data);
                // The current background is marked only when the list is non-empty.
                if (data.size() > 0) {
                    chatBgAdapter.setSelectedBackground(SettingInfo.getChatBg());
                }
            }
        });
    }

    @Override
    protected void setListener() {
        cancelView.setOnClickListener(this::onCancelClick);
        sureView.setOnClickListener(this::onSureClick);
    }

    private void onSureClick(View v) {
        // If the list never loaded, the adapter is null and the setting is left as it was; the
        // screen closes either way.
        if (chatBgAdapter != null) {
            SettingInfo.setChatBg(chatBgAdapter.getSelectedBackground());
        }
        finish();
    }

    private void onCancelClick(View v) {
        finish();
    }
}
