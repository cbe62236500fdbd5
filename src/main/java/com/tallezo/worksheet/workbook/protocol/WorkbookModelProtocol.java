package com.tallezo.worksheet.workbook.protocol;

/**
 * The types of the workbook model.
 */
public final class WorkbookModelProtocol {
	private WorkbookModelProtocol() {
	}

	public static final class WorkbookModel {
		private WorkbookModel() {
		}

		/** The kinds of node in a workbook's tree. */
		public enum ModelType {
			MPLWB_ROOT, MPLWB_WORKBOOK, MPLWB_FOLDER, MPLWB_WORKSHEET, MPLWB_ATTACHMENT
		}
	}
}
