package com.tallezo.worksheet.model;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;

/**
 * An image in a document. Its attributes are "image" (the bytes), "name", and "reference" (where
 * the image is stored).
 */
public class WmiImageModel extends WmiModel {
	public WmiImageModel(WmiMathDocumentModel document) {
		super(document, null);
	}
}
