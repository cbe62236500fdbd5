package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.view.WmiView;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A part of a document, marked by a tag. Its attributes are read under the document's read or
 * write lock and changed under its write lock, and its views are told of a change under the
 * document's update lock; {@link WmiModelLock} takes these locks.
 */
public class WmiModel {
	private final WmiMathDocumentModel document;

	private final Object tag;

	private final WmiAttributeSet attributes = new WmiAttributeSet();

	public WmiModel(WmiMathDocumentModel document, Object tag) {
		this.document = document;
		this.tag = tag;
	}

	public WmiMathDocumentModel getDocument() {
		return document;
	}

	public Object getTag() {
		return tag;
	}

	public void addAttribute(String name, Object value) throws WmiNoWriteAccessException {
		checkWriteAccess();
		attributes.addAttribute(name, value);
	}

	public void addAttributes(WmiAttributeSet set) throws WmiNoWriteAccessException {
		checkWriteAccess();
		attributes.addAttributes(set);
	}

	public WmiAttributeSet getAttributesForRead() throws WmiNoReadAccessException {
		ReentrantReadWriteLock lock = getDocument().lock;
		if (lock.getReadHoldCount() == 0 && !lock.isWriteLockedByCurrentThread()) {
			throw new WmiNoReadAccessException("the document is not locked for reading");
		}
		return attributes;
	}

	/**
	 * Tells the document's views to refresh.
	 * 
	 * @param operation
	 *            the change made, or null
	 */
	public void update(Object operation) throws WmiNoUpdateAccessException {
		if (!getDocument().updateLock.isHeldByCurrentThread()) {
			throw new WmiNoUpdateAccessException("the document is not locked for update");
		}
		for (WmiView view : getDocument().getViews()) {
			view.repaint();
		}
	}

	private void checkWriteAccess() throws WmiNoWriteAccessException {
		if (!getDocument().lock.isWriteLockedByCurrentThread()) {
			throw new WmiNoWriteAccessException("the document is not locked for writing");
		}
	}
}
