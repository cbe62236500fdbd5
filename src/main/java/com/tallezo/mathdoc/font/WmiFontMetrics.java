package com.tallezo.mathdoc.font;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Rendering settings for drawing text and shapes.
 */
public class WmiFontMetrics {
	/** The rendering hints of a graphics context, saved to be restored later. */
	public static class RenderingHintsContainer {
		private final RenderingHints hints;

		private RenderingHintsContainer(RenderingHints hints) {
			this.hints = hints;
		}
	}

	public static RenderingHintsContainer getRenderingHints(Graphics2D g) {
		return new RenderingHintsContainer(g.getRenderingHints());
	}

	/** Turns antialiasing on, for shapes and text. */
	public static void setRenderingHints(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	/** Restores saved rendering hints. */
	public static void setRenderingHints(Graphics2D g, RenderingHintsContainer saved) {
		g.setRenderingHints(saved.hints);
	}
}
