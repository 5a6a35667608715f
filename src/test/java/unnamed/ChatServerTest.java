package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import chatserver.ChatServer;
import ru.seldaren.anonchat.connector.pack.impl.SelectFriendPack;
import ru.seldaren.anonchat.connector.pack.impl.TextPack;
import ru.seldaren.anonchat.connector.pack.impl.UserNetworkStatusPack;

@RunWith(RobolectricTestRunner.class)
public class ChatServerTest {
    private ChatServer server;
    private int port;
    @Before
    public void setUp() throws Exception {
        server = new ChatServer();
        port = server.start(0);
    }

    @After
    public void tearDown() throws Exception {
        Peer.closeAll();
        server.stop();
    }

    @Test
    public void handshakeFlushesQueuedPackWithUserIdAndPingIsAnswered() {
        Peer a = new Peer(port);
        List<Pack> sent = new ArrayList<>();
        a.client.serializer.sendText(1002, "m1", "early", sent::add);
        assertEquals(1, a.client.serializer.pending.size());
        a.online();
        assertEquals(List.of(ConnectionListener.SessionState.CONNECTING, ConnectionListener.SessionState.CONNECTED,
                ConnectionListener.SessionState.OPENED), a.states);
        assertEquals(1001, a.id());
        Peer.await(() -> !a.received.get(5).isEmpty() && sent.size() == 1);
        assertEquals(1001, ((TextPack.Request) sent.get(0).request).getFromUserId());
        assertEquals("m1", ((TextPack.Response) a.last(5)).getPackId());
        assertEquals(1001, ((TextPack.Response) a.last(5)).getFromUserId());

        server.ping();
        Peer.await(() -> server.pingAnswers.containsKey(1001L));
    }

    @Test
    public void searchersArePairedAndExchangeTextUntilOneLeaves() {
        Peer a = new Peer(port).online();
        Peer b = new Peer(port).online();
        a.search();
        Peer.await(() -> !a.received.get(3).isEmpty());
        assertNull(((SelectFriendPack.Response) a.last(3)).getFriendItemData());
        b.search();
        Peer.await(() -> a.received.get(3).size() == 2 && b.received.get(3).size() == 1);
        assertEquals(b.id(), ((SelectFriendPack.Response) a.last(3)).getFriendItemData().getUserId());
        assertEquals(a.id(), ((SelectFriendPack.Response) b.last(3)).getFriendItemData().getUserId());

        List<Pack> sent = new ArrayList<>();
        a.client.serializer.sendText(b.id(), "m2", "hi", sent::add);
        Peer.await(() -> !b.received.get(5).isEmpty() && !a.received.get(5).isEmpty() && sent.size() == 1);
        TextPack.Request text = (TextPack.Request) b.received.get(5).get(0).request;
        assertEquals("hi", text.getText());
        assertEquals(a.id(), text.getFromUserId());
        assertEquals("m2", ((TextPack.Response) a.last(5)).getPackId());

        b.client.close();
        assertEquals(0, b.id());
        Peer.await(() -> ((UserNetworkStatusPack.Response) a.last(15)).getNetStatusData().getStatus() == 0);
        UserNetworkStatusPack.Response offline = (UserNetworkStatusPack.Response) a.last(15);
        assertTrue(offline.getNetStatusData().getLastVisitDate() > 0);
    }

    @Test
    public void failuresAreReported() throws Exception {
        Peer a = new Peer(port).online();
        server.stop();
        Peer.await(() -> a.states.contains(ConnectionListener.ConnectivityState.DISCONNECTED));
        assertEquals(0, a.id());
        assertFalse(a.client.isConnected());

        a.client.connect();
        Peer.await(() -> a.states.contains(ConnectionListener.ConnectivityState.CONNECT_FAILED));

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        a.client.connect();
        Peer.await(() -> a.states.contains(ConnectionListener.ConnectivityState.NO_NETWORK));
    }
}
