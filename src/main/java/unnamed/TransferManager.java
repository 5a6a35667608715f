/*
 * Keeps conversations per friend in memory, creating each friend's TransferTask on first use and
 * reading it from disk. addAction and the status setters find or insert a message, change it, ask
 * the task to save, and tell every registered ChatHandler. Progress changes notify the handlers
 * without saving.
 */
package unnamed;

import android.graphics.Bitmap;

import com.google.gson.Gson;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.evtalor.quickchat.handler.action.BaseFileAction;
import mobi.evtalor.quickchat.handler.action.BaseTextAction;
import mobi.evtalor.quickchat.handler.action.ReceiveFileAction;
import mobi.evtalor.quickchat.handler.action.SendFileAction;

/**
 * The conversation store: one TransferTask per friend in chats, each kept in the file
 * cht-&lt;friendId&gt; of directory. Reads and rewrites run in order on one background thread.
 */
public final class TransferManager {

    public final File directory;
    public final AppLock appLock;
    /**
     * The map is synchronized, but task() still locks it for the get-then-put, so one friend never
     * gets two tasks.
     */
    public final Map<Long, TransferTask> chats = Collections.synchronizedMap(new HashMap<Long, TransferTask>());
    /**
     * Keyed by string; registering under a key already in use replaces that handler.
     */
    public final Map<String, ChatHandler> handlers = new ConcurrentHashMap<>();
    public final Gson gson = new Gson();
    /**
     * A single daemon thread: its jobs run one after another and do not hold up JVM exit.
     */
    public final ExecutorService io = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "chat-store");
        thread.setDaemon(true);
        return thread;
    });

    public TransferManager(File directory, AppLock appLock) {
        this.directory = directory;
        this.appLock = appLock;
    }

    public final void register(String key, ChatHandler handler) {
        handlers.put(key, handler);
    }

    /**
     * A missing chat is created and read from its file. With async false this waits for the read.
     */
    public final Conversation getConversation(long friendId, boolean async) {
        // With async true, the conversation may be returned before its file has been read.
        return task(friendId, async).conversation;
    }

    private TransferTask task(long friendId, boolean async) {
        TransferTask task;
        synchronized (chats) {
            task = chats.get(friendId);
            if (task == null) {
                task = new TransferTask(this, friendId);
                chats.put(friendId, task);
            }
        }
        if (!async) {
            // Blocks the caller until the task's read finishes.
            task.await();
        }
        return task;
    }

    /**
     * Appends an action with a new id and returns true. A text under a known id with other text is an
     * edit, or a delete when the new text is empty; it returns false like any other known id.
     */
    public final boolean addAction(long friendId, ChatAction action) {
        // Waits for the read, so an id that is already in the file is not taken as new.
        TransferTask task = task(friendId, false);
        Conversation conversation = task.conversation;
        String messageId = action.getMessageId();
        boolean added;
        // Locking the conversation makes the lookup and the insert or edit one step against other
        // code that locks it.
        synchronized (conversation) {
            ChatAction known = conversation.messages.get(messageId);
            added = known == null;
            if (added) {
                conversation.messages.put(messageId, action);
                conversation.messageIds.add(messageId);
            } else if (known instanceof BaseTextAction && action instanceof BaseTextAction && !known.getText().equals(action.getText())) {
                if (action.getText().isEmpty()) {
                    ((BaseTextAction) known).delete();
                } else {
                    ((BaseTextAction) known).edit(action.getText());
                }
            } else {
                // A repeat of the same text, or a duplicate that is not text, leaves the store and
                // the handlers untouched.
                return false;
            }
        }
        // Saving and notifying happen outside the conversation lock.
        task.save();
        for (ChatHandler handler : handlers.values()) {
            if (added) {
                handler.onMessage(messageId);
            } else {
                handler.onUpdate();
            }
        }
        return added;
    }

    /**
     * Keeps the higher status, so a late server answer does not undo a confirm.
     */
    public final void setMessageStatus(long friendId, String messageId, int status) {
        ChatAction action = find(friendId, messageId);
        // E.g. stored 1, new 2: the status is updated and saved, and handlers are told; stored 2,
        // new 1 or 2: nothing changes. An action of another kind, or none, is ignored.
        if (action instanceof MessageStatusHolder && ((MessageStatusHolder) action).getMessageStatus() < status) {
            ((MessageStatusHolder) action).updateMessageStatus(status);
            changed(friendId, true);
        }
    }

    public final void setFileStatus(long friendId, String messageId, int state) {
        ChatAction action = find(friendId, messageId);
        // Unlike the status, the state is set whatever its old value was, e.g. 2 after a reject.
        if (action instanceof MessageStateHolder) {
            ((MessageStateHolder) action).updateMessageState(state);
            changed(friendId, true);
        }
    }

    /**
     * A null totalBlocks takes the file's part count.
     */
    public final void setFileProgress(long friendId, String messageId, Integer totalBlocks, int currentBlock, boolean sending) {
        ChatAction action = find(friendId, messageId);
        // E.g. totalBlocks null and getItems 12 give a total of 12.
        if (action instanceof SendFileAction) {
            ((SendFileAction) action).setSending(sending);
            ((SendFileAction) action).setTotalBlocks(totalBlocks != null ? totalBlocks : ((SendFileAction) action).getItems());
        } else if (action instanceof ReceiveFileAction) {
            ((ReceiveFileAction) action).setTotalBlocks(totalBlocks != null ? totalBlocks : ((ReceiveFileAction) action).getItems());
        }
        // Every file action gets the current block; progress is shown to the handlers but not
        // saved.
        if (action instanceof BaseFileAction) {
            ((BaseFileAction) action).setCurrentBlock(currentBlock);
            changed(friendId, false);
        }
    }

    private ChatAction find(long friendId, String messageId) {
        // Waits for the friend's file to be read before searching.
        return getConversation(friendId, false).findMessage(messageId);
    }

    public final void changed(long friendId, boolean persist) {
        if (persist) {
            // task(friendId, true) does not wait for the read before save is asked for.
            task(friendId, true).save();
        }
        // Every handler gets onUpdate, whichever friend changed.
        for (ChatHandler handler : handlers.values()) {
            handler.onUpdate();
        }
    }

    /**
     * Puts a thumbnail of path into the cache under messageId, or missingBitmap when it cannot be
     * decoded.
     */
    public final void cacheImage(String messageId, String path) {
        Bitmap bitmap = null;
        try {
            // Decoding runs on the caller's thread; any exception leaves bitmap null.
            bitmap = BitmapUtils.decodeScaled(new File(path), 320, 240);
        } catch (Exception ignore) {
        }
        // Only the put is done under appLock, so the lock is not held during decoding.
        synchronized (appLock) {
            appLock.cache.put(messageId, bitmap != null ? bitmap : appLock.missingBitmap);
        }
    }
}
