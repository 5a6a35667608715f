/*
 * Receives the text from a ReportDialog and, for index 0, applies it as the friend's new name.
 */
package unnamed;

import mobi.evtalor.quickchat.ChatActivity;
import mobi.evtalor.quickchat.friend.model.Friend;

/**
 * Index 0 renames the friend from the rename dialog; the refresh updates the action bar and the
 * friends grid.
 */
public final class RenameListener implements ReportDialog.Listener {
    public final ChatActivity owner;
    public final Friend friend;
    public final int index;

    public RenameListener(ChatActivity owner, Friend friend, int index) {
        this.owner = owner;
        this.friend = friend;
        this.index = index;
    }

    @Override
    public final void onText(String text) {
        switch (index) {
            case 0:
                // Changes the in-memory Friend first, then asks the repository to pass the change
                // on.
                friend.setName(text);
                // saves the friends and refreshes the screens
                owner.getFriendRepository().notifyFriendsChanged();
                break;
            // Any other index discards the entered text.
            default:
                break;
        }
    }
}
