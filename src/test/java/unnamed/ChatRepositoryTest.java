/*
 * Tests the app's chat bookkeeping without a server. TransferManager holds conversations of
 * SendTextAction messages, and FriendsPackHandler applies a hand-built friends list. The client
 * serializer's pending map shows which packs were queued for resending. Host, a minimal
 * ConnectorActivity, supplies the activity that the handler and notifications need.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import java.util.Map;

import mobi.evtalor.quickchat.ChatApplication;
import mobi.evtalor.quickchat.ConnectorActivity;
import mobi.evtalor.quickchat.R;
import mobi.evtalor.quickchat.friend.model.Friend;
import mobi.evtalor.quickchat.handler.action.SendTextAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.seldaren.anonchat.connector.pack.impl.GetFriendsPack;
import ru.seldaren.anonchat.connector.pack.impl.TextPack;
import ru.seldaren.anonchat.connector.pack.impl.data.FriendItemData;

@RunWith(RobolectricTestRunner.class)
public class ChatRepositoryTest {

    /**
     * onMessage is left empty so Host is concrete and can be built; nothing in these tests relies
     * on it.
     */
    public static class Host extends ConnectorActivity {
        @Override
        public void onMessage(long userId, String name) {
        }
    }

    ChatApplication app;
    TransferManager chats;

    @Before
    public void setUp() {
        app = (ChatApplication) RuntimeEnvironment.getApplication();
        // Taken from the shared application, so actions added here are in the same conversations
        // FriendsPackHandler resends from.
        chats = app.chatRepository.transferManager;
    }

    /**
     * Looks a message up by the id it was created with and reads back its status.
     */
    static int status(Conversation conversation, String id) {
        return ((MessageStatusHolder) conversation.findMessage(id)).getMessageStatus();
    }

    static GetFriendsPack friendsList(long friendId, int status) {
        ParcelableList<FriendItemData> list = new ParcelableList<>();
        // One entry built from the friend id, the status byte and 0L; the tests pass status 0 and
        // 1.
        list.items.add(MessageCodec.create(FriendItemData.class, friendId, (byte) status, 0L));
        GetFriendsPack pack = new GetFriendsPack(new GetFriendsPack.Request(2));
        pack.response = MessageCodec.create(GetFriendsPack.Response.class, 2L, list);
        return pack;
    }

    @Test
    public void undeliveredMessagesAreResentWhenTheFriendsListArrives() throws Exception {
        // Three messages go into conversation 9 with final arguments 0, 2 and 3, which status
        // later reads back.
        chats.addAction(9, new SendTextAction(2, "typed", "one", 0));
        chats.addAction(9, new SendTextAction(2, "sent", "two", 2));
        chats.addAction(9, new SendTextAction(2, "received", "three", 3));
        Host host = Robolectric.buildActivity(Host.class).create().get();
        // a friend the list lacks removed this user meanwhile
        app.fileStorage.friendStore.friends.put(8L, new Friend());
        // before the handshake the connection queues what is sent
        Map<Pack, PackCallback> queued = app.chatClient.serializer.pending;
        // With status 0 in the list, only the message created with status 0 is queued again, so
        // the pending map reaches size 1.
        new FriendsPackHandler(host).handle(new Envelope(friendsList(9, 0)));
        Peer.await(() -> queued.size() == 1);
        assertTrue(app.fileStorage.getFriend(9).isOffline());
        assertTrue(app.fileStorage.getFriend(8).isRemoved());
        assertFalse(app.fileStorage.getFriend(9).isRemoved());
        Map.Entry<Pack, PackCallback> resent = queued.entrySet().iterator().next();
        assertEquals("typed", ((TextPack.Request) resent.getKey().request).getPackId());
        // Calling the stored callback, as the connection would after sending, moves the message to
        // status 1.
        resent.getValue().onSent(resent.getKey());
        assertEquals(1, status(chats.getConversation(9, false), "typed"));

        // while the friend is online, sent but unconfirmed messages go again as well
        new FriendsPackHandler(host).handle(new Envelope(friendsList(9, 1)));
        // The queue grows from 1 to 3 with the first entry still in it.
        Peer.await(() -> queued.size() == 3);
        assertTrue(app.fileStorage.getFriend(9).isOnline());
    }

    @Test
    public void newMessageNotificationOpensTheChatUnlessNotificationsAreOff() {
        Host host = Robolectric.buildActivity(Host.class).create().get();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification is posted under the user id, which is how getNotification(5) finds it.
        host.notifyNewMessage(5, "Bob");
        Notification notification = shadowOf(manager).getNotification(5);
        assertEquals(app.getString(R.string.new_message, "Bob"), notification.extras.getString(Notification.EXTRA_TITLE));
        // The content intent carries the user id as toUserId, so tapping it opens that chat.
        assertEquals(5, shadowOf(notification.contentIntent).getSavedIntent().getLongExtra("toUserId", 0));
        shadowOf(manager).setNotificationsEnabled(false);
        host.notifyNewMessage(6, "Ann");
        // With notifications off the second call posts nothing, leaving only the first.
        assertEquals(1, shadowOf(manager).size());
    }
}
