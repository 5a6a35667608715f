package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;

import mobi.evtalor.quickchat.ChatApplication;
import mobi.evtalor.quickchat.ConnectorActivity;
import mobi.evtalor.quickchat.R;
import mobi.evtalor.quickchat.friend.model.Friend;
import mobi.evtalor.quickchat.handler.action.BaseTextAction;
import mobi.evtalor.quickchat.handler.action.ReceiveFileAction;
import mobi.evtalor.quickchat.handler.action.ReceiveTextAction;
import mobi.evtalor.quickchat.handler.action.SendTextAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.seldaren.anonchat.connector.pack.impl.FileItemPack;
import ru.seldaren.anonchat.connector.pack.impl.FilePack;
import ru.seldaren.anonchat.connector.pack.impl.GetFriendsPack;
import ru.seldaren.anonchat.connector.pack.impl.TextPack;
import ru.seldaren.anonchat.connector.pack.impl.data.FriendItemData;

@RunWith(RobolectricTestRunner.class)
public class ChatRepositoryTest {

    /** Records what is sent instead of writing it. */
    static final class Wire extends Serializer {
        final List<Pack> sent = new ArrayList<>();
        final List<PackCallback> callbacks = new ArrayList<>();

        @Override
        public void send(PackCallback cb, Pack pack) {
            sent.add(pack);
            callbacks.add(cb);
        }
    }

    public static class Host extends ConnectorActivity {
        @Override
        public void onMessage(long userId, String name) {
        }
    }

    ChatApplication app;
    TransferManager chats;

    @Before
    public void setUp() {
        app = (ChatApplication) RuntimeEnvironment.getApplication();
        chats = app.chatRepository.transferManager;
    }

    static int status(Conversation conversation, String id) {
        return ((MessageStatusHolder) conversation.findMessage(id)).getMessageStatus();
    }

    @Test
    public void friendsAndConversationSurviveAFreshLoad() throws Exception {
        FileStorage storage = app.fileStorage;
        storage.start();
        Peer.await(() -> storage.loaded);
        Friend friend = new Friend();
        friend.setUserId(7);
        friend.setName("Interlocutor 1");
        friend.setRemoved(true);
        friend.online();
        storage.friendStore.friends.put(7L, friend);
        storage.friendStore.markNewMessage(7);
        assertTrue(chats.addAction(7, new SendTextAction(2, "a", "hi", 0)));
        assertTrue(chats.addAction(7, new ReceiveTextAction(7, "b", "hello")));
        chats.setMessageStatus(7, "a", 3);
        // a late server answer does not undo the peer's confirm
        chats.setMessageStatus(7, "a", 2);
        chats.io.submit(() -> { }).get();

        FileStorage fresh = new FileStorage(app.getFilesDir());
        fresh.start();
        Peer.await(() -> fresh.loaded);
        Friend stored = fresh.getFriend(7);
        assertEquals("Interlocutor 1", stored.getName());
        assertEquals(1, stored.getNumberNewMessages());
        assertTrue(stored.isRemoved());
        assertTrue(stored.isOffline());
        Conversation conversation = new TransferManager(app.getFilesDir(), new AppLock()).getConversation(7, false);
        assertFalse(conversation.loaded);
        assertEquals(Arrays.asList("a", "b"), conversation.messageIds);
        assertEquals(3, status(conversation, "a"));
        assertEquals("hello", conversation.findMessage("b").getText());
    }

    @Test
    public void editAndDeleteApplyToAKnownId() throws Exception {
        Conversation conversation = chats.getConversation(8, false);
        int[] calls = new int[2];
        chats.register("test", new ChatHandler(false) {
            @Override
            public void onMessage(String messageId) {
                calls[0]++;
            }

            @Override
            public void onUpdate() {
                calls[1]++;
            }
        });
        assertTrue(chats.addAction(8, new ReceiveTextAction(8, "x", "hi")));
        assertFalse(chats.addAction(8, new ReceiveTextAction(8, "x", "hi there")));
        BaseTextAction row = (BaseTextAction) conversation.findMessage("x");
        assertEquals("hi there", row.getText());
        assertTrue(row.isEdited());
        assertFalse(chats.addAction(8, new ReceiveTextAction(8, "x", "")));
        assertTrue(row.isDeleted());
        // the same text again is no change
        assertFalse(chats.addAction(8, new ReceiveTextAction(8, "x", "")));
        assertEquals(1, conversation.messages.size());
        assertArrayEquals(new int[]{1, 2}, calls);
    }

