package com.tallezo.worksheet.workbook.commands;

import com.tallezo.worksheet.workbook.explorer.WmiExplorerNode;
import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient;
import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient.InstanceNotFoundException;

import java.io.File;

/**
 * Gets the node of a workbook that a URI names.
 */
public class WmiGetWorkbookModelByURI {
	private final String workbookName;

	private final String uri;

	public WmiGetWorkbookModelByURI(String workbookName, String uri) {
		this.workbookName = workbookName;
		this.uri = uri;
	}

	/** @return the WmiExplorerNode, or null when the workbook is not open or holds no such node */
	public Object execute() {
		try {
			WmiWorkbookClient client = WmiWorkbookClient.getInstance(workbookName);
			File file = client.findFile(uri);
			return file == null ? null : WmiExplorerNode.nodeForFile(client, file);
		} catch (InstanceNotFoundException e) {
			return null;
		}
	}
}
