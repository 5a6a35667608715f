/*
 * Robolectric tests of the chat screen's menu and of the captcha, against a ChatServer and a Peer
 * set up fresh for every test. setUp loads the app's FileStorage before any chat opens, and pair
 * lets the peer pair with the chat screen. Menu items are clicked through the shadow activity, and
 * dialogs are confirmed with the main looper idled afterwards. Results are checked on the server,
 * in the peer's received lists, in FileStorage and in the chat file.
 */
package mobi.evtalor.quickchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.SeekBar;

import java.io.File;

import chatserver.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.seldaren.android.widget.captcha.SeekCaptchaView;
import ru.seldaren.anonchat.connector.pack.impl.DeleteFriendPack;
import ru.seldaren.anonchat.connector.pack.impl.TextPack;
import unnamed.FileStorage;
import unnamed.Peer;

/** The chat menu and the captcha, the app's user paired with a second device. */
@RunWith(RobolectricTestRunner.class)
public class ChatMenuTest {
    final ChatServer server = new ChatServer();
    ChatApplication app;
    Peer peer;
    ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        int port = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.port);
        server.start(port);
        peer = new Peer(port).online();
        // MainActivity starts the friends repository before any chat opens
        app = (ChatApplication) RuntimeEnvironment.getApplication();
        app.fileStorage.start();
        // Loading is asynchronous, so tests start only once the friends are in memory.
        Peer.await(() -> app.fileStorage.loaded);
    }

    @After
    public void tearDown() throws Exception {
        app.chatClient.close();
        Peer.closeAll();
        server.stop();
        Peer.settle();
    }

    /** The app searches, the peer searches too, and the server pairs them. */
    void pair() {
        if (chat == null) {
            // Built only if a test has not built it already, so a test can inspect the screen
            // before pairing.
            chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        }
        peer.pair(server, chat);
    }

    /** The visible items of the chat menu, as it is prepared when shown. */
    String visibleItems() {
        Menu menu = shadowOf(chat).getOptionsMenu();
        // Called by hand, so the visibility rules are applied to the shadow's menu.
        chat.onPrepareOptionsMenu(menu);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.append(chat.getResources().getResourceEntryName(menu.getItem(i).getItemId())).append(' ');
            }
        }
        // Resource entry names joined by single spaces; an empty string when no item is visible.
        return items.toString().trim();
    }

    void choose(int itemId) {
        // The assertion fails if no menu item handles the click.
        assertTrue(shadowOf(chat).clickMenuItem(itemId));
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the test checks its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    File chatFile() {
        // The chat's file is named cht- followed by the peer's id.
        return new File(app.getFilesDir(), "cht-" + peer.id());
    }

    @Test
    public void renameShowsAndStoresTheNewName() {
        pair();
        choose(R.id.rename_interlocutor);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Bob");
        confirm();
        assertEquals("Bob", chat.getActionBar().getTitle());
        // A fresh FileStorage, started and awaited, reads the renamed friend back from disk.
        FileStorage stored = new FileStorage(app.getFilesDir());
        stored.start();
        Peer.await(() -> stored.loaded);
        assertEquals("Bob", stored.getFriend(peer.id()).getName());
    }

    @Test
    public void menuFollowsTheInterlocutorAndRemovingTheConversationKeepsTheFriend() {
        chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // nothing while searching
        assertEquals("", visibleItems());
        pair();
        assertEquals("rename_interlocutor remove_interlocutor report_and_remove_interlocutor", visibleItems());
        // The peer sends a text straight to the app's user id, so no chat action is needed to make
        // the file.
        peer.client.serializer.send(null, new TextPack(new TextPack.Request(peer.id(), app.chatRepository.userId, "m1", "hi")));
        Peer.await(() -> chat.messageAdapter.getCount() == 1 && chatFile().exists());
        // remove_conversation appears only once the chat holds a message.
        assertEquals("rename_interlocutor remove_conversation remove_interlocutor report_and_remove_interlocutor", visibleItems());

        choose(R.id.remove_conversation);
        confirm();
        assertEquals(0, chat.messageAdapter.getCount());
        assertFalse(chatFile().exists());
        // Removing the conversation clears the rows and deletes the file, but the friend and its
        // name stay.
        assertEquals("Interlocutor 1", app.fileStorage.getFriend(peer.id()).getName());
    }

    @Test
    public void removingTheInterlocutorTellsThePeerAndDropsTheFriendAndTheChat() {
        pair();
        peer.client.serializer.send(null, new TextPack(new TextPack.Request(peer.id(), app.chatRepository.userId, "m1", "hi")));
        Peer.await(chatFile()::exists);
        choose(R.id.remove_interlocutor);
        confirm();
        Peer.await(() -> peer.received.get(14).size() == 1);
        // The cast means the list under key 14 holds deletion packs; this one goes from the app's
        // user to the peer.
        DeleteFriendPack.Response deleted = (DeleteFriendPack.Response) peer.last(14);
        assertEquals(app.chatRepository.userId, deleted.getFromUserId());
        assertEquals(peer.id(), deleted.getToUserId());
        // The friend leaves FileStorage asynchronously, after the peer is told.
        Peer.await(() -> app.fileStorage.getFriend(peer.id()) == null);
        assertFalse(chatFile().exists());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void removalByThePeerLeavesAPossibleFriendThatCanOnlyBeRemoved() {
        pair();
        peer.client.serializer.send(null, new DeleteFriendPack(new DeleteFriendPack.DeleteFriendRequest(peer.id(), app.chatRepository.userId)));
        // A deletion from the peer only marks the friend as removed; it is not dropped from
        // storage.
        Peer.await(() -> app.fileStorage.getFriend(peer.id()).isRemoved());
        assertEquals(chat.getString(R.string.possible_friend), chat.getActionBar().getSubtitle());
        assertFalse(chat.sendText.isEnabled());
        // A removed friend leaves only remove_interlocutor in the menu.
        assertEquals("remove_interlocutor", visibleItems());
    }

    @Test
    public void reportGoesOutOnlyAfterTheCaptchaIsSolvedThenTheFriendIsRemoved() {
        pair();
        choose(R.id.report_and_remove_interlocutor);
        confirm();
        ShadowActivity.IntentForResult captcha = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(CaptchaActivity.class.getName(), captcha.intent.getComponent().getClassName());
        // A cancelled captcha sends nothing, and the chat stays open.
        shadowOf(chat).receiveResult(captcha.intent, Activity.RESULT_CANCELED, null);
        assertFalse(chat.isFinishing());

        choose(R.id.report_and_remove_interlocutor);
        confirm();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Peer.await(() -> peer.received.get(14).size() == 1);
        assertEquals(1, server.reports.size());
        // The server stores the report as the reporting user followed by the reported one.
        assertArrayEquals(new long[]{app.chatRepository.userId, peer.id()}, server.reports.get(0));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void captchaReturnsOkOnlyWhenEverySliderShowsItsDigit() {
        Activity captcha = Robolectric.buildActivity(CaptchaActivity.class).setup().get();
        SeekCaptchaView view = captcha.findViewById(R.id.seek_captcha_view);
        assertEquals(2, view.target.length);
        for (int i = 0; i < 2; i++) {
            ((SeekBar) view.seekBars.getChildAt(i)).setProgress((view.target[i] + 1) % 10);
        }
        view.getButton().performClick();
        assertFalse(captcha.isFinishing());
        // A wrong answer keeps the captcha open and sets no OK result.
        assertNotEquals(Activity.RESULT_OK, shadowOf(captcha).getResultCode());

        for (int i = 0; i < 2; i++) {
            ((SeekBar) view.seekBars.getChildAt(i)).setProgress(view.target[i]);
        }
        view.getButton().performClick();
        assertTrue(captcha.isFinishing());
        // Only exact digits on both sliders finish the activity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(captcha).getResultCode());
    }
}
