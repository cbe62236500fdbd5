/*
 * Tests WmiWorkbookUtil on workbooks built on disk. open writes each file under the folder given
 * by the WmiWorkbookClient.folder property, with its own relative path as content, and then opens
 * a client; root and child find nodes in it, and other test classes reuse open and child.
 * Workbooks a test makes through book are closed after it. The tests cover listing documents,
 * finding a child's workbook, file types, counting worksheets, storing and reading images, and
 * turning image references into node ids.
 */
package com.tallezo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.worksheet.model.WmiImageModel;
import com.tallezo.worksheet.model.WmiWorksheetModel;
import com.tallezo.worksheet.util.WmiTuple;
import com.tallezo.worksheet.view.WmiWorksheetView;
import com.tallezo.worksheet.workbook.explorer.WmiExplorerNode;
import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient;
import com.tallezo.worksheet.workbook.protocol.WorkbookModelProtocol.WorkbookModel.ModelType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WmiWorkbookUtilWorkbookTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final List<WmiWorkbookClient> clients = new ArrayList<WmiWorkbookClient>();

	/**
	 * Makes the named workbook's files in the workbooks folder, each holding its own path, and
	 * opens it.
	 */
	public static WmiWorkbookClient open(String name, String... files) throws Exception {
		for (String path : files) {
			// Reads the property at each call, so it must be set first; the before step sets it
			// for this class.
			File file = new File(new File(System.getProperty("WmiWorkbookClient.folder"), name), path);
			file.getParentFile().mkdirs();
			// Content equals the path, so a read can be checked against the name: pic.png holds
			// the bytes of pic.png.
			Files.write(file.toPath(), path.getBytes(StandardCharsets.UTF_8));
		}
		return WmiWorkbookClient.newInstance(name);
	}

	public static WmiExplorerNode root(WmiWorkbookClient client) {
		return WmiExplorerNode.nodeFactory(client.getName(), ModelType.MPLWB_ROOT);
	}

	/** Returns the node of a file at the top of the workbook. */
	public static WmiExplorerNode child(WmiWorkbookClient client, String name) {
		// The root's first child is the workbook node, whose children are the top-level files and
		// folders matched by their string; nested files such as b/inner.mw are not found, and no
		// match gives null.
		for (WmiExplorerNode node : root(client).getChildren().get(0).getChildren()) {
			if (node.toString().equals(name)) {
				return node;
			}
		}
		return null;
	}

	@Before
	public void workbooksFolder() {
		System.setProperty("WmiWorkbookClient.folder", folder.getRoot().getPath());
	}

	@After
	public void closeWorkbooks() {
		for (WmiWorkbookClient client : clients) {
			client.close();
		}
	}

	private WmiWorkbookClient book(String name, String... files) throws Exception {
		WmiWorkbookClient client = open(name, files);
		clients.add(client);
		return client;
	}

	@Test
	public void documentsAndTheWorkbookOfAChild() throws Exception {
		WmiWorkbookClient client = book("structure", "b/inner.mw", "b/notes.txt", "a.mw", "c.png", "d/e/deep.mw");
		List<WmiExplorerNode> documents = WmiWorkbookUtil.getDocuments(root(client));
		// Only .mw files count, found at any depth; notes.txt and c.png are left out.
		assertEquals("[a.mw, inner.mw, deep.mw]", documents.toString());
		WmiExplorerNode workbook = WmiWorkbookUtil.getWorkbookFromChild(documents.get(1));
		assertEquals(ModelType.MPLWB_WORKBOOK, workbook.getModelType());
		// The workbook found is the root's first child.
		assertEquals(root(client).getChildren().get(0).getId(), workbook.getId());
		assertTrue(WmiWorkbookUtil.isFileType(new File("a.mw"), ".mw"));
		// The extension match is case-sensitive.
		assertFalse(WmiWorkbookUtil.isFileType(new File("A.MW"), ".mw"));
	}

	@Test
	public void multipleDocumentsCountsWorksheets() throws Exception {
		WmiWorkbookClient two = book("two", "a.mw", "f/b.mw");
		WmiWorkbookClient one = book("one", "a.mw", "b.txt");
		// two has a.mw and f/b.mw, so a nested worksheet counts; one has a.mw and b.txt, and the
		// text file does not; a document outside any workbook gives false.
		assertTrue(WmiWorkbookUtil.hasMultipleDocuments(new WmiWorksheetView(new WmiWorksheetModel(child(two, "a.mw"), 1))));
		assertFalse(WmiWorkbookUtil.hasMultipleDocuments(new WmiWorksheetView(new WmiWorksheetModel(child(one, "a.mw"), 1))));
		assertFalse(WmiWorkbookUtil.hasMultipleDocuments(new WmiWorksheetView(new WmiWorksheetModel(null, 1))));
	}

	@Test
	public void imagesAreStoredOrReadWhereTheyLive() throws Exception {
		WmiWorkbookClient client = book("images", "a.mw", "pic.png");
		// other exists on disk, but its client is closed at once.
		open("other", "pic.png").close();
		WmiMathDocumentModel document = new WmiWorksheetModel(child(client, "a.mw"), 1);
		WmiMathDocumentModel loose = new WmiWorksheetModel(null, 1);
		byte[] bytes = { 1, 2, 3 };
		// The attach calls run while both documents are write-locked; unlocking goes in reverse
		// order in finally.
		WmiModelLock.writeLock(document, true);
		WmiModelLock.writeLock(loose, true);
		try {
			// New bytes are written as new.png in the workbook folder, and the new node's id comes
			// back as a string.
			String id = WmiWorkbookUtil.attachImageIfRequired(document, bytes, null, "new.png");
			assertEquals(Long.toString(child(client, "new.png").getId()), id);
			assertArrayEquals(bytes, Files.readAllBytes(new File(client.getFolder(), "new.png").toPath()));

			WmiTuple<String, byte[]> stored = WmiWorkbookUtil.attachImageIfRequiredReturnBoth(document, null, "this://pic.png", "pic.png");
			assertEquals(Long.toString(child(client, "pic.png").getId()), stored.getFirst());
			assertArrayEquals("pic.png".getBytes(StandardCharsets.UTF_8), stored.getSecond());

			// A document outside any workbook can still read bytes through another workbook's
			// absolute URI, but it stores nothing, so the id is null.
			WmiTuple<String, byte[]> other = WmiWorkbookUtil.attachImageIfRequiredReturnBoth(loose, null,
					WmiWorkbookUtil.WORKBOOK_URI_PROTOCOL_ABSOLUTE + "other/pic.png", "pic.png");
			assertArrayEquals("pic.png".getBytes(StandardCharsets.UTF_8), other.getSecond());
			assertNull(other.getFirst());
		} finally {
			WmiModelLock.writeUnlock(loose);
			WmiModelLock.writeUnlock(document);
		}
	}

	@Test
	public void imageReferenceBecomesTheNodeId() throws Exception {
		WmiWorkbookClient client = book("references", "a.mw", "pic.png");
		WmiMathDocumentModel document = new WmiWorksheetModel(child(client, "a.mw"), 1);
		final AtomicInteger refreshed = new AtomicInteger();
		// Counts repaints of a view of the document, to see when fixing a reference refreshes it.
		new WmiWorksheetView(document) {
			private static final long serialVersionUID = 1L;

			public void repaint() {
				refreshed.incrementAndGet();
			}
		};
		WmiModel image = new WmiImageModel(document);
		int before = refreshed.get();
		WmiWorkbookUtil.fixImageReference(image, "this://pic.png", "imageReference");
		assertEquals(before + 1, refreshed.get());
		WmiWorkbookUtil.fixImageReference(image, "42", "imageReference");
		assertEquals(before + 1, refreshed.get());
		// Reading attributes needs a read lock.
		WmiModelLock.readLock(image, true);
		try {
			assertEquals(Long.toString(child(client, "pic.png").getId()), image.getAttributesForRead().getAttribute("imageReference"));
		} finally {
			WmiModelLock.readUnlock(image);
		}
	}
}
