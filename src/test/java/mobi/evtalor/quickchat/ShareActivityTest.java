/*
 * Drives the share flow end to end against a local ChatServer. A share Intent opens ShareActivity,
 * and the test clicks the only friend in its grid. It then builds the ChatActivity that the click
 * started for a result and checks what reaches the peer. Each test meets one peer through
 * FriendsActivityTest.meet, so the grid is expected to hold exactly one cell. setUp and tearDown
 * give every test a fresh server and close every client before the server stops.
 */
package mobi.evtalor.quickchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import chatserver.ChatServer;
import ru.seldaren.anonchat.connector.pack.impl.FilePack;
import unnamed.Peer;
import unnamed.StoragePermissions;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * A new server per test instance; setUp starts it on the port the app itself reads from
     * resources, so the app's client connects to it.
     */
    ChatServer server = new ChatServer();
    ChatApplication app;

    @Before
    public void setUp() throws Exception {
        app = (ChatApplication) RuntimeEnvironment.getApplication();
        server.start(app.getResources().getInteger(R.integer.port));
    }

    @After
    public void tearDown() throws Exception {
        // Clients close before the server stops, and settle runs last because it waits for every
        // client reading thread to end after the server is gone.
        app.chatClient.close();
        Peer.closeAll();
        server.stop();
        Peer.settle();
    }

    /** Shares into the app, picks the first friend and opens the chat the list starts. */
    ChatActivity share(Intent intent) {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        GridView grid = activity.interlocutorsFragment.gridView;
        // Waits for the met friend to load; a grid with any other count keeps the condition false
        // until await times out.
        Peer.await(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        // The grid starts the chat for a result, so the intent is taken from the
        // started-for-result queue rather than the plain started-activity queue.
        Intent chat = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
    }

    Uri picture(String name) throws Exception {
        return Uri.fromFile(FriendsActivityTest.picture(app, name));
    }

    @Test
    public void sharedTextAndPicturesReachTheChosenChat() throws Exception {
        Peer peer = FriendsActivityTest.meet(app);
        // Granted up front so shared pictures are sent at once; the last test leaves the
        // permission ungranted to cover the other path.
        shadowOf(app).grantPermissions(StoragePermissions.PERMS);

        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look");
        ChatActivity chat = share(text);
        assertEquals("look", chat.sendText.getText().toString());
        // Back from a chat opened by the share list hands the result back to it
        shadowOf(chat).setCallingActivity(new ComponentName(app, ShareActivity.class));
        chat.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());

        Intent one = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture("a.png"));
        share(one);
        // Each shared file arrives at the peer as one envelope under id 7, so one picture gives a
        // list of size 1.
        Peer.await(() -> peer.received.get(7).size() == 1);
        assertEquals("a.png", ((FilePack.Request) peer.received.get(7).get(0).request).getFileName());

        Intent several = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(picture("b.png"), picture("c.png"))));
        share(several);
        // The two files of the multiple share join the earlier one, making 1 + 2 = 3 envelopes in
        // the same list.
        Peer.await(() -> peer.received.get(7).size() == 3);
    }

    @Test
    public void theShareListHasNoLongPressAndRefreshesTheChangedCell() {
        Peer peer = FriendsActivityTest.meet(app);
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look");
        GridView grid = Robolectric.buildActivity(ShareActivity.class, text).setup().get().interlocutorsFragment.gridView;
        // The share list sets no long-press listener on its grid.
        assertNull(grid.getOnItemLongClickListener());
        // Closing the peer's client takes it offline, and the awaited status text shows the first
        // cell is redrawn with the offline string.
        peer.client.close();
        Peer.await(() -> FriendsActivityTest.text(grid.getChildAt(0), R.id.status).equals(app.getString(R.string.offline)));
    }

    @Test
    public void aSharedPictureWaitsForTheStoragePermission() throws Exception {
        Peer peer = FriendsActivityTest.meet(app);
        ChatActivity chat = share(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture("a.png")));
        // Without the grant, the chat asks for storage with request code 3 instead of sending the
        // picture.
        assertEquals(3, shadowOf(chat).getLastRequestedPermission().requestCode);
        // Feeding a denial back under that code shows the no-permission toast, and the empty list
        // proves the picture was never sent.
        chat.onRequestPermissionsResult(3, StoragePermissions.PERMS, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.no_permission_storage), ShadowToast.getTextOfLatestToast());
        assertTrue(peer.received.get(7).isEmpty());
    }
}
