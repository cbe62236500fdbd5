package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.model.WmiModel;

import javax.swing.JPanel;

/**
 * A view of one model. Its child views are the views added to it, in document order.
 */
public class WmiView extends JPanel {
	private static final long serialVersionUID = 1L;

	private final WmiModel model;

	public WmiView(WmiModel model) {
		this.model = model;
		model.getDocument().addView(this);
	}

	public WmiModel getModel() {
		return model;
	}
}
