package com.tallezo.worksheet.workbook.explorer;

import com.tallezo.worksheet.workbook.explorer.tree.WmiConfigurableTreeNodeModel.Mode;
import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient;
import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient.InstanceNotFoundException;
import com.tallezo.worksheet.workbook.protocol.WorkbookModelProtocol.WorkbookModel.ModelType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A node of an open workbook's tree: the ROOT node holds the WORKBOOK node, the workbook itself,
 * which holds its folders, worksheets and attachments.
 */
public class WmiExplorerNode {
	private final String workbookName;

	private final ModelType modelType;

	private final File file;

	private final long id;

	private WmiExplorerNode(String workbookName, ModelType modelType, File file, long id) {
		this.workbookName = workbookName;
		this.modelType = modelType;
		this.file = file;
		this.id = id;
	}

	/**
	 * Returns the node that stands for a whole workbook: its ROOT node for that type, or else its
	 * WORKBOOK node.
	 * 
	 * @return the node, or null when the workbook is not open
	 */
	public static WmiExplorerNode nodeFactory(String workbookName, ModelType type) {
		try {
			WmiWorkbookClient client = WmiWorkbookClient.getInstance(workbookName);
			if (type == ModelType.MPLWB_ROOT) {
				return new WmiExplorerNode(workbookName, type, client.getFolder(), 0);
			}
			return nodeForFile(client, client.getFolder());
		} catch (InstanceNotFoundException e) {
			return null;
		}
	}

	/** Returns the node of a file or folder of an open workbook. */
	public static WmiExplorerNode nodeForFile(WmiWorkbookClient client, File file) {
		ModelType type = ModelType.MPLWB_ATTACHMENT;
		if (file.equals(client.getFolder())) {
			type = ModelType.MPLWB_WORKBOOK;
		} else if (file.isDirectory()) {
			type = ModelType.MPLWB_FOLDER;
		} else if (file.getName().endsWith(".mw")) {
			type = ModelType.MPLWB_WORKSHEET;
		}
		return new WmiExplorerNode(client.getName(), type, file, client.getNodeId(file));
	}

	public String getWorkbookName() {
		return workbookName;
	}

	/** Returns the node's id, unique and stable within its workbook while it is open. */
	public long getId() {
		return id;
	}

	public ModelType getModelType() {
		return modelType;
	}

	public List<WmiExplorerNode> getChildren() {
		return getChildren(Mode.BROWSER, null);
	}

	/**
	 * Returns the children of this node, in name order.
	 * 
	 * @param mode
	 *            the mode the tree is shown in; every mode shows every child
	 * @param filter
	 *            keeps only the children whose names contain it; null or empty keeps all
	 * @return the children; none when the workbook is closed
	 */
	public List<WmiExplorerNode> getChildren(Mode mode, String filter) {
		List<WmiExplorerNode> children = new ArrayList<WmiExplorerNode>();
		try {
			WmiWorkbookClient client = WmiWorkbookClient.getInstance(workbookName);
			if (modelType == ModelType.MPLWB_ROOT) {
				children.add(nodeForFile(client, file));
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				Arrays.sort(files);
				for (File child : files) {
					if (filter == null || child.getName().contains(filter)) {
						children.add(nodeForFile(client, child));
					}
				}
			}
		} catch (InstanceNotFoundException e) {
			// a closed workbook has no children
		}
		return children;
	}

	public String toString() {
		return file.getName();
	}
}
