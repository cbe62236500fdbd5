/*
 * Checks that reading, changing and updating a model's attributes each need the matching lock of
 * its document, and that a lock already held is refused at once to another thread that asks
 * without waiting. Locks are taken and released through the static WmiModelLock calls.
 */
package com.tallezo.mathdoc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;

public class WmiModelLockTest {
	/**
	 * A new model for each test, since JUnit makes one test instance per method.
	 */
	private final WmiModel model = new WmiModel(new WmiMathDocumentModel(null), null);

	@Test
	public void accessNeedsTheDocumentsLocks() throws Exception {
		try {
			model.getAttributesForRead();
			fail();
		} catch (WmiNoReadAccessException expected) {
			// no lock held
		}
		// Under a read lock reading would pass, but adding an attribute still throws.
		WmiModelLock.readLock(model, true);
		try {
			model.addAttribute("a", 1);
			fail();
		} catch (WmiNoWriteAccessException expected) {
			// a read lock is not enough
		} finally {
			WmiModelLock.readUnlock(model);
		}
		try {
			model.update(null);
			fail();
		} catch (WmiNoUpdateAccessException expected) {
			// no update lock held
		}
		WmiModelLock.writeLock(model, true);
		try {
			model.addAttribute("a", 1);
			// A write lock also lets the attribute be read back.
			assertEquals(1, model.getAttributesForRead().getAttribute("a"));
		} finally {
			WmiModelLock.writeUnlock(model);
		}
	}

	@Test
	public void aHeldLockIsRefusedToAnotherThreadThatWillNotWait() throws Exception {
		// Locked through the document and unlocked through the model, so the test relies on a
		// model sharing its document's lock.
		WmiModelLock.writeLock(model.getDocument(), true);
		try {
			// supplyAsync runs the request on a pool thread; with false it gives up rather than
			// wait for the test thread's write lock.
			assertFalse(CompletableFuture.supplyAsync(() -> WmiModelLock.readLock(model, false)).get());
		} finally {
			WmiModelLock.writeUnlock(model);
		}
		// The pool thread takes the update lock and keeps it, so the test thread's own request
		// without waiting must fail.
		assertTrue(CompletableFuture.supplyAsync(() -> WmiModelLock.updateLock(model, false)).get());
		assertFalse(WmiModelLock.updateLock(model, false));
	}
}
