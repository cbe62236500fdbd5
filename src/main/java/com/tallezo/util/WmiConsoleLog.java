package com.tallezo.util;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WmiConsoleLog {

	/**
	 * All logging output will be ignored unless this flag is set <code>true</code>
	 */
	private static boolean _loggingEnabled = false;

	/**
	 * The minimum severity for which messages will be logged
	 */
	private static WmiMessageSeverity _minimumSeverity = WmiMessageSeverity.INFO;

	/**
	 * If <code>true</code>, the thread names will be printed, immediately following the severity
	 */
	private static boolean _printThreadNames = Boolean.getBoolean("WmiConsoleLog.printThreadNames");

	/**
	 * If <code>true</code>, the java source file names will be printed, following the severity
	 */
	private static boolean _printFileNames = Boolean.getBoolean("WmiConsoleLog.printFileNames");

	/**
	 * If <code>true</code>, the java source line numbers will be printed, following the severity
	 */
	private static boolean _printLineNums = Boolean.getBoolean("WmiConsoleLog.printLineNums");

	/**
	 * If <code>true</code>, the java method names will be printed, following the severity
	 */
	private static boolean _printMethodNames = Boolean.getBoolean("WmiConsoleLog.printMethodNames");
	
	/**
	 * If <code>true</code>, this is a developer-only build, which forces debug messages to be written.
	 */
	private static boolean _devMode = Boolean.getBoolean("dev_mode");

	/**
	 * Controls if this console logging is enabled
	 * 
	 * @param enabled
	 *            <code>true</code> to enable logging
	 */
	public static void setLoggingEnabled(boolean enabled) {
		_loggingEnabled = enabled;
		if (!enabled) {
			// Disabling also turns off the log file. Enabling does not turn it back on here.
			WmiLogFile.getInstance().disableLogging();
		}
	}

	/**
	 * Gets current minimum severity for logging.
	 * 
	 * @return the minimum severity
	 */
	public static WmiMessageSeverity getMinimumSeverity() {
		return _minimumSeverity;
	}

	/**
	 * Allows setting of the minimum severity
	 * 
	 * @param sev
	 */
	public static void setMinimumSeverity(WmiMessageSeverity sev) {
		// A null severity is ignored and the previous minimum stays in effect.
		if (sev != null) {
			_minimumSeverity = sev;
		}
	}

	/**
	 * A private common implementation for logging messages
	 * 
	 * @param severity
	 *            - the severity to log the message
	 * @param pattern
	 *            - the pattern for the message
	 * @param args
	 *            - the arguments of the message format
	 */
	private static void logMessage(WmiMessageSeverity severity, String pattern, Object... args) {
		// A message is written when logging is enabled and its severity is at or above the minimum.
		// DEV is declared last, so debug output then appears whenever logging is enabled; dev mode
		// writes DEV messages as well, even with logging disabled.
		if ((_devMode && severity == WmiMessageSeverity.DEV) || (_loggingEnabled && shouldLogWithSeverity(severity))) {
			String sev = severity.name();

			PrintStream out = System.out;
			if (pattern == null) {
				pattern = "";
			}
			// The newline choice uses the raw pattern, before formatting. A pattern ending in '\n'
			// is printed as is, and any other pattern, including an empty one, gets a line
			// separator added.
			boolean printLn = pattern.isEmpty() || pattern.charAt(pattern.length() - 1) != '\n';
			String fullPattern = pattern;
			// An empty pattern skips formatting entirely, so args are ignored and no format errors
			// can arise from it.
			if (!fullPattern.isEmpty()) {
				fullPattern = String.format(fullPattern, args);
			}
			StringBuilder formatBuilder = new StringBuilder();
			Vector<Object> argVec = new Vector<Object>();
			formatBuilder.append("[%s]");
			argVec.add(sev);
			if (_printThreadNames) {
				formatBuilder.append("{%s}");
				argVec.add(Thread.currentThread().getName());
			}
			// The first frame outside this class is the caller of the public logging method,
			// whatever chain of overloads led here.
			StackTraceElement callingFrame = getCallingFrame();
			String methodName = callingFrame.getMethodName();
			String fileName = callingFrame.getFileName();
			int lineNum = callingFrame.getLineNumber();

			// Build the format string if configured
			if (_printFileNames) {
				formatBuilder.append(" (%s");
				argVec.add(fileName);
			}
			// Line numbers of zero or below mean the number is unavailable, so it is left out.
			if (_printLineNums && lineNum > 0) {
				formatBuilder.append(":%d");
				argVec.add(lineNum);
			}
			if (_printFileNames) {
				formatBuilder.append(')');
			}
			if (_printMethodNames) {
				formatBuilder.append(" %s()");
				argVec.add(methodName);
			}
			formatBuilder.append(" ");
			// The header is formatted on its own and the already formatted message is appended
			// after it, so '%' characters in the message text are never read as format specifiers
			// a second time.
			String str = String.format(formatBuilder.toString(), argVec.toArray());
			str = str.concat(fullPattern);
			if (printLn) {
				out.println(str);
			} else {
				out.print(str);
			}
			out.flush();
			// The log file receives the same text as the console, but only when it currently
			// provides a stream.
			PrintStream log = WmiLogFile.getInstance().getPrintStream();
			if (log != null) {
				if (printLn) {
					log.println(str);
				} else {
					log.print(str);
				}
				log.flush();
			}
		}
	}

	private static StackTraceElement getCallingFrame() {
		Exception ex = new Exception();
		for (StackTraceElement step : ex.getStackTrace()) {
			if (!WmiConsoleLog.class.getName().equals(step.getClassName())) {
				return step;
			}
		}
		return null;
	}

	private static String clean(String msg) {
	    // Doubling '%' makes String.format print it literally, for example "50%" becomes "50%%". A
	    // null message stays null and is logged as an empty line.
	    return (msg == null ? null : msg.replace("%", "%%"));
	}

	/**
	 * Writes an info-level message with an empty string. This is a shortcut for <code>
	 * WmiConsoleLog.info("");</code>.
	 */
	public static void info() {
		info("");
	}

	/**
	 * Writes an info-level message; '%' characters in the message are written literally.
	 * 
	 * @param message
	 */
	public static void info(String message) {
	    // The cast passes a null array rather than an array holding one null element.
	    info(clean(message), (Object[]) null);
	}

	/**
	 * Writes a build-level message; '%' characters in the message are written literally.
	 * 
	 * @param message
	 */
	public static void build(String message) {
	    build(clean(message), (Object[]) null);
	}

	/**
	 * Writes an info-level message built with <code>String.format</code>.
	 * 
	 * @param pattern
	 *            the format pattern
	 * @param args
	 *            arguments for pattern
	 */
	public static void info(String pattern, Object... args) {
		logMessage(WmiMessageSeverity.INFO, pattern, args);
	}

	/**
	 * Writes a build-level message built with <code>String.format</code>.
	 * 
	 * @param pattern
	 *            the format pattern
	 * @param args
	 *            arguments for pattern
	 */
	public static void build(String pattern, Object... args) {
		logMessage(WmiMessageSeverity.BUILD, pattern, args);
	}

	/**
	 * Writes a warning-level message; '%' characters in the message are written literally.
	 * 
	 * @param message
	 */
	public static void warning(String message) {
	    warning(clean(message), (Object[]) null);
	}

	/**
	 * Writes a warning-level message built with <code>String.format</code>.
	 * 
	 * @param pattern
	 *            the format pattern
	 * @param args
	 *            arguments for pattern
	 */
	public static void warning(String pattern, Object... args) {
		logMessage(WmiMessageSeverity.WARNING, pattern, args);
	}

	/**
	 * Writes an error-level message; '%' characters in the message are written literally.
	 * 
	 * @param message
	 */
	public static void error(String message) {
	    error(clean(message), (Object[]) null);
	}

	/**
	 * Writes an error-level message built with <code>String.format</code>.
	 * 
	 * @param pattern
	 *            the format pattern
	 * @param args
	 *            arguments for pattern
	 */
	public static void error(String pattern, Object... args) {
		logMessage(WmiMessageSeverity.ERROR, pattern, args);
	}
	
	/**
	 * Writes a fatal-level message; '%' characters in the message are written literally.
	 * 
	 * @param message
	 */
	public static void fatal(String message) {
	    fatal(clean(message), (Object[]) null);
	}

	/**
	 * Writes a fatal-level message built with <code>String.format</code>.
	 * 
	 * @param pattern
	 *            the format pattern
	 * @param args
	 *            arguments for pattern
	 */
	public static void fatal(String pattern, Object... args) {
		logMessage(WmiMessageSeverity.FATAL, pattern, args);
	}

	/**
	 * Writes a debug message with an empty string.
	 */
	public static void debug() {
		debug("", (Object[]) null);
	}

	/**
	 * Writes a debug message; '%' characters in the message are written literally.
	 * 
	 * @param message
	 */
	public static void debug(String message) {
	    debug(clean(message), (Object[]) null);
	}

	/**
	 * Writes a debug message built with <code>String.format</code>.
	 * 
	 * @param pattern
	 *            the format pattern
	 * @param args
	 *            arguments for pattern
	 */
	public static void debug(String pattern, Object... args) {
	    logMessage(WmiMessageSeverity.DEV, pattern, args);
	}

	/**
	 * Allows explicit checking of a log message's severity
	 * 
	 * @param sev
	 * @return the flag indicating whether the given severity log messages will be written
	 */
	private static boolean shouldLogWithSeverity(WmiMessageSeverity sev) {
		boolean should = sev != null;
		if (should) {
			// The comparison uses enum declaration order, so a message passes when it is declared
			// at or after the minimum.
			should = _minimumSeverity.compareTo(sev) <= 0;
		}
		return should;
	}

	private static String format(StackTraceElement frame) {
		return String.format("%s.%s (%s:%s)", shortName(frame.getClassName()), frame.getMethodName(), frame.getFileName(),
				frame.getLineNumber());
	}

	/**
	 * Logs a stack trace of the current thread at debug log level.
	 * @param maxCalls
	 * 		The maximum number of calls to include in the trace. WmiConsoleLog calls are always removed,
	 * 		and a negative value causes no maximum to be enforced.
	 */
	public static void trace(int maxCalls) {
		WmiConsoleLog.trace(null, maxCalls);
	}

	/**
	 * Logs the provided <code>Throwable</code>'s stack trace at debug log level.
	 * @param t
	 * 		The <code>Throwable</code>
	 * @param maxCalls
	 * 		The maximum number of calls to include in the trace. WmiConsoleLog calls are always removed,
	 * 		and a negative value causes no maximum to be enforced.
	 */
	public static void trace(Throwable t, int maxCalls) {
		if (t == null) {
			// A new Exception captures the current thread's stack. Its frames inside this class
			// are removed below.
			t = new Exception();
		}
		StackTraceElement[] trace = t.getStackTrace();
		List<StackTraceElement> traceList = new ArrayList<StackTraceElement>(Arrays.asList(trace));
		Iterator<StackTraceElement> traceListIter = traceList.iterator();
		while (traceListIter.hasNext()) {
			StackTraceElement frame = traceListIter.next();
			if (frame.getClassName().equals(WmiConsoleLog.class.getName())) {
				traceListIter.remove();
			}
		}
		// A negative maxCalls, or one larger than the remaining frames, prints every frame.
		int numPrinted = maxCalls; // Total number of calls logged counter
		if ((numPrinted < 0) || (numPrinted > traceList.size())) {
			numPrinted = traceList.size();
		}
		if (numPrinted == 0) {
			debug("WmiConsoleLog.trace(): stack is empty after removing logging method calls");
			return;
		}
		String exClassName = null;
		String message = t.getLocalizedMessage();
		if ((message != null) && !message.isEmpty()) {
			exClassName = String.format("[%s] : %s", t.getClass().getSimpleName(), message);
		} else {
			exClassName = t.getClass().getName();
		}
		// All trace output uses debug, so it is subject to DEV severity filtering.
		debug("Exception : %s", exClassName);
		// The first frame is shown in this header line, so the loop below starts at 1 and the
		// header counts toward numPrinted. For example, maxCalls 3 with 10 frames gives the
		// header, two "at" lines and "...7 more".
		debug("Stack trace%s: %s called:",
				(maxCalls > -1 ? String.format(" (%d call%s) ", maxCalls, (maxCalls > 1 ? "s" : "")) : ""),
				format(traceList.get(0)));
		for (int index = 1; index < numPrinted; index++) {
			print(traceList.get(index));
		}
		if (numPrinted < traceList.size()) {
			debug("\t...%d more", traceList.size() - numPrinted);
		}
		if (t.getCause() != null) {
			Throwable cause = t.getCause();
			debug("caused by:");
			// Each cause is traced with the same maxCalls limit.
			WmiConsoleLog.trace(cause, maxCalls);
		}
	}

	private static void print(StackTraceElement frame) {
		debug("\tat %s", format(frame));
	}

	public static void trace(Throwable t) {
		WmiConsoleLog.trace(t, -1);
	}

	private static String shortName(String name) {
		// Only the part after the last '.' is kept, so "com.a.B" becomes "B". A name without a dot
		// is returned unchanged.
		String clean = name;
		if (clean != null && clean.indexOf('.') > -1) {
			clean = clean.substring(clean.lastIndexOf('.') + 1);
		}

		return clean;
	}

	/**
	 * These are all of the possible values for message severity
	 */
	public enum WmiMessageSeverity {
		/**
		 * Benign information such as startup/shutdown messages
		 */
		INFO,

		/**
		 * Messages related to build/make/configure/compile stages
		 */
		BUILD,

		/**
		 * Unexpected conditions that may not be errors but are a potential problem
		 */
		WARNING,

		/**
		 * An unexpected condition with no user recourse
		 */
		ERROR,

		/**
		 * An unexpected condition that is fatal to the current process
		 */
		FATAL,

		/**
		 * Experimental messages intended for developer use only.
		 */
		DEV;
	}

	private WmiConsoleLog() {
		// Prevent instantiation
	}
}
