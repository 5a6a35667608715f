// Stands in for the app's chat server: a loopback TCP server that speaks the app's frames, pairs searching users and relays their packs.
package chatserver;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.seldaren.anonchat.connector.pack.impl.DeleteFriendPack;
import ru.seldaren.anonchat.connector.pack.impl.FileItemPack;
import ru.seldaren.anonchat.connector.pack.impl.FilePack;
import ru.seldaren.anonchat.connector.pack.impl.GetFriendsPack;
import ru.seldaren.anonchat.connector.pack.impl.HiPack;
import ru.seldaren.anonchat.connector.pack.impl.SelectFriendPack;
import ru.seldaren.anonchat.connector.pack.impl.TextInputPack;
import ru.seldaren.anonchat.connector.pack.impl.TextPack;
import ru.seldaren.anonchat.connector.pack.impl.UserNetworkStatusPack;
import ru.seldaren.anonchat.connector.pack.impl.UserStatusPack;
import ru.seldaren.anonchat.connector.pack.impl.UsersOnlinePack;
import ru.seldaren.anonchat.connector.pack.impl.data.FriendItemData;
import ru.seldaren.anonchat.connector.pack.impl.data.NetStatusData;
import unnamed.FromUserAware;
import unnamed.MessageCodec;
import unnamed.Pack;
import unnamed.PackField;
import unnamed.ParcelableList;

public class ChatServer {
    public final MessageCodec codec = new MessageCodec();
    public final Map<String, Long> userIds = new HashMap<>();
    public final Map<Long, Peer> online = new HashMap<>();
    /** Every open connection, with or without Hi; stop closes them all. */
    private final Set<Peer> connections = ConcurrentHashMap.newKeySet();
    public final Map<Long, Set<Long>> friends = new HashMap<>();
    public final Map<Long, Long> lastVisitDates = new HashMap<>();
    public final Map<Long, Long> pingAnswers = new HashMap<>();
    public final List<Long> searching = new ArrayList<>();
    /** Each searcher's last SelectFriendPack request: its profile (field 2) and wanted settings (field 3). */
    private final Map<Long, Object> searches = new HashMap<>();
    public final List<long[]> reports = new ArrayList<>();
    /** Status sent in every Hi answer: 0 normal, 1 new update, 2 recommend update, 3 need update, 4 blocked. */
    public volatile int hiStatus = Integer.getInteger("chatserver.status", 0);
    private long nextUserId = 1001;
    private ServerSocket serverSocket;
    private ScheduledExecutorService pinger;
    private Thread acceptor;

