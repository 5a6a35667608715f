/*
 * Tracks file transfers in flight in two maps keyed by message id, one per direction. Callers
 * fetch an entry with incoming or outgoing, which create it on first use, fill its parts, and
 * remove it when done. Every method is synchronized on this object, so the plain HashMaps are
 * guarded by one lock.
 */
package unnamed;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Files in flight, in memory only, keyed by message id: what is sent (outgoing) and what is
 * received (incoming).
 */
public final class ItemStorage {

    public final ChatRepository.Settings settings;
    public final Map<String, Item> incomingItems = new HashMap<>();
    public final Map<String, Item> outgoingItems = new HashMap<>();

    public ItemStorage(ChatRepository.Settings settings) {
        this.settings = settings;
    }

    /**
     * Returns the entry, created when missing.
     */
    public final synchronized Item incoming(String id) {
        return item(incomingItems, id);
    }

    public final synchronized Item outgoing(String id) {
        return item(outgoingItems, id);
    }

    public final synchronized void removeIncoming(String id) {
        incomingItems.remove(id);
    }

    public final synchronized void removeOutgoing(String id) {
        outgoingItems.remove(id);
    }

    /**
     * Only called from synchronized methods, so the get and put act as one step. A null id is
     * accepted as a HashMap key.
     */
    private static Item item(Map<String, Item> items, String id) {
        Item item = items.get(id);
        if (item == null) {
            item = new Item();
            items.put(id, item);
        }
        return item;
    }

    public static final class Item {
        public String path;
        public int partCount;
        /**
         * Parts of at most 10240 bytes at keys 0 to partCount - 1.
         */
        public final SparseArray<byte[]> parts = new SparseArray<>();
        /**
         * A counter starting at 0 that this class never changes.
         */
        public int failures;
    }
}
