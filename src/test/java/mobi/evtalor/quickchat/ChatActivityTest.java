/*
 * Robolectric tests of the chat screen against a real ChatServer started on the app's port in each
 * setUp. search drives MainActivity's start button to get the chat intent, paired sets the screen
 * up and lets a Peer pair with it, and the row helpers read the first list row. Most steps wait
 * with Peer.await, because network replies arrive on other threads. Each check goes through the
 * peer's received lists or through a fresh FileStorage over the same files.
 */
package mobi.evtalor.quickchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import chatserver.ChatServer;
import mobi.evtalor.quickchat.friend.model.Friend;
import ru.seldaren.anonchat.connector.pack.impl.TextConfirmPack;
import ru.seldaren.anonchat.connector.pack.impl.TextInputPack;
import ru.seldaren.anonchat.connector.pack.impl.TextPack;
import unnamed.AppLock;
import unnamed.ChatHandler;
import unnamed.FileStorage;
import unnamed.MessageStatusHolder;
import unnamed.Peer;
import unnamed.TransferManager;

/** The chat screen with the app's user paired through the chat server stand-in with a second user, a Peer. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private final ChatServer server = new ChatServer();
    private ActivityController<MainActivity> main;
    private Peer peer;
    private int port;

    @Before
    public void setUp() throws Exception {
        // The same port value is handed to the server and to every Peer the tests create.
        port = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.port);
        server.start(port);
        // Committed synchronously, so the preference is already stored when search builds
        // MainActivity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("agreement_state", true).commit();
    }

    @After
    public void tearDown() throws Exception {
        // Peers are closed before the server stops, and settle runs last, after both are down.
        Peer.closeAll();
        server.stop();
        Peer.settle();
    }

    /** The chat screen as the search panel's start button starts it. */
    private ActivityController<ChatActivity> search() {
        // Kept in the field so that tests can drive MainActivity's lifecycle later.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        View start = main.get().findViewById(R.id.start_search_button);
        Peer.await(start::isEnabled);
        start.performClick();
        // The controller is returned unstarted, so a test can change fields between create and the
        // rest of the lifecycle.
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(main.get()).getNextStartedActivity());
    }

    private ChatActivity paired(ActivityController<ChatActivity> controller) {
        ChatActivity chat = controller.setup().get();
        // The peer comes online only after the screen is set up, so the pairing happens while the
        // screen is already searching.
        peer = new Peer(port).online();
        peer.pair(server, chat);
        return chat;
    }

    private long me() {
        return ((ChatApplication) RuntimeEnvironment.getApplication()).chatClient.serializer.userId;
    }

    private Friend stored(ChatActivity chat) {
        // A fresh FileStorage reads the files on disk instead of the app's in-memory copy; load
        // finishes asynchronously, so the loaded flag is awaited.
        FileStorage storage = new FileStorage(chat.getFilesDir());
        storage.load();
        Peer.await(() -> storage.loaded);
        return storage.getFriend(chat.interlocutorId);
    }

    private <T extends View> T rowView(ChatActivity chat, int id) {
        // Waits for at least one row, since rows are added after messages arrive on other threads.
        Peer.await(() -> chat.messageListView.getChildCount() > 0);
        return chat.messageListView.getChildAt(0).findViewById(id);
    }

    private String row(ChatActivity chat, int id) {
        // Every U+FEFF character is removed before comparing, so only the visible text is checked.
        return ((TextView) rowView(chat, id)).getText().toString().replace("\ufeff", "");
    }

    private void awaitRow(ChatActivity chat, int id, int textId) {
        Peer.await(() -> row(chat, id).equals(chat.getString(textId)));
    }

    private TextPack.Request lastText() {
        // The cast below means the list under key 5 holds the peer's text requests; the last entry
        // is the newest one, and the call throws if none has arrived.
        List<unnamed.Envelope> texts = peer.received.get(5);
        return (TextPack.Request) texts.get(texts.size() - 1).request;
    }

    private String subtitle(ChatActivity chat) {
        return String.valueOf(chat.getActionBar().getSubtitle());
    }

    private ChatActivity pairedWithSentText(String text) {
        ChatActivity chat = paired(search());
        chat.sendText.setText(text);
        chat.findViewById(R.id.send).performClick();
        // Returns only after the peer has received the text, so the row's pack id is known.
        Peer.await(() -> !peer.received.get(5).isEmpty());
        return chat;
    }

    /** Long-presses the first row and picks an item of the options dialog; returns the item count. */
    private int longPressAndPick(ChatActivity chat, int item) {
        rowView(chat, R.id.message_layout).performLongClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // Counted before the click, because clicking an item dismisses the dialog.
        int count = options.getListView().getAdapter().getCount();
        shadowOf(options).clickOnItem(item);
        return count;
    }

    @Test
    public void searchPairsWithThePeerAndSavesItAsNumberedInterlocutor() {
        ChatActivity chat = search().setup().get();
        // The app's own user id must be in the server's search list before another searcher joins.
        Peer.await(() -> server.searching.contains(me()));
        // a searcher of another language is no match: both keep searching
        new Peer(port).online().search("ru");
        // Both searchers stay in the list, so no pairing happened.
        Peer.await(() -> server.searching.size() == 2);
        assertFalse(chat.hasInterlocutor());
        peer = new Peer(port).online();
        peer.pair(server, chat);
        assertEquals(peer.id(), chat.interlocutorId);
        assertEquals("Interlocutor 1", chat.getActionBar().getTitle());
        assertEquals("online", subtitle(chat));
        assertTrue(chat.sendText.isEnabled());
        // The counter preference reads 2 after the first name, Interlocutor 1, was given out.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(chat).getInt("interlocutor_number", 0));
        assertEquals("Interlocutor 1", stored(chat).getName());
    }

    @Test
    public void loneSearcherRetriesThenAsksAndBackEndsTheSearch() throws Exception {
        ActivityController<ChatActivity> controller = search().create();
        ChatActivity chat = controller.get();
        // Set after create and before start, so the search that starts on resume allows a single
        // attempt.
        chat.maxSearchAttempts = 1;
        controller.start().postCreate(null).resume().visible();
        assertEquals(chat.getString(R.string.search_interlocutor), chat.getActionBar().getTitle());
        assertFalse(chat.sendText.isEnabled());
        Peer.await(() -> chat.searchAttempts == 1 && chat.searchTimer != null);
        // Sleeps one request timeout, so the only attempt expires and the screen asks the user
        // instead of retrying.
        Thread.sleep(chat.getResources().getInteger(R.integer.request_user_timeout));
        Peer.await(() -> chat.searchDialog != null && chat.searchDialog.isShowing());
        assertEquals(chat.getString(R.string.search_info), shadowOf(chat.searchDialog).getMessage());
        // Only the app's own id is searching; no peer was ever brought online.
        assertEquals(List.of(me()), server.searching);
        chat.searchDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button the attempt count stays at 1 and the dialog is hidden.
        Peer.await(() -> chat.searchAttempts == 1 && !chat.searchDialog.isShowing());

        chat.onBackPressed();
        // Back press takes the user out of the server's search list before the screen finishes.
        Peer.await(() -> server.searching.isEmpty());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void sentTextShowsAtOnceAndGoesTypedSendSentReceived() {
        ChatActivity chat = paired(search());
        List<Integer> statuses = new ArrayList<>();
        // Records each status of the first row the first time it is seen, in order, so repeated
        // updates with the same status add nothing.
        chat.getChatState().transferManager.register("test", new ChatHandler(false) {
            @Override
            public void onMessage(String messageId) {
                onUpdate();
            }

            @Override
            public void onUpdate() {
                int status = ((MessageStatusHolder) chat.messageAdapter.getItem(0)).getMessageStatus();
                if (!statuses.contains(status)) {
                    statuses.add(status);
                }
            }
        });
        chat.sendText.setText("hello");
        chat.findViewById(R.id.send).performClick();
        assertEquals(1, chat.messageAdapter.getCount());
        assertEquals("", chat.sendText.getText().toString());
        assertEquals("hello", row(chat, R.id.text));
        // The timestamp is hidden while show_messages_timestamp is off, its default here.
        assertEquals(View.GONE, rowView(chat, R.id.timestamp).getVisibility());

        Peer.await(() -> !peer.received.get(5).isEmpty() && statuses.contains(2));
        assertEquals("hello", lastText().getText());
        // The peer confirms with the pack id of the text it received, and the row then shows the
        // received string.
        peer.client.serializer.send(null, new TextConfirmPack(new TextConfirmPack.Request(peer.id(), me(), lastText().getPackId())));
        awaitRow(chat, R.id.message_status, R.string.received_msg);
        // Four distinct statuses in the order 0, 1, 2, 3, each recorded once.
        assertEquals(List.of(0, 1, 2, 3), statuses);
    }

    @Test
    public void peerTextOffScreenCountsUnreadNotifiesAndIsConfirmed() {
        ActivityController<ChatActivity> controller = search();
        ChatActivity chat = paired(controller);
        chat.onBackPressed();
        // Destroying the chat screen and bringing MainActivity back means the incoming text
        // arrives while no chat is shown.
        controller.pause().stop().destroy();
        main.pause().stop().restart().resume();
        peer.client.serializer.sendText(me(), "t1", "hi there", null);
        Peer.await(() -> !peer.received.get(6).isEmpty());
        // The app confirms the text to the peer with its pack id t1, even though no chat screen is
        // open.
        assertEquals("t1", ((TextConfirmPack.Request) peer.received.get(6).get(0).request).getPackId());
        assertEquals(1, stored(chat).getNumberNewMessages());
        NotificationManager notifications = chat.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getActiveNotifications().length);
        // The notification id is the peer's user id cast to int.
        assertEquals((int) peer.id(), shadowOf(notifications).getActiveNotifications()[0].getId());

        ChatActivity reopened = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent()).setup().get();
        assertEquals("hi there", row(reopened, R.id.text));
        // Opening the chat from the notification's intent resets the unread count to 0.
        assertEquals(0, reopened.getFriendRepository().getFriend(peer.id()).getNumberNewMessages());
    }

    @Test
    public void typingShowsOnThePeerAndItsNoticeTimesOut() {
        ChatActivity chat = paired(search());
        chat.sendText.setText("h");
        Peer.await(() -> !peer.received.get(4).isEmpty());
        // Typing a single character already sends the peer a typing notice from the app's user id.
        assertEquals(me(), ((TextInputPack.Response) peer.last(4)).getFromUserId());

        // Replaced with a 200 ms timer, so the typing notice clears without a long wait.
        chat.typingTimer = new TimeoutRunnable(200, chat);
        peer.client.serializer.send(null, new TextInputPack(new TextInputPack.Request(peer.id(), me())));
        Peer.await(() -> subtitle(chat).equals(chat.getString(R.string.typing)));
        // Once the timer fires, the subtitle goes back to online.
        Peer.await(() -> subtitle(chat).equals("online"));
    }

    @Test
    public void timestampsShowWhenThePreferenceIsOn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("show_messages_timestamp", true).commit();
        ChatActivity chat = pairedWithSentText("hello");
        TextView timestamp = rowView(chat, R.id.timestamp);
        assertEquals(View.VISIBLE, timestamp.getVisibility());
        // The shown text is the item's timestamp formatted by the adapter's own time format.
        assertEquals(chat.messageAdapter.dateFormatter.timeFormat.format(chat.messageAdapter.getItem(0).getTimestamp()),
                timestamp.getText().toString());
    }

    @Test
    public void longPressCopiesEditsAndDeletesOwnTextOnBothSides() throws Exception {
        ChatActivity chat = pairedWithSentText("hello");
        String id = lastText().getPackId();
        // An own text, with the peer online, offers three options: 0 copies, 1 edits, 2 deletes.
        assertEquals(3, longPressAndPick(chat, 0));
        assertEquals("hello", chat.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        longPressAndPick(chat, 1);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("hello, edited");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Peer.await(() -> peer.received.get(5).size() == 2);
        // The edit is sent as a second text with the same pack id and the new text.
        assertEquals(id, lastText().getPackId());
        assertEquals("hello, edited", lastText().getText());
        Peer.await(() -> row(chat, R.id.text).equals("hello, edited"));
        assertEquals(View.VISIBLE, rowView(chat, R.id.edit_image_view).getVisibility());
        // once the queued rewrites are done, the chat's file holds the edit
        chat.getChatState().transferManager.io.submit(() -> { }).get();
        // A new TransferManager over the same files reads the chat from disk, not from memory.
        assertEquals("hello, edited", new TransferManager(chat.getFilesDir(), new AppLock()).getConversation(peer.id(), false).findMessage(id).getText());

        longPressAndPick(chat, 2);
        Peer.await(() -> peer.received.get(5).size() == 3);
        assertEquals(id, lastText().getPackId());
        // Deleting also reuses the pack id and sends an empty text.
        assertEquals("", lastText().getText());
        awaitRow(chat, R.id.text, R.string.deleted);
        // The deleted message keeps its row, now showing the deleted string.
        assertEquals(1, chat.messageAdapter.getCount());
    }

    @Test
    public void peerEditAndDeleteChangeTheShownTextInPlace() {
        ChatActivity chat = paired(search());
        peer.client.serializer.sendText(me(), "t1", "hi", null);
        Peer.await(() -> row(chat, R.id.text).equals("hi"));
        peer.client.serializer.editMessage(me(), "t1", "hi, edited", null);
        Peer.await(() -> row(chat, R.id.text).equals("hi, edited"));
        assertEquals(View.VISIBLE, rowView(chat, R.id.edit_image_view).getVisibility());
        // An edit to an empty text from the peer shows as deleted, in the same single row.
        peer.client.serializer.editMessage(me(), "t1", "", null);
        awaitRow(chat, R.id.text, R.string.deleted);
        assertEquals(1, chat.messageAdapter.getCount());
    }

    @Test
    public void peerOfflineDisablesInputAndEditingAndSavesLastVisitUntilItComesBack() {
        ChatActivity chat = pairedWithSentText("hello");
        peer.client.close();
        Peer.await(() -> subtitle(chat).equals("offline"));
        assertFalse(chat.sendText.isEnabled());
        // The peer's last visit date is stored once it goes offline.
        assertTrue(stored(chat).getLastVisitDate() > 0);
        // With the peer offline the options dialog has only one item left.
        assertEquals(1, longPressAndPick(chat, 0));

        peer.online();
        Peer.await(() -> subtitle(chat).equals("online"));
        assertTrue(chat.sendText.isEnabled());
    }
}
