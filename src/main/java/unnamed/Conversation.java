/*
 * Holds one friend's messages keyed by message id, with a separate list of the ids. Both are
 * synchronized wrappers: single calls are atomic, but iterating them needs a synchronized block on
 * the collection.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One chat in display order. messageIds lists the keys of messages in the same order. loaded is true
 * while the chat is still being read from disk (a load pending).
 */
public final class Conversation {

    public final long friendId;
    public final Map<String, ChatAction> messages = Collections.synchronizedMap(new LinkedHashMap<String, ChatAction>());
    public final List<String> messageIds = Collections.synchronizedList(new ArrayList<String>());
    public boolean loaded;

    public Conversation(long friendId) {
        this.friendId = friendId;
    }

    /**
     * Returns null for an unknown id.
     */
    public final ChatAction findMessage(String messageId) {
        return messages.get(messageId);
    }
}
