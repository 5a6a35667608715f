/*
 * List adapter that reads the friends from the FileStorage map each time it is asked, and binds
 * each one to a friend_item row. With no storage set it shows an empty list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.evtalor.quickchat.R;
import mobi.evtalor.quickchat.friend.model.Friend;

/**
 * The friends of the friend storage: name, status, unread count and a mark while removing.
 */
public class FriendsAdapter extends BaseAdapter {

    public final Context context;
    public FileStorage friendStorage;

    public FriendsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Each call copies the map's values in insertion order, so position n is the nth friend added
     * or loaded at that moment.
     */
    public final List<Friend> getFriends() {
        return friendStorage == null ? new ArrayList<Friend>()
                : new ArrayList<>(friendStorage.friendStore.friends.values());
    }

    @Override
    public final int getCount() {
        return getFriends().size();
    }

    @Override
    public final Friend getItem(int position) {
        return getFriends().get(position);
    }

    @Override
    public final long getItemId(int position) {
        return getItem(position).getUserId();
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused, and every field below is set each time, so no value from the
        // row's previous friend remains.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.friend_item, parent, false);
        Friend friend = getItem(position);
        // A null or empty name shows the no-info text, and a removed friend's status reads as
        // possible friend instead of the network status.
        String name = friend.getName();
        ((TextView) view.findViewById(R.id.name)).setText(name == null || name.isEmpty() ? context.getString(R.string.no_info) : name);
        ((TextView) view.findViewById(R.id.status)).setText(friend.isRemoved() ? R.string.possible_friend : friend.getStatusRes());
        TextView numberView = view.findViewById(R.id.number_new_messages);
        numberView.setText(String.valueOf(friend.getNumberNewMessages()));
        // The unread badge shows only for counts above zero; for example, 3 shows "3" and 0 hides
        // the badge.
        numberView.setVisibility(friend.getNumberNewMessages() > 0 ? View.VISIBLE : View.GONE);
        // The progress mark is visible only while the friend is being removed.
        view.findViewById(R.id.progress).setVisibility(friend.isRemoving() ? View.VISIBLE : View.GONE);
        return view;
    }
}
