/*
 * Sends packs through the session, and queues them in pending, in insertion order, while userId is
 * still 0. pending maps each pack to its callback, so the same Pack object queued twice keeps one
 * slot and the later callback.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.seldaren.anonchat.connector.pack.impl.TextPack;

/**
 * The chat connection's sending side. Packs sent before the handshake answer (userId 0) wait in
 * pending; ConnectorActivity.hi flushes them with the real id.
 */
public class Serializer {
    public volatile long userId;
    public final Map<Pack, PackCallback> pending = Collections.synchronizedMap(new LinkedHashMap<Pack, PackCallback>());
    public SessionBase<?, ?> session;

    public void send(PackCallback cb, Pack pack) {
        if (userId == 0) {
            pending.put(pack, cb);
        } else {
            // session must be set by now, because sendDirect calls it without a check.
            sendDirect(cb, pack);
        }
    }

    public void sendDirect(PackCallback cb, Pack pack) {
        session.write(pack, cb);
    }

    public void sendText(long toUserId, String messageId, String text, PackCallback cb) {
        // The request carries userId as it is at this call, which is 0 while packs are still
        // pending.
        send(cb, new TextPack(new TextPack.Request(userId, toUserId, messageId, text)));
    }

    /**
     * No pack edits a message: the same TextPack goes again under the same id ("" deletes it).
     */
    public void editMessage(long toUserId, String messageId, String text, PackCallback cb) {
        sendText(toUserId, messageId, text, cb);
    }
}
