/*
 * Describes an assignment node as a binary operator with a fixed number of operands. Its one-line
 * text places the padded " := " operator between the two operands. Its layout is a notation box
 * whose selection data is the default select-all-in-parent setting.
 */
package com.tallezo.client.dag;

import com.tallezo.client.prettyprinter.LayoutFormatter;
import com.tallezo.client.prettyprinter.NotationLayoutBox;
import com.tallezo.client.prettyprinter.selection.StandardSelectionData;

/*
 *  Represents the assignment of one expression to another.
 */
public class AssignDagFactory extends AbstractBinopDagFactory {
	public int getType() {
		return 41;
	}

	public String getStringOperator(WmiLPrintOptions options) {
		return " := "; //$NON-NLS-1$
	}

	public boolean isVariableLength() {
		return false;
	}

	public void linePrint(StringBuffer buffer, Dag dag,
			WmiLPrintOptions options) {
		// The shared infix printer from the parent class does the work, so assignment prints the
		// same way as the other binary operators.
		infixLinePrint(buffer, dag, options);
	}
	
	public int getPrecedence() {
		return 21;
	}
	
	public NotationLayoutBox createNotationBox(LayoutFormatter layoutFormatter) {
		NotationLayoutBox box = NotationLayoutBox.createNotationBox(layoutFormatter, 17); 
		box.setSelectionData(StandardSelectionData.DEFAULT_SELECT_ALL_IN_PARENT);
		
		return box;
	}
}
