/*
 * Reads dags in turn from the dotm file named by args[0] and prints each on one line until the
 * input ends. When args[1] names a workbook, it opens a client on it and shows a view of each of
 * its documents in one window. It then prints the documents and what WmiWorkbookUtil reports
 * before and after that window is disposed.
 */
package com.tallezo.example;

import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagBuilder;
import com.tallezo.client.dag.WmiLPrintOptions;
import com.tallezo.util.WmiWorkbookUtil;
import com.tallezo.worksheet.components.WmiWorksheetWindow;
import com.tallezo.worksheet.model.WmiWorksheetModel;
import com.tallezo.worksheet.view.WmiWorksheetView;
import com.tallezo.worksheet.workbook.explorer.WmiExplorerNode;
import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient;
import com.tallezo.worksheet.workbook.protocol.WorkbookModelProtocol.WorkbookModel.ModelType;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints each dag of the dotm file named first on the command line on one line. Given a workbook
 * name too, it opens that workbook and its worksheets in a window, and prints what the workbook
 * utilities say of it.
 */
public class LinePrintDotm {
	public static void main(String[] args) throws Exception {
		try (InputStream in = new BufferedInputStream(new FileInputStream(args[0]))) {
			while (true) {
				Dag dag;
				try {
					// DagBuilder.create throws EOFException when the input ends where a number is
					// expected, which is how the end of the file is found.
					dag = DagBuilder.create(in);
				} catch (EOFException e) {
					break;
				}
				System.out.println(DagBuilder.lPrint(dag, new WmiLPrintOptions()));
			}
		}
		if (args.length > 1) {
			String name = args[1];
			WmiWorkbookClient client = WmiWorkbookClient.newInstance(name);
			List<WmiExplorerNode> documents = WmiWorkbookUtil.getDocuments(WmiExplorerNode.nodeFactory(name, ModelType.MPLWB_ROOT));
			List<WmiWorksheetView> views = new ArrayList<WmiWorksheetView>();
			for (WmiExplorerNode document : documents) {
				views.add(new WmiWorksheetView(new WmiWorksheetModel(document, 1)));
			}
			WmiWorksheetWindow window = new WmiWorksheetWindow(views.toArray(new WmiWorksheetView[0]));
			System.out.println("documents: " + documents);
			System.out.println("multiple documents: " + WmiWorkbookUtil.hasMultipleDocuments(WmiWorkbookUtil.getFirstView(views)));
			// The question is asked once with the window open and once after its frame is
			// disposed, so the two answers can be compared.
			System.out.println("can close with its window open: " + WmiWorkbookUtil.canCloseWorkbook(name));
			window.getFrameWindow().dispose();
			System.out.println("can close with its window closed: " + WmiWorkbookUtil.canCloseWorkbook(name));
			// The client, opened first, is closed only after every query on the workbook.
			client.close();
		}
	}
}
