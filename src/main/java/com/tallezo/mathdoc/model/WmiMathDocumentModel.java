package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.worksheet.workbook.explorer.WmiExplorerNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A document: the model that holds the others, with the locks that guard them and the views that
 * show them.
 */
public class WmiMathDocumentModel extends WmiModel {
	final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	final ReentrantLock updateLock = new ReentrantLock();

	private final Set<WmiView> views = Collections.newSetFromMap(new WeakHashMap<WmiView, Boolean>());

	private final WmiExplorerNode explorerNode;

	/**
	 * @param explorerNode
	 *            the document's node in its workbook, or null for a document in no workbook
	 */
	public WmiMathDocumentModel(WmiExplorerNode explorerNode) {
		super(null, null);
		this.explorerNode = explorerNode;
	}

	public WmiMathDocumentModel getDocument() {
		return this;
	}

	/** Returns the document's node in its workbook, or null for a document in no workbook. */
	public WmiExplorerNode getExplorerNode() {
		return explorerNode;
	}

	/** Registers a view of this document or of one of its models. */
	public synchronized void addView(WmiView view) {
		views.add(view);
	}

	synchronized List<WmiView> getViews() {
		return new ArrayList<WmiView>(views);
	}
}
