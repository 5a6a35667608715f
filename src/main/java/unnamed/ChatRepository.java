/*
 * A process-wide holder that wires the serializer, friend store, app lock and storage context. It
 * also holds a TransferManager rooted at the app's files directory, plus item storage and
 * settings. sendFileItem takes parts from itemStorage and sends them through the serializer, while
 * onFileDone passes a finished file to TransferManager. userId is volatile so other threads see
 * new values without locking.
 */
package unnamed;

import android.content.Context;

import java.util.zip.CRC32;

import mobi.evtalor.quickchat.R;

import ru.seldaren.anonchat.connector.pack.impl.FileItemPack;

/**
 * The chat state of the whole process: conversations, files in flight and the user's id.
 */
public final class ChatRepository {

    public volatile long userId;
    public ChatStateListener chatListener;
    public final Serializer serializer;
    public final FileStorage.FriendStore friendStore;
    public final AppLock appLock;
    public final StorageContext storage;
    public final TransferManager transferManager;
    public final Settings settings = new Settings();
    /**
     * Field initializers run top to bottom, so settings must stay declared above this line or a
     * null would be passed.
     */
    public final ItemStorage itemStorage = new ItemStorage(settings);
    /**
     * The name shown for a friend who has none.
     */
    public final String defaultName;
    public final int maxRetries = 3;

    public ChatRepository(Context context, Serializer serializer, FileStorage fileStorage, AppLock appLock) {
        this.serializer = serializer;
        this.friendStore = fileStorage.friendStore;
        this.appLock = appLock;
        this.storage = new StorageContext(context);
        this.transferManager = new TransferManager(context.getFilesDir(), appLock);
        this.defaultName = context.getString(R.string.no_info);
    }

    /**
     * Caches the thumbnail of a file sent or received in full, and refreshes the rows.
     */
    public final void onFileDone(long userId, String packId, String path) {
        transferManager.cacheImage(packId, path);
        // Runs after caching, so rows refreshed by the change already find the thumbnail.
        transferManager.changed(userId, false);
    }

    /**
     * Sends part index of an outgoing file with the CRC32 the receiver checks.
     */
    public final void sendFileItem(int index, long toUserId, String packId) {
        byte[] part = itemStorage.outgoing(packId).parts.get(index);
        CRC32 crc = new CRC32();
        // The checksum covers the whole part; getValue returns the unsigned 32-bit value in a
        // long, 0 to 4294967295.
        crc.update(part);
        // The sender id comes from serializer.userId; the index is cast to short, so 32768 would
        // be sent as -32768.
        serializer.send(null, new FileItemPack(new FileItemPack.Request(serializer.userId, toUserId, packId, (short) index, crc.getValue(), part)));
    }

    public static final class Settings {
        /**
         * Pictures are sent as re-encoded JPEG scaled to 640x480; nothing sets this otherwise.
         */
        public boolean compressFiles = true;
    }
}
