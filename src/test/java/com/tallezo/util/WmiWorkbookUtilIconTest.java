/*
 * Tests WmiWorkbookUtil.getIconForExtension by model type. Attachments and worksheets get the
 * platform's system icon for a temporary file of an extension, kept per extension so the file is
 * made once. An empty extension or a folder gets the icon passed in. A workbook gets a CircleIcon
 * in its colour and the root an image icon.
 */
package com.tallezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tallezo.util.WmiWorkbookUtil.CircleIcon;
import com.tallezo.util.WmiWorkbookUtil.WorkbookColorPicker;
import com.tallezo.worksheet.workbook.protocol.WorkbookModelProtocol.WorkbookModel.ModelType;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import org.junit.Test;

public class WmiWorkbookUtilIconTest {
	private static final Icon GIVEN = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

	private static int tempFiles(String extension) {
		// Counts temp-dir files ending in the extension, to see how many temporary files the icon
		// lookup made.
		return new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.endsWith(extension)).length;
	}

	@Test
	public void worksheetsAndAttachmentsGetSystemIconsOncePerExtension() throws Exception {
		// A new extension each run, so no cached icon or earlier temp file can match.
		String extension = ".ext" + System.nanoTime();
		Icon attachment = WmiWorkbookUtil.getIconForExtension(ModelType.MPLWB_ATTACHMENT, extension, null, GIVEN);
		assertEquals(1, tempFiles(extension));
		// The cached icon comes back even with a null fallback, and no second file is made.
		assertSame(attachment, WmiWorkbookUtil.getIconForExtension(ModelType.MPLWB_ATTACHMENT, extension, null, null));
		assertEquals(1, tempFiles(extension));
		// This comparison makes its own temp file, which brings the count to two.
		assertSame(FileSystemView.getFileSystemView().getSystemIcon(File.createTempFile("icon", extension)), attachment);

		// A worksheet's icon is the one kept for .mw whatever its extension, and no temp file with
		// this extension is made for it, so the count stays at two.
		Icon worksheet = WmiWorkbookUtil.getIconForExtension(ModelType.MPLWB_WORKSHEET, extension, null, GIVEN);
		assertSame(worksheet, WmiWorkbookUtil.getIconForExtension(ModelType.MPLWB_ATTACHMENT, ".mw", null, null));
		assertEquals(2, tempFiles(extension));

		// An empty extension and a folder both get the icon passed in.
		assertSame(GIVEN, WmiWorkbookUtil.getIconForExtension(ModelType.MPLWB_ATTACHMENT, "", null, GIVEN));
		assertSame(GIVEN, WmiWorkbookUtil.getIconForExtension(ModelType.MPLWB_FOLDER, extension, null, GIVEN));
	}

	@Test
	public void workbooksGetACircleInTheirColourAndTheRootItsPlaceholder() {
		Color color = WorkbookColorPicker.getColor("icon client");
		Icon icon = WmiWorkbookUtil.getIconForExtension(ModelType.MPLWB_WORKBOOK, "Workbook", color, null);
		assertTrue(icon instanceof CircleIcon);
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		icon.paintIcon(null, image.getGraphics(), 0, 0);
		// Alpha is masked off so only colour is compared: the left edge at (0, 8) is the darker
		// outline, (7, 13) is the fill, and pixels twice darker are counted as the letter.
		assertEquals(color.darker().getRGB() & 0xffffff, image.getRGB(0, 8) & 0xffffff);
		assertEquals(color.getRGB(), image.getRGB(7, 13));
		int letter = 0;
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				letter += image.getRGB(x, y) == color.darker().darker().getRGB() ? 1 : 0;
			}
		}
		assertTrue(letter > 5);
		// The root's icon is an ImageIcon whose description ends with its resource name.
		assertTrue(((ImageIcon) WmiWorkbookUtil.getIconForExtension(ModelType.MPLWB_ROOT, null, null, null)).getDescription().endsWith("/ROOT.png"));
	}
}
