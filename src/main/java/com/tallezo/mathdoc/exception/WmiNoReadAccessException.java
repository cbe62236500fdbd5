package com.tallezo.mathdoc.exception;

/**
 * Thrown when a model is accessed for read without the document's read lock.
 */
public class WmiNoReadAccessException extends Exception {
	private static final long serialVersionUID = 1L;

	public WmiNoReadAccessException(String message) {
		super(message);
	}
}
