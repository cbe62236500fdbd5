package com.tallezo.mathdoc.exception;

/**
 * Thrown when a model cannot be written out.
 */
public class WmiFormatException extends Exception {
	private static final long serialVersionUID = 1L;

	public WmiFormatException(String message) {
		super(message);
	}
}
