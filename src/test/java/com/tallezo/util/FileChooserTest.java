/*
 * Tests MapleFileChooser's approval and dialogs. A selection is approved only when it has at least
 * one file and processApprovedFile accepts each of them. The Swing open and save dialogs sit in a
 * JDialog, and with os.name set to a Mac name the open dialog is an AWT FileDialog whose result
 * follows the same approval. Show calls block in a modal loop, so Swing timers find the showing
 * dialog and cancel or answer it.
 */
package com.tallezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

public class FileChooserTest {
	@Test
	public void approvesOnlyWhenEveryFileIsAccepted() {
		MapleFileChooser chooser = refusingChooser();
		final List<String> events = new ArrayList<String>();
		chooser.addActionListener(e -> events.add(e.getActionCommand()));
		chooser.setMultiSelectionEnabled(true);

		// One refused file blocks the whole selection, and an empty selection fires nothing
		// either.
		chooser.setSelectedFiles(new File[] { new File("a.txt"), new File("refused.txt") });
		chooser.approveSelection();
		chooser.setSelectedFiles(new File[0]);
		chooser.approveSelection();
		assertEquals(0, events.size());
		// With both files accepted the listener gets exactly one APPROVE_SELECTION.
		chooser.setSelectedFiles(new File[] { new File("a.txt"), new File("b.lnk") });
		chooser.approveSelection();
		assertEquals(Arrays.asList(JFileChooser.APPROVE_SELECTION), events);
		// The test expects a name ending in .lnk not to count as a shortcut on its own, so b.lnk
		// above went through as a plain file.
		assertFalse(MapleFileChooser.isWindowsShortcut(new File("b.lnk")));
	}

	@Test
	public void openAndSaveShowTheSwingDialog() {
		final MapleFileChooser chooser = new MapleFileChooser();
		final List<Boolean> shownInDialog = new ArrayList<Boolean>();
		// Timer events run on the event thread, which the modal dialog keeps pumping; every 100 ms
		// the timer checks whether the chooser is showing, records whether its window is a JDialog
		// and cancels, so each show call returns CANCEL_OPTION. One repeating timer serves both
		// dialogs.
		Timer closer = new Timer(100, e -> {
			if (chooser.isShowing()) {
				shownInDialog.add(SwingUtilities.getWindowAncestor(chooser) instanceof JDialog);
				chooser.cancelSelection();
			}
		});
		closer.start();
		assertEquals(JFileChooser.CANCEL_OPTION, chooser.showOpenDialog(null));
		assertEquals(JFileChooser.CANCEL_OPTION, chooser.showSaveDialog(null));
		closer.stop();
		assertEquals(Arrays.asList(true, true), shownInDialog);
	}

	@Test
	public void macDialogReturnsWhatTheApprovalDecides() {
		MapleFileChooser chooser = refusingChooser();
		String osName = System.getProperty("os.name");
		// Restored in finally so later tests see the real system name.
		System.setProperty("os.name", "Mac OS X");
		try {
			assertEquals(JFileChooser.CANCEL_OPTION, chooseInFileDialog(chooser, "refused.txt"));
			assertEquals(JFileChooser.APPROVE_OPTION, chooseInFileDialog(chooser, "a.txt"));
		} finally {
			System.setProperty("os.name", osName);
		}
	}

	/** A chooser that refuses each file whose name ends in refused.txt. */
	private static MapleFileChooser refusingChooser() {
		return new MapleFileChooser() {
			private static final long serialVersionUID = 1L;

			protected boolean processApprovedFile(File file) {
				// Refuses by name alone; the files need not exist.
				return !file.getName().endsWith("refused.txt");
			}
		};
	}

	/** Shows the chooser's AWT open dialog and picks the file name in it. */
	private static int chooseInFileDialog(MapleFileChooser chooser, String name) {
		// Sets the name in every showing FileDialog and disposes it, which ends the blocking show
		// call; whether that counts as approval then depends on processApprovedFile.
		Timer picker = new Timer(100, e -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof FileDialog && window.isShowing()) {
					((FileDialog) window).setFile(name);
					window.dispose();
				}
			}
		});
		picker.start();
		try {
			return chooser.showOpenDialog(null);
		} finally {
			picker.stop();
		}
	}
}
