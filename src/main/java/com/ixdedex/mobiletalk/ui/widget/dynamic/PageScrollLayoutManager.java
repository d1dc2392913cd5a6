/*
 * A LinearLayoutManager with a PagerSnapHelper that turns RecyclerView paging into
 * DynamicViewCallback events. Attaching to a RecyclerView installs the snap helper and a child
 * attach listener. That listener reports the first page when it is the only child, and reports
 * each detached page with the sign of the last scroll delta. When scrolling goes idle, the snapped
 * view is reported as selected, together with whether it is the last item.
 */
package com.ixdedex.mobiletalk.ui.widget.dynamic;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdedex.mobiletalk.ui.activity.dynamic.base.DynamicViewCallback;

/**
 * 分页布局管理器
 */

public class PageScrollLayoutManager extends LinearLayoutManager {


    private RecyclerView mRecyclerView;
    private DynamicViewCallback pageListener;
    private PagerSnapHelper snapHelper;

    private RecyclerView.OnChildAttachStateChangeListener attachStateListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    // Fires only while exactly one child is attached, as for the first page after
                    // layout.
                    if (pageListener != null && getChildCount() == 1) {
                        pageListener.onInitComplete(view);
                    }

                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    // A non-negative last delta reports true, e.g. dy=40 gives true and dy=-40
                    // gives false.
                    if (scrollDelta >= 0) {
                        if (pageListener != null) {
                            pageListener.onPageRelease(true, getPosition(view), view);
                        }
                    } else {
                        if (pageListener != null) {
                            pageListener.onPageRelease(false, getPosition(view), view);
                        }
                    }
                }
            };
    /**
     * Last dx or dy passed to a scroll call; it stays 0 before any scroll, so an early detach
     * reports true.
     */
    private int scrollDelta;

    public PageScrollLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
        init();
    }

    public PageScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        init();
    }

    private void init() {
        snapHelper = new PagerSnapHelper();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The snap helper makes each fling settle on a single page.
        snapHelper.attachToRecyclerView(view);
        mRecyclerView = view;
        mRecyclerView.addOnChildAttachStateChangeListener(attachStateListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Removes the listener added in onAttachedToWindow.
        view.removeOnChildAttachStateChangeListener(attachStateListener);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE:
                View snapView = snapHelper.findSnapView(this);
                // Adapter position of the child the snap helper settled on; e.g. position 9 with
                // 10 items is reported as the last page.
                int position = getPosition(snapView);
                if (pageListener != null && getChildCount() == 1) {
                    pageListener.onPageSelected(position, position == getItemCount() - 1,
                            snapView);
                }

                break;
        }
    }


    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    public void setPageListener(DynamicViewCallback pageListener) {
        this.pageListener = pageListener;
    }
}
