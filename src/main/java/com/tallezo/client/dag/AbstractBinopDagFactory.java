package com.tallezo.client.dag;

import java.io.IOException;
import java.io.InputStream;

/*
 * Handles dags whose operands are printed joined by an operator: two operands, or any number of
 * them when the kind is of variable length.
 */
public abstract class AbstractBinopDagFactory extends AbstractDagFactory {
	public abstract int getType();

	public abstract String getStringOperator(WmiLPrintOptions options);

	/** Variable-length kinds write their operand count first. */
	public abstract boolean isVariableLength();

	public Dag readDotm(InputStream in) throws IOException {
		int length = isVariableLength() ? DagBuilder.parseShortInteger(in) : 2;
		return readDotm(in, getType(), length);
	}

	public void writeDotm(StringBuffer buffer, Dag theDag) {
		writeDotm(buffer, theDag, getType(), isVariableLength());
	}

	public void linePrint(StringBuffer buffer, Dag dag, WmiLPrintOptions options) {
		infixLinePrint(buffer, dag, options);
	}

	/**
	 * Prints the operands joined by the operator; an operand that binds looser than the operator
	 * is put in parentheses.
	 */
	protected void infixLinePrint(StringBuffer buffer, Dag dag, WmiLPrintOptions options) {
		for (int i = 0; i < dag.getLength(); i++) {
			if (i > 0) {
				buffer.append(getStringOperator(options));
			}
			Dag operand = dag.getChild(i);
			boolean needParens = DagBuilder.getPrecedence(operand, options) > getPrecedence();
			if (needParens) {
				buffer.append("(");
			}
			DagBuilder.linePrint(buffer, operand, options);
			if (needParens) {
				buffer.append(")");
			}
		}
	}
}
