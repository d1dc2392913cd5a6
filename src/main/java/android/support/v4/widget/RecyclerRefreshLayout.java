package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh container (not part of the support library). A pull works as in
 * SwipeRefreshLayout; turning the spinner on from code also asks the listener to refresh, which is
 * how the feed loads its first page.
 */
public class RecyclerRefreshLayout extends SwipeRefreshLayout {

    private OnRefreshListener refreshListener;

    public RecyclerRefreshLayout(Context context) {
        this(context, null);
    }

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        refreshListener = listener;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        boolean notify = refreshing && !isRefreshing();
        super.setRefreshing(refreshing);
        if (notify && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }
}
