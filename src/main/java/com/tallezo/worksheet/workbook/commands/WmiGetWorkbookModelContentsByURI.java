package com.tallezo.worksheet.workbook.commands;

import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient;
import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient.InstanceNotFoundException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Gets the contents that a URI names: a relative URI in the asking workbook, an absolute one in the
 * workbook that it names.
 */
public class WmiGetWorkbookModelContentsByURI {
	private final String workbookName;

	private final String uri;

	public WmiGetWorkbookModelContentsByURI(String workbookName, String uri) {
		this.workbookName = workbookName;
		this.uri = uri;
	}

	/** @return the byte[], or null when the asking workbook is not open or nothing can be read there */
	public Object execute() {
		try {
			File file = WmiWorkbookClient.getInstance(workbookName).getFileForURI(uri);
			return file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		} catch (InstanceNotFoundException | IOException e) {
			return null;
		}
	}
}