    public int start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        acceptor = new Thread(() -> {
            try {
                while (true) {
                    Peer peer = new Peer(serverSocket.accept());
                    connections.add(peer);
                    peer.start();
                }
            } catch (IOException e) {
                // stopped
            }
        }, "chatserver-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        pinger = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "chatserver-ping");
            thread.setDaemon(true);
            return thread;
        });
        pinger.scheduleAtFixedRate(this::ping, 30, 30, TimeUnit.SECONDS);
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() throws IOException {
        pinger.shutdownNow();
        serverSocket.close();
        // the port is free only once the accepting thread has left accept()
        try {
            acceptor.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Peer peer : connections) {
            peer.socket.close();
        }
    }

    /** A bare id-1 frame to every user after Hi; the client answers with its id. */
    public synchronized void ping() {
        for (Peer peer : online.values()) {
            peer.send(frame(1, null, null));
        }
    }

    /** Operator command: sends UserStatus (1 = blocked) to a user. */
    public synchronized void sendUserStatus(long userId, int status) {
        send(userId, frame(18, null, MessageCodec.create(UserStatusPack.Response.class, (byte) status)));
    }

    synchronized void handle(Peer peer, Pack pack) {
        int id = pack.header.id;
        Object request = pack.request;
        long from = peer.userId;
        if (id == 2) {
            hi(peer, (String) field(request, 1));
            return;
        }
        if (from == 0 || request == null) {
            return;
        }
        // The sender is the connection's user, whatever the pack says.
        if (request instanceof FromUserAware) {
            ((FromUserAware) request).setFromUserId(from);
        }
        long to = field(request, 2) instanceof Long ? (Long) field(request, 2) : 0;
        switch (id) {
            case 1:
                pingAnswers.put(from, System.currentTimeMillis());
                break;
            case 3:
                select(from, request);
                break;
            case 12:
                searching.remove(from);
                break;
            case 4:
                send(to, frame(4, null, MessageCodec.create(TextInputPack.Response.class, from, to)));
                break;
            case 5:
                send(to, frame(5, request, null));
                peer.send(frame(5, null, MessageCodec.create(TextPack.Response.class, from, to, field(request, 3))));
                break;
            case 7:
                send(to, frame(7, request, null));
                peer.send(frame(7, null, MessageCodec.create(FilePack.Response.class, from, to, field(request, 3))));
                break;
            case 10:
                send(to, frame(10, request, null));
                peer.send(frame(10, null, MessageCodec.create(FileItemPack.Response.class, from, to, field(request, 3), field(request, 4))));
                break;
            case 6:
            case 8:
            case 9:
            case 11:
                send(to, frame(id, request, null));
                break;
            case 13:
                ParcelableList<FriendItemData> list = new ParcelableList<>();
                for (long friend : friendsOf(from)) {
                    list.items.add(MessageCodec.create(FriendItemData.class, friend, (byte) (online.containsKey(friend) ? 1 : 0),
                            lastVisitDates.getOrDefault(friend, 0L)));
                }
                peer.send(frame(13, null, MessageCodec.create(GetFriendsPack.Response.class, from, list)));
                break;
            case 14:
                friendsOf(from).remove(to);
                friendsOf(to).remove(from);
                byte[] deleted = frame(14, null, MessageCodec.create(DeleteFriendPack.Response.class, from, to, (byte) 0));
                peer.send(deleted);
                send(to, deleted);
                break;
            case 17:
                reports.add(new long[]{from, to});
                break;
        }
    }

    private void hi(Peer peer, String deviceId) {
        Long userId = userIds.get(deviceId);
        if (userId == null) {
            userId = nextUserId++;
            userIds.put(deviceId, userId);
        }
        Peer old = online.put(userId, peer);
        if (old != null && old != peer) {
            old.userId = 0;
            old.close();
        }
        peer.userId = userId;
        peer.send(frame(2, null, MessageCodec.create(HiPack.Response.class, userId, (byte) hiStatus)));
        netStatus(userId, 1, 0);
        usersOnline();
    }

    private void select(long userId, Object request) {
        searching.remove(userId);
        searches.put(userId, request);
        for (long partner : searching) {
            Object other = searches.get(partner);
            if (online.containsKey(partner) && fits(request, other) && fits(other, request)) {
                searching.remove(partner);
                friendsOf(userId).add(partner);
                friendsOf(partner).add(userId);
                paired(userId, partner);
                paired(partner, userId);
                return;
            }
        }
        searching.add(userId);
        send(userId, frame(3, null, MessageCodec.create(SelectFriendPack.Response.class, userId, null)));
    }

    /**
     * Whether searcher a fits the wanted settings of searcher b: wanted gender "u" is any, otherwise
     * a's gender; wanted ages 0-0 are any, otherwise they hold a's age; both languages are equal.
     */
    static boolean fits(Object a, Object b) {
        Object profile = field(a, 2), wanted = field(b, 3);
        String gender = (String) field(wanted, 1);
        byte age = (Byte) field(profile, 2), ageStart = (Byte) field(wanted, 2), ageEnd = (Byte) field(wanted, 3);
        return ("u".equals(gender) || gender.equals(field(profile, 1)))
                && (ageStart == 0 && ageEnd == 0 || ageStart <= age && age <= ageEnd)
                && field(profile, 3).equals(field(field(b, 2), 3));
    }

    private void paired(long userId, long partner) {
        send(userId, frame(3, null, MessageCodec.create(SelectFriendPack.Response.class, userId,
                MessageCodec.create(FriendItemData.class, partner, (byte) 1, 0L))));
        send(userId, frame(15, null, MessageCodec.create(UserNetworkStatusPack.Response.class, partner,
                MessageCodec.create(NetStatusData.class, (byte) 1, 0L))));
    }

    synchronized void disconnected(Peer peer) {
        connections.remove(peer);
        long userId = peer.userId;
        if (userId == 0) {
            return;
        }
        peer.userId = 0;
        online.remove(userId);
        searching.remove(userId);
        long now = System.currentTimeMillis();
        lastVisitDates.put(userId, now);
        netStatus(userId, 0, now);
        usersOnline();
    }

    private void netStatus(long userId, int status, long lastVisitDate) {
        for (long friend : friendsOf(userId)) {
            send(friend, frame(15, null, MessageCodec.create(UserNetworkStatusPack.Response.class, userId,
                    MessageCodec.create(NetStatusData.class, (byte) status, lastVisitDate))));
        }
    }

    private void usersOnline() {
        byte[] usersOnline = frame(16, null, MessageCodec.create(UsersOnlinePack.Response.class, online.size()));
        for (Peer peer : online.values()) {
            peer.send(usersOnline);
        }
    }

    private Set<Long> friendsOf(long userId) {
        return friends.computeIfAbsent(userId, key -> new LinkedHashSet<>());
    }

    private void send(long userId, byte[] frame) {
        Peer peer = online.get(userId);
        if (peer != null) {
            peer.send(frame);
        }
    }

    private byte[] frame(int id, Object request, Object response) {
        Pack<Object, Object> pack = new Pack<Object, Object>(Pack.header((short) id)) {
        };
        pack.request = request;
        pack.response = response;
        return codec.encode(pack, true, true);
    }

    /** The value of the side's field with the given @PackField number. */
    static Object field(Object side, int number) {
        for (Field field : side.getClass().getDeclaredFields()) {
            PackField packField = field.getAnnotation(PackField.class);
            if (packField != null && packField.value() == number) {
                field.setAccessible(true);
                try {
                    return field.get(side);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    /** One connection; its user id is set by Hi. */
    public class Peer extends Thread {
        public final Socket socket;
        public long userId;

        Peer(Socket socket) {
            super("chatserver-peer");
            this.socket = socket;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    Pack pack = codec.decode(in, true);
                    if (pack != null) {
                        handle(this, pack);
                    }
                }
            } catch (IOException e) {
                // the connection ended
            } finally {
                close();
                disconnected(this);
            }
        }

        synchronized void send(byte[] frame) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Arguments: [port (8020, as R.integer.port)] [Hi status 0-4]. Serves until the process ends. */
    public static void main(String[] args) throws IOException, InterruptedException {
        ChatServer server = new ChatServer();
        if (args.length > 1) {
            server.hiStatus = Integer.parseInt(args[1]);
        }
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8020);
        System.out.println("chat server on 127.0.0.1:" + port);
        server.acceptor.join();
    }
}
