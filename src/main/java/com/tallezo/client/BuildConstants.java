/*
 * Compile-time build settings: a change number, a build date, debug and trial switches, a version
 * string with its major and minor parts, and a DOTMPARSE switch.
 */
package com.tallezo.client;

public class BuildConstants {
	public static final int CHANGE_NUMBER = 788210;

	public static final String DATE = "November 18 2012";

	public static final boolean DEBUG = false;
	public static final boolean TRIAL = false;

	public static final String MAPLE_VERSION = "16.02";
	public static final String MAPLE_MAJOR_VERSION = "16";
	public static final String MAPLE_MINOR_VERSION = "02"; //zero padded if necessary

	public static final boolean DOTMPARSE = false;
}
