/*
 * Tests workbook commands that resolve URIs and query a workbook by name. The workbook commands
 * holds f/a.mw and pic.png, while elsewhere is written to disk and closed, so a URI into it points
 * at a real file outside the workbook. After commands closes, its queries give 0 and null.
 */
package com.tallezo.worksheet.workbook.commands;

import static com.tallezo.util.WmiWorkbookUtilWorkbookTest.child;
import static com.tallezo.util.WmiWorkbookUtilWorkbookTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallezo.util.WmiWorkbookUtil;
import com.tallezo.worksheet.workbook.explorer.WmiExplorerNode;
import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient;
import com.tallezo.worksheet.workbook.protocol.WorkbookModelProtocol.WorkbookModel.ModelType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorkbookCommandsTest {
	private static final String ABSOLUTE = WmiWorkbookUtil.WORKBOOK_URI_PROTOCOL_ABSOLUTE;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void urisResolveOnlyWhereTheyPoint() throws Exception {
		System.setProperty("WmiWorkbookClient.folder", folder.getRoot().getPath());
		WmiWorkbookClient book = open("commands", "f/a.mw", "pic.png");
		open("elsewhere", "pic.png").close();
		try {
			assertTrue((Boolean) new WmiWorkbookContainsURI(book, ABSOLUTE + "commands/f/a.mw").execute());
			assertFalse((Boolean) new WmiWorkbookContainsURI(book, ABSOLUTE + "elsewhere/pic.png").execute());
			assertFalse((Boolean) new WmiWorkbookContainsURI(book, "this://missing.png").execute());
			assertFalse((Boolean) new WmiWorkbookContainsURI(book, "file://pic.png").execute());

			WmiExplorerNode node = (WmiExplorerNode) new WmiGetWorkbookModelByURI("commands", "this://pic.png").execute();
			assertEquals(child(book, "pic.png").getId(), node.getId());
			assertNull(new WmiGetWorkbookModelByURI("commands", ABSOLUTE + "elsewhere/pic.png").execute());
			// Asking for the contents of folder f gives null.
			assertNull(new WmiGetWorkbookModelContentsByURI("commands", "this://f").execute());

			// f is the only folder, and its worksheet children matching a are just a.mw.
			assertEquals(1, new WmiGetWorkbookModelCount("commands", ModelType.MPLWB_FOLDER).execute());
			assertEquals("[a.mw]", new WmiGetWorkbookModelChildren("commands", child(book, "f"), null, "a", ModelType.MPLWB_WORKSHEET, null)
					.execute().toString());
		} finally {
			book.close();
		}
		// Once closed, the workbook counts no worksheets and has no database.
		assertEquals(0, new WmiGetWorkbookModelCount("commands", ModelType.MPLWB_WORKSHEET).execute());
		assertNull(new WmiGetWorkbookDatabase("commands").execute());
	}
}
