package com.tallezo.worksheet.components;

import com.tallezo.worksheet.application.WmiWorksheet;
import com.tallezo.worksheet.view.WmiWorksheetView;

import javax.swing.JFrame;

/**
 * A worksheet window: a frame holding views of worksheet documents.
 */
public class WmiWorksheetWindow {
	private final WmiWorksheetFrameWindow frameWindow;

	/** Opens a window holding the given views, the first one shown. */
	public WmiWorksheetWindow(WmiWorksheetView... views) {
		frameWindow = new WmiWorksheetFrameWindow(views);
		WmiWorksheet.getInstance().getWorksheetManager().openWindow(this);
	}

	public JFrame getFrameWindow() {
		return frameWindow;
	}
}
