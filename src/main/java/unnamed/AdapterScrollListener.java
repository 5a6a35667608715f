/*
 * Registered on the chat list, but both callbacks are empty, so it has no effect on scrolling; it
 * only holds the MessageAdapter passed in.
 */
package unnamed;

import android.widget.AbsListView;

import mobi.evtalor.quickchat.MessageAdapter;

/**
 * The chat list's scroll listener; scrolling needs no action.
 */
public final class AdapterScrollListener implements AbsListView.OnScrollListener {
    public final MessageAdapter adapter;

    public AdapterScrollListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
