/*
 * Tests that telling WmiWorkbookUtil a workbook opened or closed in a worksheet adds or removes
 * the workbook folder among its kernel's library paths. The kernel proxy answers on its own
 * thread, so the test polls before asserting.
 */
package com.tallezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallezo.client.KernelProxy;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.worksheet.model.WmiWorksheetModel;
import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WmiWorkbookUtilKernelTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, then asserts so that a timeout reports
	 * the paths seen.
	 */
	private static void waitFor(int kernelId, List<String> paths) throws InterruptedException {
		for (int i = 0; i < 100 && !KernelProxy.getInstance().getLibraryPaths(kernelId).equals(paths); i++) {
			Thread.sleep(50);
		}
		assertEquals(paths, KernelProxy.getInstance().getLibraryPaths(kernelId));
	}

	@Test
	public void openingAndClosingAWorkbookChangesTheKernelsLibraryPaths() throws Exception {
		System.setProperty("WmiWorkbookClient.folder", folder.getRoot().getPath());
		// Quotes and a backslash in the name must survive escaping into the kernel command and
		// back.
		String name = "say \"kernel\" \\ book";
		WmiWorkbookClient client = WmiWorkbookClient.newInstance(name);
		try {
			String path = client.getFolder().getPath();
			assertTrue(path.endsWith(name));
			// A plain document model must not add a second path for kernel 7; the worksheet model
			// below is tied to kernel 7.
			WmiWorkbookUtil.tellKernelWorkbookOpened(name, new WmiMathDocumentModel(null));
			WmiWorkbookUtil.tellKernelWorkbookOpened(name, new WmiWorksheetModel(null, 7));
			waitFor(7, Arrays.asList(path));
			// Closing removes the path again, leaving the kernel with none.
			WmiWorkbookUtil.tellKernelWorkbookClosed(name, new WmiWorksheetModel(null, 7));
			waitFor(7, Collections.<String> emptyList());
		} finally {
			client.close();
		}
	}
}
