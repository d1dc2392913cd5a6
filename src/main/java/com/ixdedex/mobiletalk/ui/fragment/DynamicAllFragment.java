/*
 * Shows a vertical list of twenty placeholder strings, "items0" to "items19", through
 * DynamicAllAdapter, with a divider in color_divide between rows. All setup happens in initView;
 * initData does nothing.
 */
package com.ixdedex.mobiletalk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseFragment;
import com.ixdedex.mobiletalk.ui.adapter.DynamicAllAdapter;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class DynamicAllFragment extends BaseFragment {
    private DynamicAllAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    protected int getViewId() {
        return R.layout.fragment_dynamicall;
    }

    @Override
    protected void initView() {
        recyclerView = mRootView.findViewById(R.id.rv_data);
        recyclerView = mRootView.findViewById(R.id.rv_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        List<String> items = new ArrayList<>();
        for(int i =0;i<20;i++){
            items.add("items" + i);
        }
        /* 添加我的分割线。*/
        DividerItemDecoration divider = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        // The decoration added to the list uses color_divide, with -1 and 7 dp converted to pixels
        // as its sizes.
        DefaultItemDecoration divider2 = new DefaultItemDecoration(ResourceUtils.getResources().getColor(R.color.color_divide), -1, ResourceUtils.dp2px(7));
        recyclerView.addItemDecoration(divider2);
        // The items reach the adapter through its constructor, and the adapter is kept in a field.
        recyclerView.setAdapter(adapter = new DynamicAllAdapter(mContext, items));
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {


    }

}
