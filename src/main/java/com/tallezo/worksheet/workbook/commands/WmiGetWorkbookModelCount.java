package com.tallezo.worksheet.workbook.commands;

import com.tallezo.worksheet.workbook.explorer.WmiExplorerNode;
import com.tallezo.worksheet.workbook.protocol.WorkbookModelProtocol.WorkbookModel.ModelType;

/**
 * Counts the nodes of one type in a workbook.
 */
public class WmiGetWorkbookModelCount {
	private final String workbookName;

	private final ModelType type;

	public WmiGetWorkbookModelCount(String workbookName, ModelType type) {
		this.workbookName = workbookName;
		this.type = type;
	}

	/** @return the count, an Integer; 0 when the workbook is not open */
	public Object execute() {
		return Integer.valueOf(count(WmiExplorerNode.nodeFactory(workbookName, ModelType.MPLWB_ROOT)));
	}

	private int count(WmiExplorerNode node) {
		if (node == null) {
			return 0;
		}
		int count = node.getModelType() == type ? 1 : 0;
		for (WmiExplorerNode child : node.getChildren()) {
			count += count(child);
		}
		return count;
	}
}
