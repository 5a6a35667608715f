/*
 * Turns server friend-list entries into Friend objects, or refreshes an existing Friend from a
 * newer entry.
 */
package unnamed;

import mobi.evtalor.quickchat.friend.model.Friend;

import ru.seldaren.anonchat.connector.pack.impl.data.FriendItemData;

public final class FriendMapper {

    /**
     * A friend as the server lists it, with no name yet.
     */
    public static Friend fromItemData(FriendItemData data) {
        Friend friend = new Friend();
        friend.setUserId(data.getUserId());
        update(friend, data);
        return friend;
    }

    public static void update(Friend friend, FriendItemData data) {
        friend.setNetworkStatus(data.getStatus());
        // A last-visit date of zero or less is treated as absent, and the stored date is kept.
        if (data.getLastVisitDate() > 0) {
            friend.setLastVisitDate(data.getLastVisitDate());
        }
    }
}
