package com.tallezo.worksheet.view;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.worksheet.workbook.explorer.WmiExplorerNode;

/**
 * The view of a worksheet document.
 */
public class WmiWorksheetView extends WmiView {
	private static final long serialVersionUID = 1L;

	public WmiWorksheetView(WmiMathDocumentModel document) {
		super(document);
	}

	/** Returns the document's node in its workbook, or null for a document in no workbook. */
	public WmiExplorerNode getExplorerNode() {
		return ((WmiMathDocumentModel) getModel()).getExplorerNode();
	}
}
