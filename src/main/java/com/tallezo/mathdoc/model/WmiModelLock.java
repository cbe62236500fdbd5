package com.tallezo.mathdoc.model;

import java.util.concurrent.locks.Lock;

/**
 * Takes and releases the locks of a model's document: one reentrant read/write lock, and one
 * update lock for telling the views of a change.
 */
public class WmiModelLock {
	/**
	 * @param wait
	 *            <code>true</code> to wait for the lock, <code>false</code> to take it only if it is free
	 * @return whether the lock was granted
	 */
	public static boolean readLock(WmiModel model, boolean wait) {
		return lock(model.getDocument().lock.readLock(), wait);
	}

	public static boolean writeLock(WmiModel model, boolean wait) {
		return lock(model.getDocument().lock.writeLock(), wait);
	}

	public static boolean updateLock(WmiModel model, boolean wait) {
		return lock(model.getDocument().updateLock, wait);
	}

	public static void readUnlock(WmiModel model) {
		model.getDocument().lock.readLock().unlock();
	}

	public static void writeUnlock(WmiModel model) {
		model.getDocument().lock.writeLock().unlock();
	}

	public static void updateUnlock(WmiModel model) {
		model.getDocument().updateLock.unlock();
	}

	private static boolean lock(Lock lock, boolean wait) {
		if (wait) {
			lock.lock();
			return true;
		}
		return lock.tryLock();
	}
}
