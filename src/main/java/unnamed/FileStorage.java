/*
 * Keeps the friends in an insertion-ordered synchronized map and mirrors it to a JSON array in the
 * file "friends". start or load runs LoadTask in the background, and its result is merged into the
 * map on the main thread. Only after that merge does loaded become true and saving start to write.
 * notifyFriendsChanged saves and then tells the refresh listener; FriendStore's unread counter
 * goes through it too.
 */
package unnamed;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import mobi.evtalor.quickchat.friend.model.Friend;

/**
 * The friend repository: the friends in memory and in the file "friends" as JSON. Nothing is
 * written before the first load has finished, so a partial list never replaces the file.
 */
public final class FileStorage {

    public final File file;
    public final FriendStore friendStore = new FriendStore();
    public final Gson gson = new Gson();
    public RefreshListener refreshListener;
    /**
     * The current or last load; load checks it so that only one read runs at a time.
     */
    public AsyncTask task;
    /**
     * Set only after a successful read; a read that fails leaves it false, so save keeps returning
     * early.
     */
    public volatile boolean loaded;

    public FileStorage(File directory) {
        this.file = new File(directory, "friends");
    }

    public final Friend getFriend(long id) {
        return friendStore.get(id);
    }

    /**
     * Loads unless a load has finished; later calls do nothing.
     */
    public final void start() {
        if (!loaded) {
            load();
        }
    }

    /**
     * Reads the file in the background unless a read is running, then puts its friends in place,
     * keeping the online state of those already known.
     */
    public final void load() {
        // A new load starts when there has been none, the last one has finished, or it was
        // cancelled.
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED || task.isCancelled()) {
            LoadTask loadTask = new LoadTask();
            task = loadTask;
            loadTask.execute();
        }
    }

    public final void reload() {
        if (task != null) {
            // A cancelled AsyncTask skips onPostExecute, so the old task's result is never merged.
            task.cancel(true);
        }
        load();
    }

    /**
     * Synchronized, so two saves never write the file at the same time.
     */
    public final synchronized void save() {
        if (!loaded) {
            return;
        }
        ArrayList<Friend> list;
        // The copy is made under the map's lock because copying iterates the map.
        synchronized (friendStore.friends) {
            list = new ArrayList<>(friendStore.friends.values());
        }
        // Each save writes the whole array, replacing the file's previous content.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(list.toArray(new Friend[0]), Friend[].class, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void notifyFriendsChanged() {
        save();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public final class LoadTask extends AsyncTask<Void, Void, Friend[]> {

        @Override
        public final Friend[] doInBackground(Void... params) {
            // A missing file counts as an empty list, so loaded still becomes true.
            if (!file.exists()) {
                return new Friend[0];
            }
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                return gson.fromJson(reader, Friend[].class);
            } catch (Exception e) {
                e.printStackTrace();
                // Null marks a failed read (Gson also returns null for an empty file);
                // onPostExecute then leaves the map and loaded unchanged.
                return null;
            }
        }

        @Override
        public final void onPostExecute(Friend[] stored) {
            if (stored == null) {
                return;
            }
            synchronized (friendStore.friends) {
                // Friends added before the first load, and not yet in the file, stay after the stored ones.
                Map<Long, Friend> known = new LinkedHashMap<>(friendStore.friends);
                friendStore.friends.clear();
                for (Friend friend : stored) {
                    // Example: the map holds 7 and 9 and the file holds [9, 3]. The result order
                    // is 9, 3, 7, and friend 9 keeps the old network status.
                    Friend old = known.remove(friend.getUserId());
                    if (old != null) {
                        friend.setNetworkStatus(old.getNetworkStatus());
                    }
                    friendStore.friends.put(friend.getUserId(), friend);
                }
                friendStore.friends.putAll(known);
            }
            loaded = true;
            // Saving right after the merge writes friends added before the load into the file.
            notifyFriendsChanged();
        }
    }

    public final class FriendStore {

        public final Map<Long, Friend> friends = Collections.synchronizedMap(new LinkedHashMap<Long, Friend>());

        public final Friend get(long id) {
            return friends.get(id);
        }

        /**
         * Counts one more unread message of a known friend.
         */
        public final void markNewMessage(long id) {
            // Unknown ids are ignored, with no save and no refresh.
            Friend friend = get(id);
            if (friend != null) {
                friend.increaseNumberNewMessages();
                // Every new message rewrites the whole friends file.
                notifyFriendsChanged();
            }
        }
    }
}
