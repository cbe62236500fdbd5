package com.tallezo.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * The program's log file. The system property <code>WmiLogFile.path</code> names it; it is opened,
 * for appending, on first use once that property is set.
 */
public class WmiLogFile {
	private static final WmiLogFile INSTANCE = new WmiLogFile();

	private PrintStream stream = null;

	private boolean disabled = false;

	private WmiLogFile() {
		// one per program
	}

	public static WmiLogFile getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the stream of the open log file, opening it if it is not open yet.
	 * 
	 * @return the stream, or <code>null</code> when no file is named, it cannot be opened, or
	 *         logging was disabled
	 */
	public synchronized PrintStream getPrintStream() {
		String path = System.getProperty("WmiLogFile.path");
		if (stream == null && !disabled && path != null) {
			try {
				stream = new PrintStream(new FileOutputStream(path, true), true);
			} catch (FileNotFoundException e) {
				System.err.println("Cannot open the log file " + path + ": " + e.getMessage());
			}
		}
		return stream;
	}

	/**
	 * Closes the log file; from then on no stream is given.
	 */
	public synchronized void disableLogging() {
		disabled = true;
		if (stream != null) {
			stream.close();
			stream = null;
		}
	}
}
