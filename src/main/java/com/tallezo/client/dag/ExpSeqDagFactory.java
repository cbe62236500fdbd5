package com.tallezo.client.dag;

/*
 * Handles expression sequences, such as a module's parameter, local, export, global and option
 * lists; they print comma-separated.
 */
public class ExpSeqDagFactory extends AbstractBinopDagFactory {
	public int getType() {
		return DagBuilder.EXPSEQ;
	}

	public String getStringOperator(WmiLPrintOptions options) {
		return ", "; //$NON-NLS-1$
	}

	public boolean isVariableLength() {
		return true;
	}

	public int getPrecedence() {
		return 30;
	}
}
