/*
 * Opens ChatActivity for the tapped friend, passes the shared payload under the extra that matches
 * index, and launches the intent through the fragment's resultHolder.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import mobi.evtalor.quickchat.ChatActivity;
import mobi.evtalor.quickchat.fragment.FriendsFragment;

/**
 * Hands what was shared to the chat with the tapped friend: 0 a text, 1 several pictures, 2 one
 * picture. The chat is opened for a result, so that Back returns to the share list.
 */
public class ShareTextClickListener implements AdapterView.OnItemClickListener {

    public final FriendsFragment fragment;
    public final Object payload;
    public final int index;

    public ShareTextClickListener(FriendsFragment fragment, Object payload, int index) {
        this.fragment = fragment;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(fragment.getActivity(), ChatActivity.class);
        // The adapter's item id is used as the friend's user id.
        intent.putExtra("toUserId", id);
        // payload must match the index: a String for 0, an ArrayList of Uri for 1, a Uri for 2, or
        // the cast throws ClassCastException; any other index sends no shared content.
        switch (index) {
            case 0:
                intent.putExtra("shareText", (String) payload);
                break;
            case 1:
                intent.putParcelableArrayListExtra("shareImages", (ArrayList<Uri>) payload);
                break;
            case 2:
                intent.putExtra("shareImage", (Uri) payload);
                break;
        }
        fragment.resultHolder.launch(intent);
    }
}
