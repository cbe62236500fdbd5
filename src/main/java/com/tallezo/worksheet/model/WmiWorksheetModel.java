package com.tallezo.worksheet.model;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.worksheet.workbook.explorer.WmiExplorerNode;

/**
 * A worksheet document, evaluated by one kernel of the math engine.
 */
public class WmiWorksheetModel extends WmiMathDocumentModel {
	private final int kernelID;

	public WmiWorksheetModel(WmiExplorerNode explorerNode, int kernelID) {
		super(explorerNode);
		this.kernelID = kernelID;
	}

	/** Returns the id of the kernel that evaluates this worksheet. */
	public int getKernelID() {
		return kernelID;
	}
}
