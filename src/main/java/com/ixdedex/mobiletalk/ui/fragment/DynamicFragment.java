/*
 * Shows twenty placeholder rows through DynamicAdapter and opens a popup of four capture and media
 * options below the menu button. The PresenterBinding annotation names DynamicPresenter for this
 * fragment, which also implements GroupView. initData is empty, so all content is set in initView,
 * and setListener relies on menuButton found there.
 */
package com.ixdedex.mobiletalk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixdedex.core.mvp.PresenterBinding;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseFragment;
import com.ixdedex.mobiletalk.ui.adapter.DynamicAdapter;
import com.ixdedex.mobiletalk.ui.presenter.DynamicPresenter;
import com.ixdedex.mobiletalk.ui.view.GroupView;
import com.ixdedex.mobiletalk.ui.widget.MenuPopup;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

@PresenterBinding(DynamicPresenter.class)
public class DynamicFragment<DynamicPrestener> extends BaseFragment implements GroupView {
    private DynamicAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView menuButton;

    @Override
    protected int getViewId() {
        return R.layout.fragment_dynamic;
    }

    @Override
    protected void initView() {
        menuButton = mRootView.findViewById(R.id.iv_menu);
        recyclerView = mRootView.findViewById(R.id.rv_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        List<String> items = new ArrayList<>();
        for(int i =0;i<20;i++){
            items.add("items" + i);
        }
        /* 添加我的分割线。*/
        DefaultItemDecoration divider2 = new DefaultItemDecoration(ResourceUtils.getResources().getColor(R.color.color_divide), -1, ResourceUtils.dp2px(7));
        recyclerView.addItemDecoration(divider2);
        recyclerView.setAdapter(adapter = new DynamicAdapter(mContext));
        // Rows are added with addAll after the adapter is attached, rather than passed to its
        // constructor.
        adapter.addAll(items);
    }

    @Override
    protected void setListener() {
        menuButton.setOnClickListener(v->onClick(v));
    }

    /**
     * images and tips are parallel arrays: entry i pairs icon i with label i, so both must keep
     * the same length and order. A new popup is built on each tap and anchored below menuButton.
     */
    private void onClick(View v) {
        int[] images = {R.mipmap.takevideo, R.mipmap.album, R.mipmap.takephoto, R.mipmap.recoding};
        String[] tips = {"拍视频", "相册", "拍照", "录语音"};
        MenuPopup menuPopup = new MenuPopup(mContext,images,tips);
        menuPopup.showAsDropDown(menuButton);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
    }

}
