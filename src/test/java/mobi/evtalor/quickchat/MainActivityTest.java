/*
 * Drives the main screen under Robolectric against a real ChatServer on the app's configured port.
 * It checks the agreement dialog, the drawer and its dialogs, the connection status bar, the first
 * handshake, the hi statuses and blocking the server sends, pings, and the saved search settings.
 * Before each test, setUp starts a fresh server and clears the cached installation id. Afterwards,
 * tearDown closes every peer, the app's client and the server, so no test inherits a connection.
 * Network results arrive asynchronously, so tests wait with Peer.await on a condition instead of
 * fixed delays.
 */
package mobi.evtalor.quickchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;

import chatserver.ChatServer;
import mobi.evtalor.quickchat.fragment.SearchFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.seldaren.anonchat.connector.pack.impl.TextPack;
import unnamed.InstallationId;
import unnamed.MessageCodec;
import unnamed.Pack;
import unnamed.Peer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The one application object behind every activity built here; its chatClient holds the single
     * connection all screens share, which is why tearDown closes it.
     */
    ChatApplication app;
    SharedPreferences prefs;
    /**
     * Tests that stop the server put a new one here on the same port, so tearDown always stops
     * whichever instance is current.
     */
    ChatServer server;
    /**
     * Read from the app's own resources so the server listens exactly where the client connects.
     */
    int port;

    @Before
    public void setUp() throws Exception {
        app = (ChatApplication) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // the installation id is kept in this test's files folder
        InstallationId.cachedId = null;
        port = app.getResources().getInteger(R.integer.port);
        server = new ChatServer();
        // Started before any activity is built, so the first connection attempt made during setup
        // finds a listener.
        server.start(port);
    }

    @After
    public void tearDown() throws Exception {
        // Clients are closed before the server stops, and Peer.settle runs last, once every
        // connection of the test has been asked to close.
        Peer.closeAll();
        app.chatClient.close();
        server.stop();
        Peer.settle();
    }

    /** Starts the main screen with the agreement accepted and waits for the handshake. */
    MainActivity start(ActivityController<MainActivity> controller) {
        // commit rather than apply writes the flag synchronously, so onCreate during setup already
        // reads it as accepted and shows no agreement dialog to block the connection.
        prefs.edit().putBoolean("agreement_state", true).commit();
        MainActivity activity = controller.setup().get();
        // A nonzero user id is taken as the finished handshake; with only the app connected, the
        // server hands out 1001, as the first test asserts.
        Peer.await(() -> app.chatClient.serializer.userId != 0);
        return activity;
    }

    /**
     * Returns the URL last loaded into the WebView that an AlertDialog shows as its custom view; a
     * dialog whose view is not a WebView fails the cast.
     */
    static String url(Dialog dialog) {
        return shadowOf((WebView) shadowOf((AlertDialog) dialog).getView()).getLastLoadedUrl();
    }

    @Test
    public void startConnectsAndShowsTheSearchPanel() {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        SearchFragment search = activity.searchFragment;
        // The online count comes in a separate message after the handshake, so it is awaited; with
        // just the app connected it reads 1.
        Peer.await(() -> "Users online: 1".equals(search.numberUsersView.getText().toString()));
        assertEquals(1001, app.chatClient.serializer.userId);
        assertTrue(search.numberUsersView.isShown());
        assertTrue(search.startSearchButton.isEnabled());
        assertFalse(activity.statusLayout.isShown());
        assertTrue(activity.getActionBar().isShowing());
        assertFalse(DrawerLayout.isDrawerOpen(activity.navigationView));
    }

    @Test
    public void agreementIsAskedUntilAcceptedAndItsTermsFollowTheLocale() {
        // No agreement flag is stored, so setup shows the agreement dialog first.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(agreement.isShowing());
        // The terms page is picked from the default locale when the neutral button is clicked, so
        // the same dialog loads a different page after the locale changes.
        Locale.setDefault(new Locale("ru"));
        agreement.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("file:///android_asset/quickchat-terms-ru.htm", url(activity.termsDialog.dialog));
        // a listed language without its own page falls back to English
        Locale.setDefault(Locale.GERMAN);
        agreement.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("file:///android_asset/quickchat-terms-en.htm", url(activity.termsDialog.dialog));
        // Viewing the terms leaves the agreement open; only the positive button accepts it.
        assertTrue(agreement.isShowing());
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the saved flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("agreement_state", false));

        // Once the agreement is accepted, a newly built screen shows no agreement, so the latest
        // dialog is still the terms dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(activity.termsDialog.dialog, ShadowAlertDialog.getLatestAlertDialog());

        // With the preferences cleared, the agreement returns, and the negative button finishes
        // the activity.
        prefs.edit().clear().commit();
        MainActivity declined = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(declined.isFinishing());
    }

    @Test
    public void drawerOpensFromHomeClosesOnBackAndItsDialogsSurviveRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = start(controller);
        DrawerLayout drawer = activity.drawerLayout;
        // The home item toggles the drawer: the first click opens it and the second closes it.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(DrawerLayout.isDrawerOpen(activity.navigationView));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(DrawerLayout.isDrawerOpen(activity.navigationView));
        // The drawer is opened once more, so the back press below closes the drawer instead of
        // finishing the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        activity.onBackPressed();
        assertFalse(DrawerLayout.isDrawerOpen(activity.navigationView));
        assertFalse(activity.isFinishing());

        // The drawer is reopened each round because every item click closes it; the first three
        // items open the info, terms and privacy dialogs checked below.
        for (int item = 0; item < 3; item++) {
            drawer.openDrawer(activity.navigationView);
            activity.navigationView.getChildAt(item).performClick();
            assertFalse(DrawerLayout.isDrawerOpen(activity.navigationView));
        }
        assertTrue(activity.infoDialog.dialog.isShowing());
        assertEquals("file:///android_asset/quickchat-terms-en.htm", url(activity.termsDialog.dialog));
        assertEquals("file:///android_asset/quickchat-privacy-policy.htm", url(activity.privacyDialog.dialog));

        // recreate destroys the activity and builds a new instance; all three dialogs show again
        // on it, and with the drawer closed, back now finishes the screen.
        MainActivity again = controller.recreate().get();
        assertNotSame(activity, again);
        assertTrue(again.infoDialog.dialog.isShowing());
        assertTrue(again.termsDialog.dialog.isShowing());
        assertTrue(again.privacyDialog.dialog.isShowing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void statusBarFollowsTheConnectionAndReconnects() throws Exception {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        // Losing the server shows the disconnected text with a connect button and disables search.
        server.stop();
        Peer.await(() -> activity.connectButton.isShown());
        assertEquals(app.getString(R.string.disconnected), activity.statusView.getText().toString());
        assertFalse(activity.searchFragment.startSearchButton.isEnabled());

        // A new server on the same port gives the connect button something to reach.
        server = new ChatServer();
        server.start(port);
        activity.connectButton.performClick();
        // runOneTask runs only the first posted task, which exposes the intermediate connecting
        // state before the handshake hides the bar.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(app.getString(R.string.connection_to_server), activity.statusView.getText().toString());
        assertTrue(activity.statusLayout.isShown());
        assertFalse(activity.connectButton.isShown());
        Peer.await(() -> !activity.statusLayout.isShown() && app.chatClient.serializer.userId != 0);
        assertTrue(activity.searchFragment.startSearchButton.isEnabled());

        // The active network is kept so it can be restored after simulating its loss.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        // No network plus the connectivity broadcast drops the client and shows the no-internet
        // text without a connect button, unlike a plain server loss.
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Peer.await(() -> activity.statusLayout.isShown());
        assertEquals(app.getString(R.string.no_internet), activity.statusView.getText().toString());
        assertFalse(activity.connectButton.isShown());
        assertFalse(activity.searchFragment.startSearchButton.isEnabled());
        assertFalse(app.chatClient.isConnected());

        // Restoring the network and broadcasting again reconnects without the connect button.
        shadowOf(manager).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Peer.await(() -> !activity.statusLayout.isShown() && app.chatClient.serializer.userId != 0);
    }

    @Test
    public void handshakeSendsTheIdsFlushesQueuedPacksAndRequestsFriends() throws Exception {
        // The real server gives way to a bare socket on the same port, so the raw first pack the
        // app writes can be read.
        server.stop();
        try (ServerSocket fake = new ServerSocket()) {
            // Address reuse lets the bind succeed just after the server's socket on that port
            // closed.
            fake.setReuseAddress(true);
            fake.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            prefs.edit().putBoolean("agreement_state", true).commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            try (Socket socket = fake.accept()) {
                // The first pack is the hi request carrying the installation id saved in the files
                // folder, plus a client code and a version code of 1.
                Pack hi = new MessageCodec().decode(new DataInputStream(socket.getInputStream()), true);
                String id = new String(Files.readAllBytes(new File(app.getFilesDir(), "installation").toPath()));
                assertEquals("Request{deviceId='" + id + "', clientCode=1, versionCode=1}", hi.request.toString());
            }
            // The socket closes without an answer, which leaves the app disconnected with the
            // connect button visible.
            Peer.await(() -> activity.connectButton.isShown());
        }
        server = new ChatServer();
        server.start(port);
        // The friend connects first and takes 1001, so the app's coming handshake gets 1002, the
        // id its friend list is stored under.
        Peer friend = new Peer(port).online();
        server.friends.put(1002L, new LinkedHashSet<>(Arrays.asList(friend.id())));
        // Text sent while disconnected waits in the serializer's pending queue; the handshake
        // after the click flushes it to the friend as pack 5.
        app.chatClient.serializer.sendText(friend.id(), "m1", "early", null);
        ((MainActivity) app.chatClient.host).connectButton.performClick();
        // The friend's arrival in fileStorage shows that the friends request was answered after
        // the handshake.
        Peer.await(() -> !friend.received.get(5).isEmpty() && app.fileStorage.getFriend(friend.id()) != null);
        assertEquals(1002, ((TextPack.Request) friend.received.get(5).get(0).request).getFromUserId());
        // The server has bound this installation id to the app's user, and the pending queue has
        // drained.
        assertEquals(1002L, (long) server.userIds.get(InstallationId.cachedId));
        assertTrue(app.chatClient.serializer.pending.isEmpty());
    }

    /** A new handshake on the open screen, as after a reconnect. */
    void handshake(int status) {
        // Sets the status the server answers the next hi with, then reconnects the client and
        // waits until a user id is set again.
        server.hiStatus = status;
        app.chatClient.close();
        app.chatClient.connect();
        Peer.await(() -> app.chatClient.serializer.userId != 0);
    }

    @Test
    public void hiStatusesAndBlockingShowTheirNoticesWhichComeBackAfterRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = start(controller);
        handshake(1);
        // Status 1 only shows a toast about a new version; the activity keeps no status for it.
        assertEquals(app.getString(R.string.new_update), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.hiStatus);

        handshake(2);
        Peer.await(() -> activity.recommendUpdateDialog != null && activity.recommendUpdateDialog.isShowing());
        // Status 2 offers an update; its positive button starts an activity with the details link
        // for the app's package.
        activity.recommendUpdateDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=mobi.evtalor.quickchat", shadowOf(activity).getNextStartedActivity().getDataString());
        // Status 3 shows the need-update dialog, and status 4 shows the blocked dialog.
        handshake(3);
        Peer.await(() -> activity.needUpdateDialog != null && activity.needUpdateDialog.isShowing());
        handshake(4);
        Peer.await(() -> activity.blockedDialog != null && activity.blockedDialog.isShowing());

        // Zero makes the reconnect after the blocked dialog a plain handshake.
        server.hiStatus = 0;
        // After recreation, the need-update and blocked dialogs come back, but the
        // recommend-update dialog is not restored.
        MainActivity again = controller.recreate().get();
        assertTrue(again.needUpdateDialog.isShowing());
        assertTrue(again.blockedDialog.isShowing());
        assertNull(again.recommendUpdateDialog);
        again.blockedDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Peer.await(() -> app.chatClient.serializer.userId != 0);
        // A user status of 1 pushed while connected brings back the blocked dialog without a
        // toast: the count still holds only the one from status 1.
        server.sendUserStatus(app.chatClient.serializer.userId, 1);
        Peer.await(() -> again.blockedDialog.isShowing());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void pingIsAnsweredAndTheUsersOnlineCountFollowsTheServer() {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        // A second client raises the count to 2, and the server's ping is answered under the app's
        // id 1001.
        new Peer(port).online();
        Peer.await(() -> "Users online: 2".equals(activity.searchFragment.numberUsersView.getText().toString()));
        server.ping();
        Peer.await(() -> server.pingAnswers.containsKey(1001L));
    }

    @Test
    public void searchSettingsAreSavedShownAgainAndEnableTheWantedToggles() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        SearchFragment search = start(controller).searchFragment;
        Peer.await(() -> search.startSearchButton.isEnabled());
        // wanted gender and ages need an own gender and age first
        assertFalse(search.talkerMaleButton.isEnabled());
        assertFalse(search.talkerAge1Button.isEnabled());
        // Own gender is a single choice: female after male unchecks male and is stored; any own
        // gender enables the wanted-gender buttons.
        search.maleButton.performClick();
        search.femaleButton.performClick();
        assertFalse(search.maleButton.isChecked());
        assertEquals("female", prefs.getString("gender", null));
        assertTrue(search.talkerMaleButton.isEnabled());
        // Ages behave the same way; the third age button is stored as 36 and enables the wanted
        // ages.
        search.age2Button.performClick();
        search.age3Button.performClick();
        assertFalse(search.age2Button.isChecked());
        assertEquals(36, prefs.getInt("age", 0));
        assertTrue(search.talkerAge1Button.isEnabled());
        // Both wanted genders checked are saved as both.
        search.talkerMaleButton.performClick();
        search.talkerFemaleButton.performClick();
        assertEquals("both", prefs.getString("search_gender", null));
        // Wanted ages form one range: the first and third buttons give 18 to 45, so the second
        // button, between them, is checked as well.
        search.talkerAge1Button.performClick();
        search.talkerAge3Button.performClick();
        assertEquals(18, prefs.getInt("search_age_start", 0));
        assertEquals(45, prefs.getInt("search_age_end", 0));
        assertTrue(search.talkerAge2Button.isChecked());
        // The spinner's selection listener runs from the main looper, so it is idled before the
        // language is read.
        search.languageButton.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ru", prefs.getString("lang", null));

        // The recreated screen reads every saved value back; the fourth wanted age stays off
        // because the range ends at 45.
        SearchFragment shown = controller.recreate().get().searchFragment;
        Peer.await(() -> shown.startSearchButton.isEnabled());
        assertTrue(shown.femaleButton.isChecked());
        assertTrue(shown.age3Button.isChecked());
        assertTrue(shown.talkerMaleButton.isChecked() && shown.talkerFemaleButton.isChecked());
        assertTrue(shown.talkerAge1Button.isChecked() && shown.talkerAge2Button.isChecked() && shown.talkerAge3Button.isChecked());
        assertFalse(shown.talkerAge4Button.isChecked());
        assertEquals(1, shown.languageButton.getSelectedItemPosition());
        // no own gender again: the wanted gender is off
        shown.femaleButton.performClick();
        assertEquals("none", prefs.getString("gender", null));
        assertFalse(shown.talkerMaleButton.isEnabled());
    }
}
