/*
 * Keeps one friend's Conversation in step with its file. The constructor marks the conversation as
 * loading and queues read on the manager's io executor, and save queues write on that same
 * executor. read parses the stored lines back into actions, merges them ahead of anything added
 * meanwhile, then notifies every handler. cancel and write share the task's lock, so once cancel
 * returns no write can still reach the file.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import mobi.evtalor.quickchat.handler.action.ReceiveFileAction;
import mobi.evtalor.quickchat.handler.action.SendFileAction;

/**
 * One friend's chat on disk: its Conversation, the pending read and the rewrites. The file holds
 * one line per action: its class name, a space and its JSON.
 */
public final class TransferTask {

    public final TransferManager manager;
    public final Conversation conversation;
    public final File file;
    /**
     * Future of the queued read; await blocks on it and cancel cancels it.
     */
    public Future<?> reading;
    public boolean cancelled;

    public TransferTask(TransferManager manager, long friendId) {
        this.manager = manager;
        this.conversation = new Conversation(friendId);
        this.file = new File(manager.directory, FileNameFormat.format("cht-", friendId));
        // Set before the read is queued, so the conversation counts as loading until read clears
        // it at the very end of its merge.
        conversation.loaded = true;
        reading = manager.io.submit(this::read);
    }

    /**
     * Stops the pending read and every queued rewrite, so that no write recreates the file after
     * it is deleted.
     */
    public synchronized void cancel() {
        cancelled = true;
        // false: a read that is already running is not interrupted, and it still merges its
        // actions and notifies the handlers.
        reading.cancel(false);
    }

    public final void await() {
        // Any failure or cancellation of the read is swallowed, so the caller only learns that the
        // read has ended.
        try {
            reading.get();
        } catch (Exception ignore) {
        }
    }

    public final void save() {
        manager.io.execute(this::write);
    }

    private void read() {
        List<ChatAction> stored = new ArrayList<>();
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Splits at the first space only, since the JSON after it may hold spaces; a
                    // line with no space, or one that starts with a space, is skipped.
                    int space = line.indexOf(' ');
                    if (space > 0) {
                        // The class name picks the Gson target type and must name a ChatAction for
                        // the cast; any failure ends the loop but keeps the actions parsed so far.
                        stored.add((ChatAction) manager.gson.fromJson(line.substring(space + 1), Class.forName(line.substring(0, space))));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (ChatAction action : stored) {
            // Only send actions in state 4 and receive actions in state 3 have their text handed
            // to cacheImage under their message id.
            if (action instanceof SendFileAction && ((SendFileAction) action).getMessageState() == 4
                    || action instanceof ReceiveFileAction && ((ReceiveFileAction) action).getMessageState() == 3) {
                manager.cacheImage(action.getMessageId(), action.getText());
            }
        }
        synchronized (conversation) {
            // Actions added while the file was read come after the stored ones.
            Map<String, ChatAction> added = new LinkedHashMap<>(conversation.messages);
            conversation.messages.clear();
            conversation.messageIds.clear();
            for (ChatAction action : stored) {
                conversation.messages.put(action.getMessageId(), action);
            }
            // An id present both in the file and in the added map keeps the action that was added
            // during the read.
            conversation.messages.putAll(added);
            // messageIds is rebuilt from the merged keys so that the two collections hold the same
            // ids.
            conversation.messageIds.addAll(conversation.messages.keySet());
            conversation.loaded = false;
        }
        for (ChatHandler handler : manager.handlers.values()) {
            // Called with null rather than a message id, after the conversation's lock is
            // released.
            handler.onMessage(null);
        }
    }

    private synchronized void write() {
        // cancel sets this under the same lock, so a write queued before a cancel returns without
        // touching the file.
        if (cancelled) {
            return;
        }
        List<ChatAction> snapshot = new ArrayList<>();
        // Copies are taken under the conversation's lock, so the file output below runs without
        // holding it.
        synchronized (conversation) {
            for (ChatAction action : conversation.messages.values()) {
                snapshot.add(action.copy());
            }
        }
        // FileOutputStream truncates the file, so each save rewrites every stored line, not only
        // the changed ones.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (ChatAction action : snapshot) {
                writer.write(action.name() + " " + action.data() + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
