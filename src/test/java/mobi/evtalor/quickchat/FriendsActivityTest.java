/*
 * Robolectric tests of the friends grid and of what survives a rebuilt application, against a
 * ChatServer on the app's port. meet makes the peer search first and then lets the app's chat
 * screen search, so the server pairs them, then waits until the friend is stored. restart closes
 * the client, waits for the queued transfer work and runs onCreate again over the same files. Each
 * test then opens FriendsActivity or a chat for that friend.
 */
package mobi.evtalor.quickchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.io.File;
import java.io.FileOutputStream;

import chatserver.ChatServer;
import mobi.evtalor.quickchat.friend.model.Friend;
import ru.seldaren.anonchat.connector.pack.impl.FileAcceptPack;
import ru.seldaren.anonchat.connector.pack.impl.FileItemConfirmPack;
import ru.seldaren.anonchat.connector.pack.impl.FilePack;
import ru.seldaren.anonchat.connector.pack.impl.TextConfirmPack;
import ru.seldaren.anonchat.connector.pack.impl.TextPack;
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
        Peer.settle();
    }

    /** The app starts from its launcher; the peer searches, then the app's chat screen searches and is paired with it. */
    static Peer meet(ChatApplication app) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("agreement_state", true).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        Peer peer = new Peer(app.getResources().getInteger(R.integer.port)).online();
        // The peer searches before the chat screen does, so the server pairs them as soon as the
        // app joins.
        peer.search();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class).setup();
        Peer.await(() -> app.fileStorage.getFriend(peer.id()) != null);
        // The chat screen is destroyed, so tests continue from the friends list with no chat open.
        chat.pause().stop().destroy();
        return peer;
    }

    /** Rebuilds the application's objects over the same files, as a new process would. */
    static void restart(ChatApplication app) throws Exception {
        // The client is closed first, so no new message arrives while the queued work drains.
        app.chatClient.close();
        // Waits for a no-op submitted after every queued transfer task.
        app.chatRepository.transferManager.io.submit(() -> { }).get();
        app.onCreate();
    }

    ActivityController<ChatActivity> chat(long friendId) {
        // The toUserId extra opens the chat with that friend instead of starting a search.
        return Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("toUserId", friendId)).setup();
    }

    static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /** A small PNG in the cache folder. */
    static File picture(ChatApplication app, String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 ARGB bitmap compressed to PNG at quality 100.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void gridShowsFriendsOpensChatsDeletesAndFollowsStatus() {
        Peer peer = meet(app);
        long me = app.chatClient.serializer.userId;
        peer.client.serializer.sendText(me, "m1", "hi", null);
        Friend friend = app.fileStorage.getFriend(peer.id());
        Peer.await(() -> friend.getNumberNewMessages() == 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A text that arrives with no chat open leaves one notification.
        assertEquals(1, shadowOf(notifications).size());

        FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        // Opening the friends screen clears that notification.
        assertEquals(0, shadowOf(notifications).size());
        GridView grid = activity.interlocutorsFragment.gridView;
        Peer.await(() -> grid.getChildCount() == 1);
        View cell = grid.getChildAt(0);
        assertEquals("Interlocutor 1", text(cell, R.id.name));
        assertEquals(app.getString(R.string.online), text(cell, R.id.status));
        assertEquals("1", text(cell, R.id.number_new_messages));

        grid.performItemClick(cell, 0, grid.getItemIdAtPosition(0));
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only created, which is enough to check the title taken from the intent.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).create().get();
        assertEquals("Interlocutor 1", chat.getSupportActionBar().actionBar.getTitle().toString());

        // the peer leaves: the server tells the app, and the cell follows
        peer.client.close();
        Peer.await(() -> text(grid.getChildAt(0), R.id.status).equals(app.getString(R.string.offline)));

        // The long click is fired through the listener with the peer's id as the item id;
        // confirming it deletes the friend.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 0, peer.id());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Peer.await(() -> grid.getChildCount() == 0);
        assertNull(app.fileStorage.getFriend(peer.id()));
        // The deletion also removes the peer from the app user's friend list on the server.
        assertFalse(server.friends.get(me).contains(peer.id()));
    }

    @Test
    public void friendsAndConversationsComeBackAfterARestart() throws Exception {
        Peer peer = meet(app);
        long me = app.chatClient.serializer.userId;
        ActivityController<ChatActivity> controller = chat(peer.id());
        ChatActivity chat = controller.get();
        chat.sendText.setText("hi");
        chat.onSend(null);
        Peer.await(() -> peer.received.get(5).size() == 1);
        String textId = ((TextPack.Request) peer.received.get(5).get(0).request).getPackId();
        peer.client.serializer.send(null, new TextConfirmPack(new TextConfirmPack.Request(peer.id(), me, textId)));
        chat.uploadImage(picture(app, "p.png"));
        Peer.await(() -> peer.received.get(7).size() == 1);
        String fileId = ((FilePack.Request) peer.received.get(7).get(0).request).getPackId();
        peer.client.serializer.send(null, new FileAcceptPack(new FileAcceptPack.Request(peer.id(), me, fileId, true)));
        Peer.await(() -> peer.received.get(10).size() == 1);
        // The peer accepts the file and confirms item 0, so the upload finishes before the
        // restart.
        peer.client.serializer.send(null, new FileItemConfirmPack(new FileItemConfirmPack.Request(peer.id(), me, fileId, (short) 0, true)));
        // The upload is done once its id leaves the outgoing items.
        Peer.await(() -> !app.chatRepository.itemStorage.outgoingItems.containsKey(fileId));
        controller.pause().stop().destroy();

        restart(app);
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        GridView grid = friends.interlocutorsFragment.gridView;
        Peer.await(() -> grid.getChildCount() == 1);
        assertEquals("Interlocutor 1", text(grid.getChildAt(0), R.id.name));
        ListView rows = chat(peer.id()).get().messageListView;
        Peer.await(() -> rows.getChildCount() == 2);
        // After the restart, the text row still shows the received status, and the image row still
        // has its picture.
        assertEquals(app.getString(R.string.received_msg), text(rows.getChildAt(0), R.id.message_status));
        // Checked with startsWith, so the row may hold more text after hi.
        assertTrue(text(rows.getChildAt(0), R.id.text).startsWith("hi"));
        assertNotNull(((ImageView) rows.getChildAt(1).findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void undeliveredTextIsResentWhenTheFriendsListArrives() throws Exception {
        Peer peer = meet(app);
        ChatActivity chat = chat(peer.id()).get();
        // a picture offer left unanswered is not resent as a text
        chat.uploadImage(picture(app, "p.png"));
        Peer.await(() -> peer.received.get(7).size() == 1);
        app.chatClient.close();
        chat.sendText.setText("later");
        chat.onSend(null);
        // The text is sent while the client is closed, so it is still undelivered when the
        // application is rebuilt.
        restart(app);
        Robolectric.buildActivity(FriendsActivity.class).setup();
        Peer.await(() -> peer.received.get(5).size() == 1);
        // Exactly one text reaches the peer, and it is the queued one.
        assertEquals("later", ((TextPack.Request) peer.received.get(5).get(0).request).getText());
    }

    @Test
    public void withNoFriendsTheGridShowsItsEmptyView() {
        GridView grid = Robolectric.buildActivity(FriendsActivity.class).setup().get().interlocutorsFragment.gridView;
        Peer.await(() -> app.fileStorage.loaded);
        // With no friends stored, the grid is gone and its empty view is shown.
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, grid.getEmptyView().getVisibility());
    }
}
