package com.tallezo.worksheet.application;

import com.tallezo.worksheet.components.WmiWorksheetWindow;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/**
 * Keeps the open worksheet windows. A window is listed from its opening until its frame is
 * disposed, as closing it does.
 */
public class WmiWorksheetManager {
	private final List<WmiWorksheetWindow> windows = new ArrayList<WmiWorksheetWindow>();

	/** Lists the window among the open ones and shows it. */
	public synchronized void openWindow(WmiWorksheetWindow window) {
		windows.add(window);
		window.getFrameWindow().setVisible(true);
	}

	/**
	 * @param kind
	 *            0 for every open window
	 * @return the open windows
	 */
	public synchronized List<WmiWorksheetWindow> getOpenWindowList(int kind) {
		windows.removeIf(window -> !window.getFrameWindow().isDisplayable());
		return new ArrayList<WmiWorksheetWindow>(windows);
	}

	/** Shows the window in front of the others. */
	public void activateWindow(WmiWorksheetWindow window) {
		JFrame frame = window.getFrameWindow();
		frame.setState(Frame.NORMAL);
		frame.setVisible(true);
		frame.toFront();
	}
}
