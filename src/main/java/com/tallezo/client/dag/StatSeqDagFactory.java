package com.tallezo.client.dag;

/*
 * Handles statement sequences, such as a module's body; statements are separated by "; ".
 */
public class StatSeqDagFactory extends AbstractBinopDagFactory {
	public int getType() {
		return DagBuilder.STATSEQ;
	}

	public String getStringOperator(WmiLPrintOptions options) {
		return "; "; //$NON-NLS-1$
	}

	public boolean isVariableLength() {
		return true;
	}

	public int getPrecedence() {
		return 31;
	}
}
