/*
 * Polls in a loop while running is true, and once System.currentTimeMillis() passes startTime plus
 * timeoutMillis posts ActivityTask code 8 to the owner activity's UI thread.
 */
package mobi.evtalor.quickchat;

import unnamed.ActivityTask;

public final class TimeoutRunnable implements Runnable {
    public final int timeoutMillis;

    public final TimeoutOwner owner;
    // Set on the main thread and read by the polling thread.
    public volatile boolean running;
    public volatile long startTime;

    public TimeoutRunnable(int timeoutMillis, TimeoutOwner owner) {
        this.timeoutMillis = timeoutMillis;
        this.owner = owner;
    }

    @Override
    public final void run() {
        while (this.running) {
            if (System.currentTimeMillis() > this.startTime + this.timeoutMillis) {
                ChatActivity chatActivity = (ChatActivity) this.owner;
                chatActivity.runOnUiThread(new ActivityTask(chatActivity, 8));
                // Clearing running ends the loop, so each run posts the task at most once.
                this.running = false;
            }
        }
    }

    public interface TimeoutOwner {
    }
}
