/*
 * A long press on a friend row opens a confirm dialog. OK sends a friend deletion request and
 * marks the row as removing until the server's answer drops it.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import mobi.evtalor.quickchat.R;
import mobi.evtalor.quickchat.fragment.FriendsFragment;
import mobi.evtalor.quickchat.friend.model.Friend;

import ru.seldaren.anonchat.connector.pack.impl.DeleteFriendPack;

/**
 * Asks to remove the friend; the server's answer removes it from the storage.
 */
public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    public final FriendsFragment fragment;

    public ItemLongClickListener(FriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Friend friend = (Friend) parent.getItemAtPosition(position);
        // Replaces any earlier dialog kept on the fragment. The listener is set before show
        // because OK calls it without a null check.
        fragment.optionsDialog = new OptionsDialog(fragment.getActivity(), fragment.getString(R.string.confirm_remove_friend));
        fragment.optionsDialog.listener = () -> {
            Serializer serializer = ((ConnectorHost) fragment.getActivity()).getConnector().serializer;
            serializer.send(null, new DeleteFriendPack(new DeleteFriendPack.DeleteFriendRequest(serializer.userId, friend.getUserId())));
            // Only a flag changes here; the row stays in the list and is redrawn by the notify
            // below.
            friend.setRemoving(true);
            fragment.adapter.notifyDataSetChanged();
        };
        fragment.optionsDialog.dialog.show();
        // True consumes the press, so the item click does not also open the chat.
        return true;
    }
}
