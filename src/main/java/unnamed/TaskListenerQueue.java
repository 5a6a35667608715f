/*
 * Holds completion listeners under one lock and runs them in FIFO order against a finished task.
 * enqueue creates the deque lazily. flush lets only one caller drain at a time and calls each
 * listener outside the lock. A listener enqueued during a drain is picked up by the same loop.
 */
package unnamed;

import java.util.ArrayDeque;

import javax.annotation.concurrent.GuardedBy;

public final class TaskListenerQueue<TResult> {

	public final Object mLock = new Object();

	@GuardedBy("mLock")
	public ArrayDeque<TaskListener<TResult>> listeners;
	@GuardedBy("mLock")
	public boolean draining;

	public final void enqueue(TaskListener<TResult> task) {
		synchronized (mLock) {
			if (listeners == null) {
				listeners = new ArrayDeque<>();
			}
			listeners.add(task);
		}
	}

	public final void flush(PendingTask<TResult> task) {
		synchronized (mLock) {
			// A flush before any enqueue does nothing, and a second caller during a drain returns
			// at once, leaving the work to the active drainer.
			if (listeners == null || draining) {
				return;
			}
			draining = true;
		}

		while (true) {
			TaskListener<TResult> taskListener;
			synchronized (mLock) {
				taskListener = listeners.poll();
				if (taskListener == null) {
					draining = false;
					return;
				}
			}
			// Calling onComplete outside the lock lets a listener enqueue more listeners without
			// blocking on mLock.
			taskListener.onComplete(task);
		}
	}
}
