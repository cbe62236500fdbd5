package com.tallezo.mathdoc.exception;

/**
 * Thrown when a model is accessed for write without the document's write lock.
 */
public class WmiNoWriteAccessException extends Exception {
	private static final long serialVersionUID = 1L;

	public WmiNoWriteAccessException(String message) {
		super(message);
	}
}
