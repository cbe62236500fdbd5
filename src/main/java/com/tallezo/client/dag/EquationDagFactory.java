/*
 * Reads, writes and prints equations: exactly two operands, with no count in the dotm form, joined
 * by " = ".
 */
package com.tallezo.client.dag;

/*
 * Handles equations, printed as a = b.
 */
public class EquationDagFactory extends AbstractBinopDagFactory {
	public int getType() {
		return DagBuilder.EQUATION;
	}

	public String getStringOperator(WmiLPrintOptions options) {
		return " = "; //$NON-NLS-1$
	}

	public boolean isVariableLength() {
		return false;
	}

	/**
	 * Sequences bind more loosely (30, 31), so a sequence operand prints in parentheses.
	 */
	public int getPrecedence() {
		return 15;
	}
}
