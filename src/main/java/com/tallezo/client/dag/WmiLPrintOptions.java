package com.tallezo.client.dag;

/**
 * Options for printing a dag on one line.
 */
public class WmiLPrintOptions {
	private boolean forContextMenu = false;

	/**
	 * Returns whether the text is for a context menu, where a short reference is printed in place
	 * of a whole definition.
	 */
	public boolean isForContextMenu() {
		return forContextMenu;
	}

	/** Asks for the short form that a context menu shows. */
	public void setForContextMenu(boolean forContextMenu) {
		this.forContextMenu = forContextMenu;
	}
}
