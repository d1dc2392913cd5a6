/*
 * Scrolls one shared RecyclerView so that a chosen item ends up at the top edge.
 * attachRecyclerView must come first; it moves the single static listener from the old view to the
 * new one. For a target below the screen, scrollToIndex jumps there and sets a flag. The listener
 * then uses that flag on the next scroll event to align the item.
 */
package com.ixdedex.mobiletalk.manager;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 简单的帮助 RecyclerView 跳转到制定一个位置的 Helper
 */
public class RecyclerScrollHelper {
	private static RecyclerScrollHelper instance = new RecyclerScrollHelper();
	private static ScrollCorrectionListener scrollListener = RecyclerScrollHelper.instance.new ScrollCorrectionListener();
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private boolean pendingScroll;
	private int mIndex;

	public static RecyclerScrollHelper getInstance() {
		return instance;
	}

	public void attachRecyclerView(RecyclerView view) {
		if (recyclerView != null) {
			recyclerView.removeOnScrollListener(scrollListener);
		}
		recyclerView = view;
		// Any layout manager other than LinearLayoutManager throws ClassCastException here.
		layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		recyclerView.addOnScrollListener(scrollListener);
	}

	public void scrollToIndex(int index) {
		mIndex = index;
		int firstIndex = layoutManager.findFirstVisibleItemPosition();
		int lastIndex = layoutManager.findLastVisibleItemPosition();
		if (index <= firstIndex) {
			recyclerView.scrollToPosition(index);
		} else if (index <= lastIndex) {
			// For a visible target, scrolling by its view's top moves it to the top edge: with
			// first 10 and index 13, child 3 is used.
			int top = recyclerView.getChildAt(index - firstIndex).getTop();
			recyclerView.scrollBy(0, top);
		} else {

			recyclerView.scrollToPosition(index);
			// The jump leaves the item near the bottom, so the listener finishes the alignment
			// once the layout has scrolled.
			pendingScroll = true;
		}
	}

	class ScrollCorrectionListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrolled(RecyclerView view, int dx, int dy) {
			super.onScrolled(view, dx, dy);
			if (pendingScroll) {
				pendingScroll = false;
				int n = mIndex - layoutManager.findFirstVisibleItemPosition();
				// The check skips the correction when the target is still not among the laid-out
				// children.
				if (0 <= n && n < recyclerView.getChildCount()) {
					int top = recyclerView.getChildAt(n).getTop();
					recyclerView.scrollBy(0, top);
				}
			}
		}
	}
}
