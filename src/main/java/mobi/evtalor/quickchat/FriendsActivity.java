/*
 * Hosts the friends list fragment and keeps it current. Connection, data and friend-status
 * callbacks from ConnectorActivity redraw the whole adapter, while selecting a friend refreshes
 * only that friend's item. A new message raises a notification only when the screen is not
 * resumed, and starting the screen clears every notification.
 */
package mobi.evtalor.quickchat;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import mobi.evtalor.quickchat.fragment.FriendsFragment;

public class FriendsActivity extends ConnectorActivity {

    /**
     * Assigned in onCreate after the layout is set, and the callbacks below dereference it without
     * a null check.
     */
    public FriendsFragment interlocutorsFragment;

    @Override
    public final void onConnected() {

        interlocutorsFragment.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onDataChanged() {

        interlocutorsFragment.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onFriendNetworkStatus(int status, long friendId) {

        interlocutorsFragment.adapter.notifyDataSetChanged();
    }

    @Override
    public final void requestFriends() {

        super.requestFriends();

        interlocutorsFragment.getClass();
    }

    @Override
    public final void onFriendSelected(long friendId) {

        interlocutorsFragment.refreshItemById(friendId);
    }

    @Override
    public final void onMessage(long userId, String name) {

        // No system notification is posted while the screen is in the foreground.
        if (!resumed) {

            notifyNewMessage(userId, name);
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_aware_activity);

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        bindViews();

        // This must follow setContentView, because the fragment exists only once the layout
        // containing interlocutors_fragment has been inflated.
        interlocutorsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentById(R.id.interlocutors_fragment);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {

        super.onStart();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            // Removes every notification this app has posted, each time the screen becomes
            // visible.
            notificationManager.cancelAll();
        }
    }
}
