package com.tallezo.client.dag;

/*
 * Handles string dags, such as a module's description; they print in double quotes.
 */
public class StringDagFactory extends LeafDagFactory {
	public StringDagFactory() {
		super(DagBuilder.STRING);
	}

	public void linePrint(StringBuffer buffer, Dag dag, WmiLPrintOptions options) {
		buffer.append(DagBuilder.quote(dag.getData()));
	}
}
