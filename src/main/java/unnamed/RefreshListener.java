/*
 * Observer for changes to the friend list and for per-friend network status.
 */
package unnamed;

/**
 * Told on the main thread after the friend data changed.
 */
public interface RefreshListener {
    void onRefresh();

    void onFriendNetworkStatus(int status, long friendId);
}
