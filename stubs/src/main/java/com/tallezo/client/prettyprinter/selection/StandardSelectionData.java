package com.tallezo.client.prettyprinter.selection;

/*
 * Stand-in for the layout engine's selection rules, which are not rebuilt here: each constant
 * only names a rule.
 */
public class StandardSelectionData {
	/** Selecting any part of the box selects the whole expression in its parent. */
	public static final StandardSelectionData DEFAULT_SELECT_ALL_IN_PARENT = new StandardSelectionData();
}
