package com.tallezo.mathdoc.exception;

/**
 * Thrown when a model is accessed for update without the document's update lock.
 */
public class WmiNoUpdateAccessException extends Exception {
	private static final long serialVersionUID = 1L;

	public WmiNoUpdateAccessException(String message) {
		super(message);
	}
}
