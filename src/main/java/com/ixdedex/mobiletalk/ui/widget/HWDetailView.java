/*
 * Read-only counterpart of the homework view: it shows a title and either the submitted items or,
 * when there are none, the requirement text. setDetailData replaces the adapter data, then
 * updateMode switches the mode from the item count. It has no add button, prompt layout or delete
 * handling.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.ui.adapter.HWDetailNewAdapter;
import com.ixdedex.mobiletalk.ui.model.HWSubmitDataModel;

import java.util.List;

/**
 * @description : 作业详情展示界面
 */

public class HWDetailView extends RelativeLayout {

    private TextView titleText;
    private RecyclerView submittedList;
    private TextView claimText;

    private HWDetailNewAdapter submittedAdapter;

    /**
     * Stays -1 until the first setDetailData, so the first updateMode always applies visibility.
     */
    private int curMode = -1;
    private int promptType = -1;

    public HWDetailView(Context context) {
        this(context, null);
    }

    public HWDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HWDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_hw_detail_view, this, true);
        titleText = rootView.findViewById(R.id.tv_hw_detail_title);
        submittedList = rootView.findViewById(R.id.rv_hw_submitted);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(context);
        // Detached children go back to the recycled pool, which a caller can share across views
        // via setRecycledViewPool.
        linearLayoutManager2.setRecycleChildrenOnDetach(true);
        // Built with 1 and no delete listener, unlike the editable view, which uses 2.
        submittedAdapter = new HWDetailNewAdapter(1);
        submittedList.setNestedScrollingEnabled(false);
        submittedList.setLayoutManager(linearLayoutManager2);
        submittedList.setAdapter(submittedAdapter);
        claimText = rootView.findViewById(R.id.tv_hw_claim);
        setPadding(0, 0, 0, ResourceUtils.dp2px(7));
    }

    public void updateMode() {
        // Example: an empty list gives mode 1, which hides the list and shows claimText.
        if (submittedAdapter.getData().size() != 0) {
            setMode(2);
        } else {
            setMode(1);
        }
    }


    /**
     * 1：无提交内容，显示要求文字；2：显示已提交内容
     */
    public void setMode(int mode) {
        // A repeat call with the current mode returns early. Any value other than 1 or 2 throws.
        if (curMode == mode) return;
        curMode = mode;
        if (curMode == 1) {
            submittedList.setVisibility(GONE);
            claimText.setVisibility(VISIBLE);
        } else if (curMode == 2) {
            submittedList.setVisibility(VISIBLE);
            claimText.setVisibility(GONE);
        } else {
            throw new RuntimeException("mode错误");
        }
    }


    public void setTitle(CharSequence title) {
        // findViewById yields null when the layout lacks this id, and in that case the title is
        // skipped.
        if (titleText == null) return;
        titleText.setText(title);
    }


    public void setRecycledViewPool(RecyclerView.RecycledViewPool viewPool) {
        submittedList.setRecycledViewPool(viewPool);
    }


    public void setDetailData(List<HWSubmitDataModel.DataBean> data) {
        submittedAdapter.setNewData(data);
        updateMode();
    }


    public int getCurMode() {
        return curMode;
    }


}
