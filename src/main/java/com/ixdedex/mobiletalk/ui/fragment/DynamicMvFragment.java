/*
 * Shows a vertical list of twenty placeholder labels from "items0" to "items19" through
 * DynamicAllAdapter, with item spacing drawn in color_divide.
 */
package com.ixdedex.mobiletalk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseFragment;
import com.ixdedex.mobiletalk.ui.adapter.DynamicAllAdapter;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class DynamicMvFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private DynamicAllAdapter adapter;

    @Override
    protected int getViewId() {
        return R.layout.fragment_dynamicall;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.rv_data);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.rv_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        List<String> list = new ArrayList<>();
        // Produces exactly twenty labels, "items0" through "items19", which are the only data the
        // adapter receives.
        for (int i = 0; i < 20; i++) {
            list.add("items" + i);
        }

        DividerItemDecoration decoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        // The DefaultItemDecoration is drawn in color_divide, with 7dp passed as its last size
        // argument.
        recyclerView.addItemDecoration(new DefaultItemDecoration(ResourceUtils.getResources().getColor(R.color.color_divide), -1, ResourceUtils.dp2px(7)));
        recyclerView.setAdapter(adapter = new DynamicAllAdapter(mContext, list));
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
    }
}
