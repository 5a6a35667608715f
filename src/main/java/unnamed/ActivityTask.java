/*
 * A Runnable that dispatches on index. Only index 8 does work, and every other index runs as a
 * no-op.
 */
package unnamed;

import mobi.evtalor.quickchat.ChatActivity;

/**
 * A task posted to an activity's UI thread; the index tells what it does.
 */
public final class ActivityTask implements Runnable {
    public final Object owner;
    public final int index;

    public ActivityTask(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (index) {
            // For this index owner must be a ChatActivity, or the cast throws ClassCastException.
            case 8:
                // The "typing" subtitle timed out: show the friend's status again.
                ((ChatActivity) owner).updateActionBar();
                break;
            default:
                break;
        }
    }
}
