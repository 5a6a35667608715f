/*
 * Receives content shared from other apps and lets the user choose a friend from the friends grid
 * to send it to. For a single text, a single image or several images, onCreate replaces the grid's
 * click listener with a ShareTextClickListener carrying that content and a kind code, and removes
 * the long-click listener. Connect and data-change callbacks redraw the whole list, while
 * selection and status changes refresh one item.
 */
package mobi.evtalor.quickchat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;

import mobi.evtalor.quickchat.fragment.FriendsFragment;

import unnamed.ShareTextClickListener;

public class ShareActivity extends ConnectorActivity {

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
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_aware_activity);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setSubtitle(R.string.interlocutors);

        }

        bindViews();

        // This must follow setContentView, because the sharing setup below reads the fragment's
        // gridView.
        interlocutorsFragment = (FriendsFragment)getSupportFragmentManager().findFragmentById(R.id.interlocutors_fragment);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only ACTION_SEND and ACTION_SEND_MULTIPLE with a MIME type are handled, and any other
        // intent leaves the grid with the fragment's own listeners.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            // text/plain is tested before the image prefix, and a type such as text/html or
            // video/mp4 matches neither branch, so nothing changes.
            if ("text/plain".equals(type)) {

                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                // Without EXTRA_TEXT the share is ignored and the grid keeps its listeners.
                if(text != null) {

                    AdapterView gridView = interlocutorsFragment.gridView;
                    // Across the three branches, kind code 0 goes with a text payload, 2 with one
                    // image Uri and 1 with a list of Uris.
                    gridView.setOnItemClickListener(new ShareTextClickListener(interlocutorsFragment, text, 0));
                    // Clearing the long-click listener leaves a tap as the only action on a grid
                    // item.
                    gridView.setOnItemLongClickListener(null);
                }

            } else if (type.startsWith("image/")) {

                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if(imageUri != null) {

                    AdapterView gridView = interlocutorsFragment.gridView;
                    gridView.setOnItemClickListener(new ShareTextClickListener(interlocutorsFragment, imageUri, 2));
                    gridView.setOnItemLongClickListener(null);
                }
            }

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            // Multiple sends are handled only for image types, so text sent as multiple items is
            // ignored.
            if (type.startsWith("image/")) {

                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

                if(imageUris != null) {

                    AdapterView gridView = interlocutorsFragment.gridView;
                    gridView.setOnItemClickListener(new ShareTextClickListener(interlocutorsFragment, imageUris, 1));
                    gridView.setOnItemLongClickListener(null);
                }
            }
        }
    }

    @Override
    public final void onDisconnected() {

        interlocutorsFragment.getClass();
    }

    @Override
    public final void requestFriends() {

        super.requestFriends();

        interlocutorsFragment.getClass();
    }

    @Override
    public final void reloadData() {

        super.reloadData();

        interlocutorsFragment.getClass();
    }

    @Override
    public final void onFriendSelected(long friendId) {

        interlocutorsFragment.refreshItemById(friendId);
    }

    @Override
    public final void onFriendNetworkStatus(int status, long friendId) {

        // Status changes refresh only the affected friend's item, not the whole adapter.
        interlocutorsFragment.refreshItemById(friendId);
    }

    @Override
    public final void onMessage(long userId, String name) {

        if (!resumed) {

            notifyNewMessage(userId, name);
        }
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
        // Starts the friend repository each time the screen becomes visible, as MainActivity does.
        getFriendRepository().start();
    }
}
