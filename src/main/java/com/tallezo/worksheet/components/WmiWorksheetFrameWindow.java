package com.tallezo.worksheet.components;

import com.tallezo.worksheet.view.WmiWorksheetView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * The frame of a worksheet window: one tab for each view it holds, closed by disposing it.
 */
public class WmiWorksheetFrameWindow extends JFrame {
	private static final long serialVersionUID = 1L;

	private final JTabbedPane tabs = new JTabbedPane();

	public WmiWorksheetFrameWindow(WmiWorksheetView... views) {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		for (WmiWorksheetView view : views) {
			tabs.addTab(String.valueOf(view.getExplorerNode()), view);
		}
		add(tabs);
		setSize(640, 480);
	}

	/** Returns the views that this frame holds. */
	public Iterator<WmiWorksheetView> getViewIterator() {
		List<WmiWorksheetView> views = new ArrayList<WmiWorksheetView>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			views.add((WmiWorksheetView) tabs.getComponentAt(i));
		}
		return views.iterator();
	}

	/** Shows the given view of this frame. */
	public void setActiveView(WmiWorksheetView view) {
		tabs.setSelectedComponent(view);
	}
}
