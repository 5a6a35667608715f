/*
 * Applies the server's friends list to the repository's map. Each listed friend is created or
 * updated and gets a resend task on the application's executor. Every stored friend missing from
 * the list is marked removed. A single notifyFriendsChanged then saves the file and refreshes the
 * list for the whole response.
 */
package unnamed;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mobi.evtalor.quickchat.ChatApplication;
import mobi.evtalor.quickchat.ConnectorActivity;
import mobi.evtalor.quickchat.friend.model.Friend;

import ru.seldaren.anonchat.connector.pack.impl.GetFriendsPack;
import ru.seldaren.anonchat.connector.pack.impl.data.FriendItemData;

/**
 * Takes the server's friends list into the friend repository (a friend missing from it becomes a
 * possible friend), then resends each listed friend's
 * undelivered messages on the ResendExecutor.
 */
public final class FriendsPackHandler implements PackHandler<Void, GetFriendsPack.Response> {

    public final ConnectorActivity activity;

    public FriendsPackHandler(ConnectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handle(Envelope envelope) {
        GetFriendsPack.Response response = (GetFriendsPack.Response) envelope.response;
        FileStorage repository = activity.getFriendRepository();
        ChatApplication application = (ChatApplication) activity.getApplication();
        // Ids in this response, used after the loop to find stored friends the server no longer
        // lists.
        Set<Long> listed = new HashSet<>();
        for (FriendItemData item : response.getListData().items) {
            listed.add(item.getUserId());
            Friend friend = repository.getFriend(item.getUserId());
            if (friend == null) {
                friend = FriendMapper.fromItemData(item);
                // A new friend goes straight into the map; saving waits for the single
                // notification at the end.
                repository.friendStore.friends.put(item.getUserId(), friend);
            } else {
                FriendMapper.update(friend, item);
            }
            // Each listed friend gets its own task, built with the transfer manager and the
            // connector's serializer.
            application.resendExecutor.execute(new FriendMessageResendTask(activity.getChatState().transferManager, activity.getConnector().serializer, friend));
        }
        // A friend the server no longer lists removed this user while it was away: a possible friend.
        synchronized (repository.friendStore.friends) {
            // Iterating a synchronized map requires holding its lock.
            for (Map.Entry<Long, Friend> entry : repository.friendStore.friends.entrySet()) {
                if (!listed.contains(entry.getKey())) {
                    entry.getValue().setRemoved(true);
                }
            }
        }
        repository.notifyFriendsChanged();
    }
}
