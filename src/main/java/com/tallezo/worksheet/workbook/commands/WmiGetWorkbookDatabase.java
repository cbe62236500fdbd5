package com.tallezo.worksheet.workbook.commands;

import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient;
import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient.InstanceNotFoundException;

/**
 * Gets the path of a workbook's database.
 */
public class WmiGetWorkbookDatabase {
	private final String workbookName;

	public WmiGetWorkbookDatabase(String workbookName) {
		this.workbookName = workbookName;
	}

	/** @return the path, a String; null when the workbook is not open */
	public Object execute() {
		try {
			return WmiWorkbookClient.getInstance(workbookName).getFolder().getPath();
		} catch (InstanceNotFoundException e) {
			return null;
		}
	}
}