    @Test
    public void pictureSplitIntoPartsIsReassembledAndABadPartRefused() throws Exception {
        byte[] picture = new byte[25000];
        new Random(1).nextBytes(picture);
        File source = new File(app.getFilesDir(), "source.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(picture);
        }
        Wire wire = new Wire();
        wire.userId = 1;
        ChatRepository sender = new ChatRepository(app, wire, new FileStorage(app.getCacheDir()), new AppLock());
        sender.settings.compressFiles = false;
        sender.itemStorage.outgoing("p").path = source.getPath();
        sender.itemStorage.outgoing("p").partCount = 3;
        FileAssembleTask task = new FileAssembleTask(sender.itemStorage, "p");
        task.callback = new AssembleCallback(sender, 2, "p");
        task.execute();
        Peer.await(() -> wire.sent.size() == 1);
        sender.sendFileItem(1, 2, "p");
        sender.sendFileItem(2, 2, "p");

        Host host = Robolectric.buildActivity(Host.class).create().get();
        host.registerPackHandlers(app.chatClient);
        ChatRepository receiver = app.chatRepository;
        receiver.userId = 2;
        FilePack offer = new FilePack(new FilePack.Request(1, 2, "p", "picture.jpg", (short) 3));
        offer.response = new FilePack.Response();
        dispatch(7, offer);
        ReceiveFileAction row = (ReceiveFileAction) chats.getConversation(1, false).findMessage("p");
        // as the adapter does when it shows the offer
        receiver.itemStorage.incoming("p").partCount = row.getItems();
        receiver.itemStorage.incoming("p").path = row.getText();

        FileItemPack.Request good = (FileItemPack.Request) wire.sent.get(1).request;
        byte[] bad = good.getData().clone();
        bad[0]++;
        dispatch(10, new FileItemPack(new FileItemPack.Request(1, 2, "p", (short) 1, good.getCrc(), bad)));
        assertEquals(0, receiver.itemStorage.incoming("p").parts.size());
        assertEquals(1, receiver.itemStorage.incoming("p").failures);
        for (Pack part : wire.sent) {
            dispatch(10, (FileItemPack) part);
        }
        assertEquals(3, row.getMessageState());
        assertArrayEquals(picture, Files.readAllBytes(new File(row.getText()).toPath()));
    }

    void dispatch(int id, Pack pack) {
        if (pack instanceof FileItemPack) {
            pack.response = new FileItemPack.Response();
        }
        ((SessionAdapter) app.chatClient.session).dispatcher.dispatch(id, new Envelope(pack));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static GetFriendsPack friendsList(long friendId, int status) {
        ParcelableList<FriendItemData> list = new ParcelableList<>();
        list.items.add(MessageCodec.create(FriendItemData.class, friendId, (byte) status, 0L));
        GetFriendsPack pack = new GetFriendsPack(new GetFriendsPack.Request(2));
        pack.response = MessageCodec.create(GetFriendsPack.Response.class, 2L, list);
        return pack;
    }

    @Test
    public void undeliveredMessagesAreResentWhenTheFriendsListArrives() throws Exception {
        chats.addAction(9, new SendTextAction(2, "typed", "one", 0));
        chats.addAction(9, new SendTextAction(2, "sent", "two", 2));
        chats.addAction(9, new SendTextAction(2, "received", "three", 3));
        Host host = Robolectric.buildActivity(Host.class).create().get();
        // a friend the list lacks removed this user meanwhile
        app.fileStorage.friendStore.friends.put(8L, new Friend());
        // before the handshake the connection queues what is sent
        Map<Pack, PackCallback> queued = app.chatClient.serializer.pending;
        new FriendsPackHandler(host).handle(new Envelope(friendsList(9, 0)));
        Peer.await(() -> queued.size() == 1);
        assertTrue(app.fileStorage.getFriend(9).isOffline());
        assertTrue(app.fileStorage.getFriend(8).isRemoved());
        assertFalse(app.fileStorage.getFriend(9).isRemoved());
        Map.Entry<Pack, PackCallback> resent = queued.entrySet().iterator().next();
        assertEquals("typed", ((TextPack.Request) resent.getKey().request).getPackId());
        resent.getValue().onSent(resent.getKey());
        assertEquals(1, status(chats.getConversation(9, false), "typed"));

        // while the friend is online, sent but unconfirmed messages go again as well
        new FriendsPackHandler(host).handle(new Envelope(friendsList(9, 1)));
        Peer.await(() -> queued.size() == 3);
        assertTrue(app.fileStorage.getFriend(9).isOnline());
    }

    @Test
    public void newMessageNotificationOpensTheChatUnlessNotificationsAreOff() {
        Host host = Robolectric.buildActivity(Host.class).create().get();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        host.notifyNewMessage(5, "Bob");
        Notification notification = shadowOf(manager).getNotification(5);
        assertEquals(app.getString(R.string.new_message, "Bob"), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(5, shadowOf(notification.contentIntent).getSavedIntent().getLongExtra("toUserId", 0));
        shadowOf(manager).setNotificationsEnabled(false);
        host.notifyNewMessage(6, "Ann");
        assertEquals(1, shadowOf(manager).size());
    }
}
