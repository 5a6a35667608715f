/*
 * Runs a chat update on the UI thread, chosen by index. Only index 2 does anything, and it treats
 * owner as a ChatActivity; other indexes are ignored.
 */
package unnamed;

import android.view.View;

import mobi.evtalor.quickchat.ChatActivity;

/**
 * Posted to the UI thread when a chat message is added; index 2 refreshes the chat list.
 */
public final class MessageRunnable implements Runnable {
    public final int index;
    public final Object owner;
    public final String messageId;

    public MessageRunnable(int index, Object owner, String messageId) {
        this.index = index;
        this.owner = owner;
        this.messageId = messageId;
    }

    @Override
    public final void run() {
        switch (index) {
            case 2: {
                // The owner must be a ChatActivity here, or the cast throws.
                ChatActivity activity = (ChatActivity) owner;
                // The history has arrived, so the load spinner goes; while searching it stays.
                if (activity.hasInterlocutor()) {
                    activity.progressView.setVisibility(View.GONE);
                }
                // The list is refreshed whether or not the spinner was hidden.
                activity.messageAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }
}
