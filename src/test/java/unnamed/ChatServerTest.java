package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import chatserver.ChatServer;
import ru.seldaren.anonchat.connector.pack.impl.HiPack;
import ru.seldaren.anonchat.connector.pack.impl.PingPack;
import ru.seldaren.anonchat.connector.pack.impl.SelectFriendPack;
import ru.seldaren.anonchat.connector.pack.impl.TextPack;
import ru.seldaren.anonchat.connector.pack.impl.UserNetworkStatusPack;

@RunWith(RobolectricTestRunner.class)
public class ChatServerTest {
    private ChatServer server;
    private int port;
    private final List<Phone> phones = new ArrayList<>();

    /** One device: the client as ChatApplication builds it, and ConnectorActivity's share of the handshake. */
    private class Phone implements ConnectorHost {
        final ChatClient client;
        final List<Object> states = new ArrayList<>();
        final Map<Integer, List<Envelope>> received = new ConcurrentHashMap<>();

        Phone(int port) {
            client = new ChatClient(new ConnectionFactory(RuntimeEnvironment.getApplication()), new Serializer(),
                    new SessionAdapter("127.0.0.1", port, new MessageCodec(), new TokenStore()));
            client.host = this;
            for (int id = 1; id <= 18; id++) {
                final int packId = id;
                received.put(id, new ArrayList<>());
                ((SessionAdapter) client.session).dispatcher.register(id, envelope -> {
                    received.get(packId).add(envelope);
                    if (packId == 1) {
                        client.serializer.send(null, new PingPack(new PingPack.Request(client.serializer.userId)));
                    } else if (packId == 2) {
                        hi((HiPack.Response) envelope.response);
                    }
                });
            }
            phones.add(this);
        }

        private void hi(HiPack.Response response) {
            Serializer serializer = client.serializer;
            serializer.userId = response.getUserId();
            synchronized (serializer.pending) {
                for (Map.Entry<Pack, PackCallback> entry : serializer.pending.entrySet()) {
                    ((FromUserAware) entry.getKey().request).setFromUserId(serializer.userId);
                    serializer.sendDirect(entry.getValue(), entry.getKey());
                }
                serializer.pending.clear();
            }
        }

        @Override
        public ChatClient getConnector() {
            return client;
        }

        @Override
        public void onConnectivityChanged(ConnectivityState state) {
            states.add(state);
        }

        @Override
        public void onSessionStateChanged(SessionState state) {
            states.add(state);
            if (state == SessionState.OPENED) {
                client.serializer.sendDirect(null, new HiPack(new HiPack.Request("device-" + phones.indexOf(this), (byte) 1, (short) 1)));
            }
        }

        Phone online() {
            client.connect();
            await(() -> client.serializer.userId != 0);
            return this;
        }

        long id() {
            return client.serializer.userId;
        }

        Object last(int packId) {
            List<Envelope> list = received.get(packId);
            return list.get(list.size() - 1).response;
        }
    }

    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    @Before
    public void setUp() throws Exception {
        server = new ChatServer();
        port = server.start(0);
    }

    @After
    public void tearDown() throws Exception {
        for (Phone phone : phones) {
            phone.client.close();
        }
        server.stop();
    }

    @Test
    public void handshakeFlushesQueuedPackWithUserIdAndPingIsAnswered() {
        Phone a = new Phone(port);
        List<Pack> sent = new ArrayList<>();
        a.client.serializer.sendText(1002, "m1", "early", sent::add);
        assertEquals(1, a.client.serializer.pending.size());
        a.online();
        assertEquals(List.of(ConnectionListener.SessionState.CONNECTING, ConnectionListener.SessionState.CONNECTED,
                ConnectionListener.SessionState.OPENED), a.states);
        assertEquals(1001, a.id());
        await(() -> !a.received.get(5).isEmpty() && sent.size() == 1);
        assertEquals(1001, ((TextPack.Request) sent.get(0).request).getFromUserId());
        assertEquals("m1", ((TextPack.Response) a.last(5)).getPackId());
        assertEquals(1001, ((TextPack.Response) a.last(5)).getFromUserId());

        server.ping();
        await(() -> server.pingAnswers.containsKey(1001L));
    }

    @Test
    public void searchersArePairedAndExchangeTextUntilOneLeaves() {
        Phone a = new Phone(port).online();
        Phone b = new Phone(port).online();
        a.client.serializer.send(null, new SelectFriendPack(new SelectFriendPack.Request(a.id(), null, null)));
        await(() -> !a.received.get(3).isEmpty());
        assertNull(((SelectFriendPack.Response) a.last(3)).getFriendItemData());
        b.client.serializer.send(null, new SelectFriendPack(new SelectFriendPack.Request(b.id(), null, null)));
        await(() -> a.received.get(3).size() == 2 && b.received.get(3).size() == 1);
        assertEquals(b.id(), ((SelectFriendPack.Response) a.last(3)).getFriendItemData().getUserId());
        assertEquals(a.id(), ((SelectFriendPack.Response) b.last(3)).getFriendItemData().getUserId());

        List<Pack> sent = new ArrayList<>();
        a.client.serializer.sendText(b.id(), "m2", "hi", sent::add);
        await(() -> !b.received.get(5).isEmpty() && !a.received.get(5).isEmpty() && sent.size() == 1);
        TextPack.Request text = (TextPack.Request) b.received.get(5).get(0).request;
        assertEquals("hi", text.getText());
        assertEquals(a.id(), text.getFromUserId());
        assertEquals("m2", ((TextPack.Response) a.last(5)).getPackId());

        b.client.close();
        assertEquals(0, b.id());
        await(() -> ((UserNetworkStatusPack.Response) a.last(15)).getNetStatusData().getStatus() == 0);
        UserNetworkStatusPack.Response offline = (UserNetworkStatusPack.Response) a.last(15);
        assertTrue(offline.getNetStatusData().getLastVisitDate() > 0);
    }

    @Test
    public void failuresAreReported() throws Exception {
        Phone a = new Phone(port).online();
        server.stop();
        await(() -> a.states.contains(ConnectionListener.ConnectivityState.DISCONNECTED));
        assertEquals(0, a.id());
        assertFalse(a.client.isConnected());

        a.client.connect();
        await(() -> a.states.contains(ConnectionListener.ConnectivityState.CONNECT_FAILED));

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        a.client.connect();
        await(() -> a.states.contains(ConnectionListener.ConnectivityState.NO_NETWORK));
    }
}
