package com.tallezo.worksheet.workbook.explorer.tree;

/**
 * The model of a workbook tree, shown in one of its modes.
 */
public class WmiConfigurableTreeNodeModel {
	/** The modes a workbook tree is shown in. */
	public enum Mode {
		/** Browsing the workbook's contents. */
		BROWSER
	}
}
