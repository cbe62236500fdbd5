package com.tallezo.client.dag;

import java.io.IOException;
import java.io.InputStream;

/*
 * Reads, writes and prints one kind of dag. The dotm form writes each dag as its type code
 * followed by its data or its children; a dag written before in the same top-level dag is
 * written as a back reference to its number.
 */
public abstract class AbstractDagFactory {
	/** Reads the rest of a dag whose type marker was just read. */
	public abstract Dag readDotm(InputStream in) throws IOException;

	public abstract void writeDotm(StringBuffer buffer, Dag theDag);

	public abstract void linePrint(StringBuffer buffer, Dag dag, WmiLPrintOptions options);

	/**
	 * Returns how loosely this kind of dag binds: the larger the number, the looser it binds, and
	 * an operand that binds looser than its operator is printed in parentheses.
	 */
	public int getPrecedence() {
		return 0;
	}

	/**
	 * Reads <code>length</code> children into a new dag of the given type. The dag takes its
	 * number before its children are read, so back references to it resolve to it.
	 */
	protected Dag readDotm(InputStream in, int type, int length) throws IOException {
		int dagCount = DagBuilder.dagCountPlus();
		DagBuilder.depthPlus();
		Dag[] dags = new Dag[length];
		for (int i = 0; i < length; i++) {
			dags[i] = DagBuilder.create(in);
		}
		Dag dag = Dag.createDag(type, dags, null, false);
		DagBuilder.putDag(dag, dagCount);
		DagBuilder.depthMinus();
		return dag;
	}

	/**
	 * Writes the type marker, then the number of children when <code>withLength</code> is
	 * <code>true</code>, then the children. A dag written before is written as a back reference.
	 */
	protected void writeDotm(StringBuffer buffer, Dag theDag, int type, boolean withLength) {
		int index = isABackref(theDag, type);
		if (index > 0) {
			writeBackref(buffer, index);
		} else {
			DagBuilder.writtenCountPlus();
			buffer.append(type).append(' ');
			if (withLength) {
				buffer.append(theDag.getLength()).append(' ');
			}
			for (int i = 0; i < theDag.getLength(); i++) {
				DagBuilder.writeDotm(buffer, theDag.getChild(i));
			}
		}
	}

	/**
	 * Returns the number of the given dag, above 0, when it was already written in the current
	 * top-level dag, and 0 otherwise.
	 */
	protected int isABackref(Dag theDag, int type) {
		Integer index = DagBuilder.getWrittenNumber(theDag);
		return index == null ? 0 : index.intValue();
	}

	protected void writeBackref(StringBuffer buffer, int index) {
		buffer.append(DagBuilder.BACKREF).append(' ').append(index).append(' ');
	}
}
