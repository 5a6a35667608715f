/*
 * Gives tests a second client for the local ChatServer, built from the same ChatClient, Serializer
 * and SessionAdapter parts the app uses. Every incoming envelope for ids 1 to 18 is stored per id
 * in received. Id 1 is answered with a PingPack, and id 2, the Hi response, sets the serializer's
 * user id. online connects and waits for that id, after which search and pair can use it. Static
 * helpers poll the main looper, close every peer and wait for client threads to end between tests.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import chatserver.ChatServer;
import mobi.evtalor.quickchat.ChatActivity;
import ru.seldaren.anonchat.connector.pack.impl.HiPack;
import ru.seldaren.anonchat.connector.pack.impl.PingPack;
import ru.seldaren.anonchat.connector.pack.impl.SelectFriendPack;
import ru.seldaren.anonchat.connector.pack.impl.data.PrefData;
import ru.seldaren.anonchat.connector.pack.impl.data.ProfileData;

/** A device for the tests: the client as ChatApplication builds it; Hi gives it its user id. */
public class Peer implements ConnectorHost {
    /**
     * Every Peer built is added here and closeAll empties it; a peer's index names its device in
     * the Hi request.
     */
    private static final List<Peer> peers = new ArrayList<>();
    public final ChatClient client;
    /**
     * One list per id, created before any handler can run, so received.get works for ids 1 to 18
     * and returns null for others.
     */
    public final Map<Integer, List<Envelope>> received = new ConcurrentHashMap<>();

    public Peer(int port) {
        client = new ChatClient(new ConnectionFactory(RuntimeEnvironment.getApplication()), new Serializer(),
                new SessionAdapter("127.0.0.1", port, new MessageCodec(), new TokenStore()));
        client.host = this;
        for (int id = 1; id <= 18; id++) {
            final int packId = id;
            received.put(id, new ArrayList<>());
            // Each handler appends first, so received holds the envelope even for ids with extra
            // handling.
            client.session.dispatcher.register(id, envelope -> {
                received.get(packId).add(envelope);
                if (packId == 1) {
                    // Replies with the current user id, which is still 0 if this arrives before
                    // the Hi response.
                    client.serializer.send(null, new PingPack(new PingPack.Request(client.serializer.userId)));
                } else if (packId == 2) {
                    client.serializer.userId = ((HiPack.Response) envelope.response).getUserId();
                }
            });
        }
        peers.add(this);
    }

    @Override
    public ChatClient getConnector() {
        return client;
    }

    @Override
    public void onConnectivityChanged(ConnectivityState state) {
    }

    @Override
    public void onSessionStateChanged(SessionState state) {
        if (state == SessionState.OPENED) {
            // Sent through sendDirect, unlike the other packs here, on every OPENED state, so a
            // reconnect sends Hi again; the first peer built names itself device-0.
            client.serializer.sendDirect(null, new HiPack(new HiPack.Request("device-" + peers.indexOf(this), (byte) 1, (short) 1)));
        }
    }

    public Peer online() {
        client.connect();
        // Returns once the id 2 handler has stored a non-zero user id, or fails after about 5 s.
        await(() -> client.serializer.userId != 0);
        return this;
    }

    /** Asks the server for an interlocutor of any gender and age who speaks the language, as a chat screen does. */
    public void search(String language) {
        ProfileData profile = new ProfileData();
        ProfileData.setGender(profile, "u");
        ProfileData.setLanguage(profile, language);
        PrefData wanted = new PrefData();
        PrefData.setGender(wanted, "u");
        // Uses id(), so call online first; before that the request carries 0.
        client.serializer.send(null, new SelectFriendPack(new SelectFriendPack.Request(id(), profile, wanted)));
    }

    public void search() {
        search("en");
    }

    /** Pairs this peer with the app's chat screen once its search has reached the server. */
    public void pair(ChatServer server, ChatActivity chat) {
        // Waits until the chat screen's user is in the server's searching set, so this peer's
        // search can find it.
        await(() -> server.searching.contains(chat.getChatState().userId));
        search();
        await(chat::hasInterlocutor);
    }

    public long id() {
        return client.serializer.userId;
    }

    public Object last(int packId) {
        List<Envelope> list = received.get(packId);
        // The newest envelope's response; an empty list throws IndexOutOfBoundsException, and an
        // id outside 1 to 18 a NullPointerException.
        return list.get(list.size() - 1).response;
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            // Drains the looper before each check so callbacks posted by background threads have
            // run; between checks the thread sleeps 10 ms, up to 500 times.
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

    /**
     * Waits for every client's reading thread to end, then runs what it posted last. Run after the
     * server stops, so that no report of this test reaches the next test's setup, where the old
     * screens find no application.
     */
    public static void settle() {
        // Client reading threads are recognised by the name chat-client.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("chat-client")));
        // One last drain runs whatever those threads posted before they ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void closeAll() {
        for (Peer peer : peers) {
            peer.client.close();
        }
        // Cleared so the next test's peers are numbered from 0 again.
        peers.clear();
    }
}
