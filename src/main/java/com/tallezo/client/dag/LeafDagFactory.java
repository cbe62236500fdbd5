package com.tallezo.client.dag;

import java.io.IOException;
import java.io.InputStream;

/*
 * Handles dags that are their text alone: names, integers, true and false, and the empty value
 * of a record field.
 */
public class LeafDagFactory extends AbstractDagFactory {
	private final int type;

	public LeafDagFactory(int type) {
		this.type = type;
	}

	public Dag readDotm(InputStream in) throws IOException {
		return Dag.createDag(type, null, DagBuilder.parseText(in), false);
	}

	public void writeDotm(StringBuffer buffer, Dag theDag) {
		buffer.append(theDag.getType()).append(' ').append(DagBuilder.quote(theDag.getData())).append(' ');
	}

	public void linePrint(StringBuffer buffer, Dag dag, WmiLPrintOptions options) {
		buffer.append(dag.getData());
	}
}
