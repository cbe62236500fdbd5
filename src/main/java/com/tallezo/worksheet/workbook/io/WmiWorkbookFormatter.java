package com.tallezo.worksheet.workbook.io;

import com.tallezo.mathdoc.exception.WmiFormatException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.util.WmiWorkbookUtil;
import com.tallezo.worksheet.model.WmiImageModel;
import com.tallezo.worksheet.workbook.explorer.WmiExplorerNode;
import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient;
import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient.InstanceNotFoundException;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;

/**
 * Writes models into the workbook of their document.
 */
public class WmiWorkbookFormatter {
	/**
	 * Stores an image model's "image" bytes under its "name" in the workbook of its document, sets
	 * its "reference" attribute to the stored node's URI and writes that URI out. Other models are
	 * not stored. The model's document must be locked for writing.
	 * 
	 * @throws WmiFormatException
	 *             when the image cannot be stored
	 */
	public void format(Writer out, WmiModel model) throws WmiFormatException {
		if (model instanceof WmiImageModel) {
			try {
				WmiAttributeSet attributes = model.getAttributesForRead();
				byte[] image = (byte[]) attributes.getAttribute("image");
				String name = (String) attributes.getAttribute("name");
				WmiExplorerNode node = model.getDocument().getExplorerNode();
				if (image == null || name == null || node == null) {
					throw new WmiFormatException("an image needs bytes, a name and a document in a workbook");
				}
				String reference = WmiWorkbookUtil.WORKBOOK_URI_PROTOCOL_RELATIVE + name;
				WmiWorkbookClient client = WmiWorkbookClient.getInstance(node.getWorkbookName());
				Files.write(client.getFileForURI(reference).toPath(), image);
				model.addAttribute("reference", reference);
				out.write(reference);
			} catch (WmiNoReadAccessException | WmiNoWriteAccessException | InstanceNotFoundException | IOException e) {
				throw new WmiFormatException(e.toString());
			}
		}
	}
}
