package com.tallezo.worksheet.workbook.commands;

import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient;

/**
 * Tells whether a workbook holds the node that a URI names.
 */
public class WmiWorkbookContainsURI {
	private final WmiWorkbookClient client;

	private final String uri;

	public WmiWorkbookContainsURI(WmiWorkbookClient client, String uri) {
		this.client = client;
		this.uri = uri;
	}

	/** @return a Boolean */
	public Object execute() {
		return Boolean.valueOf(client.findFile(uri) != null);
	}
}
