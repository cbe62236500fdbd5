package com.tallezo.client.prettyprinter;

/*
 * Stand-in for the layout engine's notation box, which is not rebuilt here: it keeps the notation
 * number or the text that it was made for.
 */
public class NotationLayoutBox extends LayoutBox {
	private final int notation;

	private final String text;

	private NotationLayoutBox(int notation, String text) {
		this.notation = notation;
		this.text = text;
	}

	/** A box laid out as the given notation. */
	public static NotationLayoutBox createNotationBox(LayoutFormatter formatter, int notation) {
		return new NotationLayoutBox(notation, null);
	}

	/** A box that shows the given text as it is. */
	public static NotationLayoutBox createCustomBox(LayoutFormatter formatter, String text) {
		return new NotationLayoutBox(-1, text);
	}

	/** Returns the notation number, or -1 for a custom box. */
	public int getNotation() {
		return notation;
	}

	/** Returns the text of a custom box, or null. */
	public String getText() {
		return text;
	}
}
