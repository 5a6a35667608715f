package mobi.evtalor.quickchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import chatserver.ChatServer;
import mobi.evtalor.quickchat.friend.model.Friend;
import ru.seldaren.anonchat.connector.pack.impl.SelectFriendPack;
import ru.seldaren.anonchat.connector.pack.impl.data.PrefData;
import ru.seldaren.anonchat.connector.pack.impl.data.ProfileData;
import unnamed.Peer;

@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {

    ChatServer server = new ChatServer();
    ChatApplication app;
    int port;

    @Before
    public void setUp() throws Exception {
        app = (ChatApplication) RuntimeEnvironment.getApplication();
        port = app.getResources().getInteger(R.integer.port);
        server.start(port);
    }

    @After
    public void tearDown() throws Exception {
        app.chatClient.close();
        Peer.closeAll();
        server.stop();
    }

    /** The peer searches, then the app's chat screen searches and is paired with it. */
    static Peer meet(ChatApplication app) {
        Peer peer = new Peer(app.getResources().getInteger(R.integer.port)).online();
        peer.client.serializer.send(null, new SelectFriendPack(new SelectFriendPack.Request(peer.id(), new ProfileData(), new PrefData())));
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class).setup();
        Peer.await(() -> app.fileStorage.getFriend(peer.id()) != null);
        chat.pause().stop().destroy();
        return peer;
    }

    static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void gridShowsFriendsOpensChatsDeletesAndFollowsStatus() {
        Peer peer = meet(app);
        long me = app.chatClient.serializer.userId;
        peer.client.serializer.sendText(me, "m1", "hi", null);
        Friend friend = app.fileStorage.getFriend(peer.id());
        Peer.await(() -> friend.getNumberNewMessages() == 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());

        FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        assertEquals(0, shadowOf(notifications).size());
        GridView grid = activity.interlocutorsFragment.gridView;
        Peer.await(() -> grid.getChildCount() == 1);
        View cell = grid.getChildAt(0);
        assertEquals("Interlocutor 1", text(cell, R.id.name));
        assertEquals(app.getString(R.string.online), text(cell, R.id.status));
        assertEquals("1", text(cell, R.id.number_new_messages));

        grid.performItemClick(cell, 0, grid.getItemIdAtPosition(0));
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).create().get();
        assertEquals("Interlocutor 1", chat.v().actionBar.getTitle().toString());

        // the peer leaves: the server tells the app, and the cell follows
        peer.client.close();
        Peer.await(() -> text(grid.getChildAt(0), R.id.status).equals(app.getString(R.string.offline)));

        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 0, peer.id());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Peer.await(() -> grid.getChildCount() == 0);
        assertNull(app.fileStorage.getFriend(peer.id()));
        assertFalse(server.friends.get(me).contains(peer.id()));
    }
}
