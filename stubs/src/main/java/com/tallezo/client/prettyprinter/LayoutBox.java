package com.tallezo.client.prettyprinter;

import com.tallezo.client.prettyprinter.selection.StandardSelectionData;

/*
 * Stand-in for a box of the 2-D layout engine, which is not rebuilt here. It only keeps what it is
 * given, where the caller can read it back; it lays out and draws nothing.
 */
public class LayoutBox {
	private StandardSelectionData selectionData;

	public void setSelectionData(StandardSelectionData selectionData) {
		this.selectionData = selectionData;
	}

	public StandardSelectionData getSelectionData() {
		return selectionData;
	}
}
