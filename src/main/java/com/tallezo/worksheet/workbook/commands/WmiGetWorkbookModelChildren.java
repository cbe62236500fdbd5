package com.tallezo.worksheet.workbook.commands;

import com.tallezo.worksheet.workbook.explorer.WmiExplorerNode;
import com.tallezo.worksheet.workbook.explorer.tree.WmiConfigurableTreeNodeModel.Mode;
import com.tallezo.worksheet.workbook.protocol.WorkbookModelProtocol.WorkbookModel.ModelType;

import java.util.Comparator;
import java.util.List;

/**
 * Gets the children of a node of a workbook.
 */
public class WmiGetWorkbookModelChildren {
	private final WmiExplorerNode node;

	private final Mode mode;

	private final String filter;

	private final ModelType type;

	private final Comparator<WmiExplorerNode> order;

	/**
	 * @param workbookName
	 *            the node's workbook
	 * @param filter
	 *            keeps only the children whose names contain it; null or empty keeps all
	 * @param type
	 *            keeps only the children of this type; null keeps every type
	 * @param order
	 *            the order of the children; null keeps the workbook's own
	 */
	public WmiGetWorkbookModelChildren(String workbookName, WmiExplorerNode node, Mode mode, String filter,
			ModelType type, Comparator<WmiExplorerNode> order) {
		this.node = node;
		this.mode = mode;
		this.filter = filter;
		this.type = type;
		this.order = order;
	}

	/** @return the List of child nodes */
	public Object execute() {
		List<WmiExplorerNode> children = node.getChildren(mode, filter);
		if (type != null) {
			children.removeIf(child -> child.getModelType() != type);
		}
		if (order != null) {
			children.sort(order);
		}
		return children;
	}
}
