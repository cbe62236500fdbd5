/*
 * Tests WmiConsoleLog's output. Before each test System.out is replaced by an in-memory stream,
 * and after it the real stream and the log's two static flags are put back, since static state
 * outlives a test. The tests show severity filtering, the level prefix on each line, formatting
 * with arguments, a log file that stops for good once logging is turned off, dev-mode lines and
 * the layout of exception traces.
 */
package com.tallezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallezo.util.WmiConsoleLog.WmiMessageSeverity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WmiConsoleLogTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private PrintStream systemOut;

	@Before
	public void captureOutput() {
		systemOut = System.out;
		// Auto-flush, so each line is in the buffer as soon as it is printed.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restore() throws Exception {
		System.setOut(systemOut);
		setFlag("_devMode", false);
		setFlag("_loggingEnabled", false);
	}

	/** Sets a flag without setLoggingEnabled, which would close the log file for good. */
	private static void setFlag(String name, boolean value) throws Exception {
		Field field = WmiConsoleLog.class.getDeclaredField(name);
		field.setAccessible(true);
		field.setBoolean(null, value);
	}

	private String[] lines() {
		String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
		// An empty buffer gives no lines; splitting an empty string would give one empty line.
		return text.isEmpty() ? new String[0] : text.split(System.lineSeparator());
	}

	@Test
	public void levelsGoToStandardOutputAndTheLogFile() throws IOException {
		File log = folder.newFile("log.txt");
		// Set before logging is turned on, since the test relies on the file being opened then.
		System.setProperty("WmiLogFile.path", log.getPath());
		WmiConsoleLog.setMinimumSeverity(WmiMessageSeverity.WARNING);
		WmiConsoleLog.setLoggingEnabled(true);
		WmiConsoleLog.info("info");
		WmiConsoleLog.build("build");
		// A message with no arguments is written as is: the test expects 50% done unchanged, while
		// error formats %d with 2.
		WmiConsoleLog.warning("50% done");
		WmiConsoleLog.error("%d errors", 2);
		WmiConsoleLog.fatal("fatal");
		// info and build fall below the WARNING minimum and are missing.
		String written = "[WARNING] 50% done\n[ERROR] 2 errors\n[FATAL] fatal\n".replace("\n", System.lineSeparator());
		assertEquals(written, out.toString());
		assertEquals(written, new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));

		// After logging is turned off and on, the warning in between is lost and the next one
		// reaches the console but not the file, which stays as it was.
		WmiConsoleLog.setLoggingEnabled(false);
		WmiConsoleLog.warning("dropped");
		WmiConsoleLog.setLoggingEnabled(true);
		WmiConsoleLog.warning("console only");
		assertEquals(written + "[WARNING] console only" + System.lineSeparator(), out.toString());
		assertEquals(written, new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void devModeWritesDebugAsWellAsWarnings() throws Exception {
		// In dev mode debug lines appear with a [DEV] prefix even below the minimum and with
		// logging off, while a warning still needs _loggingEnabled.
		setFlag("_devMode", true);
		WmiConsoleLog.setMinimumSeverity(WmiMessageSeverity.WARNING);
		WmiConsoleLog.debug("debug");
		WmiConsoleLog.warning("not enabled");
		setFlag("_loggingEnabled", true);
		WmiConsoleLog.warning("enabled");
		assertEquals("[DEV] debug|[WARNING] enabled", String.join("|", lines()));
	}

	@Test
	public void traceWritesCallsAndCauses() throws Exception {
		setFlag("_loggingEnabled", true);
		WmiConsoleLog.setMinimumSeverity(WmiMessageSeverity.WARNING);
		Exception cause = new IllegalStateException("inner");
		// Three calls are kept. Each throwable gives five lines: its header, a stack trace line
		// naming the first call, two more at lines and a count of the rest; with the caused-by
		// line between them, the outer and inner exceptions make 5 + 1 + 5 = 11.
		WmiConsoleLog.trace(new RuntimeException("outer", cause), 3);
		String[] lines = lines();
		assertEquals("[DEV] Exception : [RuntimeException] : outer", lines[0]);
		assertTrue(lines[1], lines[1].startsWith("[DEV] Stack trace (3 calls) : WmiConsoleLogTest.traceWritesCallsAndCauses ("));
		assertTrue(lines[2].startsWith("[DEV] \tat ") && lines[3].startsWith("[DEV] \tat "));
		assertTrue(lines[4], lines[4].matches("\\[DEV\\] \t\\.\\.\\.\\d+ more"));
		assertEquals("[DEV] caused by:", lines[5]);
		assertEquals("[DEV] Exception : [IllegalStateException] : inner", lines[6]);
		assertEquals(11, lines.length);
	}
}
