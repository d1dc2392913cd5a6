/*
 * Shows one homework assignment that the user submits to. In mode 1 nothing has been submitted, so
 * it shows the requirement prompt and the assigned images. In mode 2 it shows the submitted items
 * and an add button. Each submitted-data setter first updates its adapter, then updateMode picks
 * the mode from the submitted count, then updateAddButton hides the add button once either
 * per-type cap is reached. Taps on the new and add buttons go to the listener along with the
 * prompt type. A delete from the submitted adapter removes the item here before the listener is
 * told.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.ui.adapter.HWDetailNewAdapter;
import com.ixdedex.mobiletalk.ui.adapter.PhotoGridAdapter;
import com.ixdedex.mobiletalk.ui.model.HWDescriptionModel;
import com.ixdedex.mobiletalk.ui.model.HWSubmitDataModel;

import java.util.List;

/**
 * @description : 作者布置的作业界面
 */

public class HWDescriptionView extends RelativeLayout implements View.OnClickListener, HWDetailNewAdapter.OnItemDeleteListener {

    private TextView titleText;
    private RecyclerView detailList;
    private RecyclerView submittedList;
    private LinearLayout promptLayout;
    private TextView claimText;
    private FrameLayout addButton;
    /**
     * Optional. When it is null, taps on new or add do nothing, and a delete still removes the
     * item locally.
     */
    private HWDescriptionListener listener;

    private PhotoGridAdapter arrangeAdapter;
    private HWDetailNewAdapter submittedAdapter;

    /**
     * Stays -1 until the first updateMode. setMode compares against it, so asking for the current
     * mode again skips all visibility work.
     */
    private int curMode = -1;
    /**
     * -1 means unset. Tapping new or add before setPromptType is called makes checkPromptType
     * throw.
     */
    private int promptType = -1;

    /**
     * 最大允许进行的音频提交数量
     */
    private int maxSubmitAudio = Integer.MAX_VALUE;
    /**
     * 最大允许进行的图片提交数量
     */
    private int maxSubmitImage = Integer.MAX_VALUE;

    private View spaceView;

    public HWDescriptionView(Context context) {
        this(context, null);
    }

