package com.tallezo.util;

/**
 * Tells which operating system the program runs on, from the os.name property.
 */
public class RuntimePlatform {
	public static boolean isWindows() {
		return System.getProperty("os.name", "").startsWith("Windows");
	}

	public static boolean isMac() {
		return System.getProperty("os.name", "").startsWith("Mac");
	}
}
