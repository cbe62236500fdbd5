package com.tallezo.mathdoc.exception;

/**
 * Reports errors that the program recovers from.
 */
public class WmiErrorLog {
	/** Writes the throwable and its stack trace to standard error. */
	public static void log(Throwable t) {
		t.printStackTrace(System.err);
	}
}
