/*
 * Tests how WmiWorkbookUtil finds, shows and counts worksheet views across windows. Before each
 * test workbook windowsA gets three files and windowsB one; the first window holds views of b.mw,
 * a1.mw and a document outside any workbook, the second a view of a2.mw, and a3.mw has none.
 * Windows made through window() are listed so the after step disposes each before the clients
 * close.
 */
package com.tallezo.util;

import static com.tallezo.util.WmiWorkbookUtilWorkbookTest.child;
import static com.tallezo.util.WmiWorkbookUtilWorkbookTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.util.WmiWorkbookUtil.WorkbookColorPicker;
import com.tallezo.worksheet.components.WmiWorksheetWindow;
import com.tallezo.worksheet.model.WmiWorksheetModel;
import com.tallezo.worksheet.model.WmiWorksheetTag;
import com.tallezo.worksheet.view.WmiWorksheetView;
import com.tallezo.worksheet.view.embeddedcomponents.WmiECVideoPlayerView;
import com.tallezo.worksheet.workbook.explorer.WmiExplorerNode;
import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient;

import java.awt.Color;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WmiWorkbookUtilWindowsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private WmiWorkbookClient bookA;

	private WmiWorkbookClient bookB;

	private WmiWorksheetView viewA1, viewA2, viewB, viewLoose;

	private WmiWorksheetWindow first, second;

	/**
	 * Every window a test makes, including ones it disposes itself, for the after step.
	 */
	private final List<WmiWorksheetWindow> windows = new ArrayList<WmiWorksheetWindow>();

	private static WmiWorksheetView view(WmiExplorerNode node) {
		// A worksheet model on the node with kernel 1; a null node makes a document outside any
		// workbook.
		return new WmiWorksheetView(new WmiWorksheetModel(node, 1));
	}

	private WmiWorksheetWindow window(WmiWorksheetView... views) {
		WmiWorksheetWindow window = new WmiWorksheetWindow(views);
		windows.add(window);
		return window;
	}

	@Before
	public void openWindows() throws Exception {
		System.setProperty("WmiWorkbookClient.folder", folder.getRoot().getPath());
		bookA = open("windowsA", "a1.mw", "a2.mw", "a3.mw");
		bookB = open("windowsB", "b.mw");
		viewA1 = view(child(bookA, "a1.mw"));
		viewA2 = view(child(bookA, "a2.mw"));
		viewB = view(child(bookB, "b.mw"));
		viewLoose = view(null);
		first = window(viewB, viewA1, viewLoose);
		second = window(viewA2);
	}

	@After
	public void closeWindows() {
		for (WmiWorksheetWindow window : windows) {
			window.getFrameWindow().dispose();
		}
		bookA.close();
		bookB.close();
	}

	@Test
	public void viewsOfAWorkbookComeFromEveryWindow() {
		// Gathered by name in window order, a1 from the first window and then a2 from the second;
		// a null name finds nothing.
		assertEquals(Arrays.asList(viewA1, viewA2), WmiWorkbookUtil.getViewsForWorkbook("windowsA"));
		assertTrue(WmiWorkbookUtil.getViewsForWorkbook((String) null).isEmpty());
		List<WmiWorksheetView> views = WmiWorkbookUtil.getViewsForWorkbook(viewA2);
		// Asked by a view, that view comes first and the rest follow, so getFirstView gives a2.
		assertEquals(Arrays.asList(viewA2, viewA1), views);
		assertSame(viewA2, WmiWorkbookUtil.getFirstView(views));
	}

	@Test
	public void goingToADocumentShowsItsViewInFront() {
		// Iconifying the first window hides a1; going to a1.mw by node id returns its view, shows
		// it and restores the window to NORMAL.
		first.getFrameWindow().setState(Frame.ICONIFIED);
		assertFalse(viewA1.isVisible());
		assertSame(viewA1, WmiWorkbookUtil.makeViewActiveInWorkbook(child(bookA, "a1.mw").getId(), "windowsA"));
		assertTrue(viewA1.isVisible());
		assertEquals(Frame.NORMAL, first.getFrameWindow().getState());
		// a3.mw has no view, so nothing is returned.
		assertNull(WmiWorkbookUtil.makeViewActiveInWorkbook(child(bookA, "a3.mw").getId(), "windowsA"));
	}

	@Test
	public void aWorkbookClosesOnceNoViewOrVideoUsesIt() {
		// Views in open windows keep windowsA open; once both windows are disposed it can close.
		assertFalse(WmiWorkbookUtil.canCloseWorkbook("windowsA"));
		first.getFrameWindow().dispose();
		second.getFrameWindow().dispose();
		assertTrue(WmiWorkbookUtil.canCloseWorkbook("windowsA"));

		WmiWorksheetView document = view(null);
		WmiMathDocumentModel model = (WmiMathDocumentModel) document.getModel();
		// One video player refers to windowsB at the top of the document and another to windowsA
		// inside a group view, so the check must look below the top level; disposing that window
		// frees windowsA again.
		document.add(new WmiECVideoPlayerView(new WmiModel(model, WmiWorksheetTag.EC_VIDEO_PLAYER), bookB));
		WmiView group = new WmiView(new WmiModel(model, null));
		group.add(new WmiECVideoPlayerView(new WmiModel(model, WmiWorksheetTag.EC_VIDEO_PLAYER), bookA));
		document.add(group);
		WmiWorksheetWindow player = window(document);
		assertFalse(WmiWorkbookUtil.canCloseWorkbook("windowsA"));
		player.getFrameWindow().dispose();
		assertTrue(WmiWorkbookUtil.canCloseWorkbook("windowsA"));
	}

	@Test
	public void eachNewClientGetsTheNextOfEightColours() {
		List<Color> colors = new ArrayList<Color>();
		// Nine new names: the first eight colours differ and the ninth repeats the first, a cycle
		// of eight that holds wherever other tests left it. Asking again by name returns the same
		// Color object, and neighbours differ.
		for (int i = 0; i < 9; i++) {
			colors.add(WorkbookColorPicker.getColor("colour client " + i));
		}
		assertEquals(8, colors.subList(0, 8).stream().distinct().count());
		assertEquals(colors.get(0), colors.get(8));
		assertSame(colors.get(3), WorkbookColorPicker.getColor("colour client 3"));
		assertNotEquals(colors.get(3), colors.get(4));
	}
}
