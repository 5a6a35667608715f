/*
 * Checks the notifications the app posts while its chat screen is not shown, with a real
 * ChatServer on the configured port. setUp starts the server, and tearDown closes peers, the app's
 * client and the server. The test drives a chat activity through its lifecycle by hand: started
 * but not resumed, it posts a search notice, a new-user notice and message notices. Restarting the
 * chat screen cancels its own notices, and opening the friends screen clears the rest.
 */
package mobi.evtalor.quickchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import chatserver.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import unnamed.Peer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    ChatApplication app;
    ChatServer server;
    int port;

    @Before
    public void setUp() throws Exception {
        app = (ChatApplication) RuntimeEnvironment.getApplication();
        port = app.getResources().getInteger(R.integer.port);
        server = new ChatServer();
        server.start(port);
    }

    @After
    public void tearDown() throws Exception {
        Peer.closeAll();
        app.chatClient.close();
        server.stop();
        Peer.settle();
    }

    /**
     * The title is read from the extras bundle under EXTRA_TITLE.
     */
    static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void searchInfoAndNewUserNotifyWhileTheChatIsHiddenAndOpeningTheScreensCancels() {
        ShadowNotificationManager manager = shadowOf(app.getSystemService(NotificationManager.class));
        // the chat screen searches without being shown
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).create();
        ChatActivity chat = controller.get();
        // Zero search attempts is set before start, so the search notice with id 2 appears while
        // the activity is only started.
        chat.maxSearchAttempts = 0;
        controller.start();
        Peer.await(() -> manager.getNotification(2) != null);
        assertEquals(app.getString(R.string.search_info), title(manager.getNotification(2)));

        Peer peer = new Peer(port).online();
        // A searching peer gets matched with the app, which posts the new-user notice under id 1;
        // its intent names the peer through toUserId.
        peer.search();
        Peer.await(() -> manager.getNotification(1) != null);
        Notification newUser = manager.getNotification(1);
        assertEquals(app.getString(R.string.new_user, app.getString(R.string.interlocutor_number, 1)), title(newUser));
        assertEquals(peer.id(), shadowOf(newUser.contentIntent).getSavedIntent().getLongExtra("toUserId", 0));

        // Each sender's message notice uses the sender's id cast to int; the one posted by hand
        // for 99 shows that stop and start clear only ids 1, 2 and this peer's.
        peer.client.serializer.sendText(app.chatClient.serializer.userId, "m1", "hi", null);
        Peer.await(() -> manager.getNotification((int) peer.id()) != null);
        chat.notifyNewMessage(99, "Ann");
        controller.stop().start();
        assertNull(manager.getNotification(1));
        assertNull(manager.getNotification(2));
        assertNull(manager.getNotification((int) peer.id()));
        assertNotNull(manager.getNotification(99));
        // while the chat is shown its interlocutor's messages post nothing
        controller.resume();
        peer.client.serializer.sendText(app.chatClient.serializer.userId, "m2", "again", null);
        Peer.await(() -> app.chatRepository.transferManager.getConversation(peer.id(), false).findMessage("m2") != null);
        assertNull(manager.getNotification((int) peer.id()));

        // Opening the friends screen cancels every remaining notice, 99 included.
        Robolectric.buildActivity(FriendsActivity.class).setup();
        assertEquals(0, manager.size());
    }
}
