package com.tallezo.client.dag;

/*
 * Handles a reference to a parameter, local, lexical or export of the procedure or module being
 * printed. Its text is the 1-based index of the name in that frame, and it prints as that name.
 */
public class ReferenceDagFactory extends LeafDagFactory {
	private final int frame;

	/**
	 * @param frame
	 *            one of the ProcDagFactory *_FRAME constants
	 */
	public ReferenceDagFactory(int type, int frame) {
		super(type);
		this.frame = frame;
	}

	public void linePrint(StringBuffer buffer, Dag dag, WmiLPrintOptions options) {
		DagBuilder.linePrint(buffer, ProcDagFactory.getName(frame, DagUtil.parseInt(dag)), options);
	}
}
