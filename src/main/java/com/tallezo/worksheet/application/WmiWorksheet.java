/*
 * Holds the single application object, created when the class loads, and its one worksheet
 * manager, reached through getInstance().getWorksheetManager().
 */
package com.tallezo.worksheet.application;

/**
 * The worksheet application, one per program.
 */
public class WmiWorksheet {
	private static final WmiWorksheet INSTANCE = new WmiWorksheet();

	private final WmiWorksheetManager worksheetManager = new WmiWorksheetManager();

	private WmiWorksheet() {
	}

	public static WmiWorksheet getInstance() {
		return INSTANCE;
	}

	public WmiWorksheetManager getWorksheetManager() {
		return worksheetManager;
	}
}