    public HWDescriptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HWDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_hw_description_view, this, true);
        titleText = rootView.findViewById(R.id.tv_hw_detail_title);
        detailList = rootView.findViewById(R.id.rv_hw_detail);
        submittedList = rootView.findViewById(R.id.rv_hw_submitted);
        spaceView = rootView.findViewById(R.id.view_space);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
        // Detached children go back to the recycled pool, which both lists can share with other
        // views through setRecycledViewPool.
        linearLayoutManager1.setRecycleChildrenOnDetach(true);
        arrangeAdapter = new PhotoGridAdapter(context);
        // Nested scrolling is off for both lists, so their scrolling is not dispatched to a
        // nested-scrolling parent.
        detailList.setNestedScrollingEnabled(false);
        detailList.setLayoutManager(linearLayoutManager1);
        detailList.setAdapter(arrangeAdapter);

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(context);
        linearLayoutManager2.setRecycleChildrenOnDetach(true);
        // Built with 2 and with this view as its delete listener. HWDetailView builds the same
        // adapter with 1 and no listener.
        submittedAdapter = new HWDetailNewAdapter(2);
        submittedAdapter.setDeleteListener(this);
        submittedList.setNestedScrollingEnabled(false);
        submittedList.setLayoutManager(linearLayoutManager2);
        submittedList.setAdapter(submittedAdapter);

        promptLayout = rootView.findViewById(R.id.ll_hw_detail_prompt);
        claimText = rootView.findViewById(R.id.tv_hw_claim);
        // The new button and the add button both go through onClick and behave the same.
        rootView.findViewById(R.id.fl_hw_new).setOnClickListener(this);
        addButton = rootView.findViewById(R.id.fl_hw_add);
        addButton.setOnClickListener(this);
        setPadding(0, 0, 0, ResourceUtils.dp2px(7));
    }

    public void updateMode() {
        // Example: after the last submitted item is removed, the size is 0, so the view falls back
        // to mode 1 and the prompt shows again.
        if (submittedAdapter.getData().size() != 0) {
            setMode(2);
        } else {
            setMode(1);
        }
    }

    /**
     * 根据当前提交音频和图片的数量，确定是否显示添加按钮
     */
    private void updateAddButton() {
        // In mode 1, setMode has already hidden the button. Callers run updateMode before this, so
        // on a switch into mode 2 the button has just been made visible and may now be hidden.
        if (curMode != 2) return;

        // 条目类型 1：音频，2：图片
        int audioNum = 0, imageNum = 0;
        // Items of any type other than 1 or 2 count toward neither cap.
        for (HWSubmitDataModel.DataBean bean : getSubmitData()) {
            if (bean.getItemType() == 1)
                audioNum++;
            else if (bean.getItemType() == 2)
                imageNum++;
        }

        // Example: with maxSubmitImage 3, three images and one audio give imageNum 3 >= 3, so the
        // button hides even though audio is below its cap. Both caps default to Integer.MAX_VALUE,
        // so the button stays visible unless a setter lowered one.
        if (imageNum >= maxSubmitImage || audioNum >= maxSubmitAudio) {
            addButton.setVisibility(GONE);
        } else addButton.setVisibility(VISIBLE);
    }

    /**
     * 1：无提交内容，显示作业要求；2：显示已提交内容
     */
    public void setMode(int mode) {
        // After the first switch into mode 2, repeat calls return here, so from then on only
        // updateAddButton changes the add button.
        if (curMode == mode) return;
        curMode = mode;
        if (curMode == 1) {
            addButton.setVisibility(GONE);
            promptLayout.setVisibility(VISIBLE);
            detailList.setVisibility(VISIBLE);
            submittedList.setVisibility(GONE);
            spaceView.setVisibility(GONE);
        } else if (curMode == 2) {
            addButton.setVisibility(VISIBLE);
            promptLayout.setVisibility(GONE);
            detailList.setVisibility(GONE);
            submittedList.setVisibility(VISIBLE);
            spaceView.setVisibility(VISIBLE);
        } else {
            // Only modes 1 and 2 are accepted.
            throw new RuntimeException("mode错误");
        }
    }

    /**
     * 1：图片，2：语音
     */
    public void setPromptType(int promptType) {
        this.promptType = promptType;
        // The spacer is 7dp for images and 40dp for audio, and it is shown only in mode 2. Any
        // other type sets the error text and leaves the height unchanged.
        if (this.promptType == 1) {
            claimText.setText("要求：图片");
            ViewGroup.LayoutParams layoutParams = spaceView.getLayoutParams();
            layoutParams.height = ResourceUtils.dp2px(7);
            spaceView.setLayoutParams(layoutParams);
        } else if (this.promptType == 2) {
            claimText.setText("要求：语音");
            ViewGroup.LayoutParams layoutParams = spaceView.getLayoutParams();
            layoutParams.height = ResourceUtils.dp2px(40);
            spaceView.setLayoutParams(layoutParams);
        } else claimText.setText("类型错误");
    }

    public void setTitle(CharSequence title) {
        if (titleText == null) return;
        titleText.setText(title);
    }

    /**
     * One pool serves both inner lists, so several of these views can reuse item views across all
     * their lists.
     */
    public void setRecycledViewPool(RecyclerView.RecycledViewPool viewPool) {
        detailList.setRecycledViewPool(viewPool);
        submittedList.setRecycledViewPool(viewPool);
    }

    /**
     * Only the mode is rechecked here, because the add button depends only on the submitted data.
     */
    public void setArrangeData(List<HWDescriptionModel.ItemImage> imageList) {
        arrangeAdapter.setData(imageList);
        updateMode();
    }

    public void setSubmittedNewData(List<HWSubmitDataModel.DataBean> data) {
        submittedAdapter.setNewData(data);
        updateMode();
        updateAddButton();
    }

    public void addSubmitData(HWSubmitDataModel.DataBean data) {
        submittedAdapter.addData(data);
        updateMode();
        updateAddButton();
    }

    /**
     * index is an adapter position. onDelete passes the same index on to onItemRemoved.
     */
    public void removeSubmitData(int index) {
        submittedAdapter.remove(index);
        updateMode();
        updateAddButton();
    }

    public int getMaxSubmitImage() {
        return maxSubmitImage;
    }

    /**
     * The new cap takes effect on the next add, remove or setSubmittedNewData, because this setter
     * does not call updateAddButton.
     */
    public void setMaxSubmitImage(int maxSubmitImage) {
        this.maxSubmitImage = maxSubmitImage;
    }

    public int getMaxSubmitAudio() {
        return maxSubmitAudio;
    }

    public void setMaxSubmitAudio(int maxSubmitAudio) {
        this.maxSubmitAudio = maxSubmitAudio;
    }

    public int getPromptType() {
        return promptType;
    }

    public int getCurMode() {
        return curMode;
    }

    public List<HWSubmitDataModel.DataBean> getSubmitData() {
        return submittedAdapter.getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_hw_new:
            case R.id.fl_hw_add:
                if (getListener() == null) return;
                checkPromptType();
                // The listener gets the current prompt type. Nothing is added to the view until a
                // caller passes an item to addSubmitData.
                getListener().onAddRequested(this, promptType);
                break;
        }
    }

    private void checkPromptType() {
        if (promptType == -1) throw new RuntimeException("无效的promptType类型 : promptType = "
                + promptType);
    }

    public HWDescriptionListener getListener() {
        return listener;
    }

    public void setListener(HWDescriptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDelete(int index) {
        // The item is removed and the mode refreshed before the listener is told, so the listener
        // already sees the list without the item.
        removeSubmitData(index);
        if (getListener() == null) return;
        getListener().onItemRemoved(this, index);
    }

    public interface HWDescriptionListener {

        void onAddRequested(HWDescriptionView view, int promptType);

        void onItemRemoved(HWDescriptionView view, int position);
    }
}
