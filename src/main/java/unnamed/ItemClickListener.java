/*
 * Opens the chat screen for the tapped friend through the fragment's result launcher. It passes
 * the friend's user id and a bundle with the name and online flag.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import mobi.evtalor.quickchat.ChatActivity;
import mobi.evtalor.quickchat.fragment.FriendsFragment;
import mobi.evtalor.quickchat.friend.model.Friend;

/**
 * Opens the chat with the tapped friend; its name and status show before the chat loads.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {

    public final FriendsFragment fragment;

    public ItemClickListener(FriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items must be Friend objects; any other item type fails this cast.
        Friend friend = (Friend) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putString("name", friend.getName());
        // Online travels as an int, 1 or 0, not as a boolean.
        bundle.putInt("online", friend.isOnline() ? 1 : 0);
        Intent intent = new Intent(fragment.getActivity(), ChatActivity.class);
        intent.putExtra("toUserId", friend.getUserId());
        intent.putExtra("ext_search_bundle", bundle);
        fragment.resultHolder.launch(intent);
    }
}
