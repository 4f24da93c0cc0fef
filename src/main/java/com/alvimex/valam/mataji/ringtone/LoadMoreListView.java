package com.alvimex.valam.mataji.ringtone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that asks its OnLoadMoreListener for more items once the last row comes into view.
 * A footer spinner shows until onLoadMoreComplete; after onLoadMoreStop it asks no more.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private final ProgressBar footer;
    private boolean loading = false;
    private boolean stopped = false;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new ProgressBar(context);
        footer.setVisibility(View.GONE);
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        stopped = false;
    }

    public void onLoadMoreComplete() {
        loading = false;
        footer.setVisibility(View.GONE);
    }

    public void onLoadMoreStop() {
        stopped = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer counts as an item, so an empty list is one item long.
        if (onLoadMoreListener != null && !loading && !stopped && totalItemCount > 1
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            footer.setVisibility(View.VISIBLE);
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
