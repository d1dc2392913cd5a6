/*
 * Shows a vertical list of twenty placeholder rows ("items0" to "items19") through
 * DynamicAllAdapter, separated by a divider drawn in color_divide; initView builds the whole list
 * and initData adds nothing to it.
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

//视频动态
public class DynamicVideoFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private DynamicAllAdapter adapter;


    @Override
    protected void initView() {
        recyclerView =  mRootView.findViewById(R.id.rv_data);
        recyclerView =  mRootView.findViewById(R.id.rv_data);
        // Everything below reads from mRootView, so the fragment's root view must already exist
        // when initView runs.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        List<String> list = new ArrayList<>();
        for (int i=0;i<20;i++){
            list.add("items" + i);
        }

        //设置Item分隔线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        // The third argument is 7 dp converted to pixels for the current screen; the colour comes
        // from the color_divide resource.
        DefaultItemDecoration dividerItemDecoration2 = new DefaultItemDecoration(
                ResourceUtils.getResources().getColor(R.color.color_divide),
                -1,
                ResourceUtils.dp2px(7));
        recyclerView.addItemDecoration(dividerItemDecoration2);
        // The adapter gets the twenty placeholder strings built above.
        adapter = new DynamicAllAdapter(mContext,list);

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_dynamicall;
    }


    /**
     * No data is loaded here, so the list only ever shows the rows made in initView.
     */
    @Override
    public void initData(@Nullable Bundle savedInstanceState) {

    }
}
