/*
 * Reads and writes a call as its child count, then its children with the function's name first,
 * and prints it as name(args).
 */
package com.tallezo.client.dag;

import java.io.IOException;
import java.io.InputStream;

/*
 * Handles function calls: the function's name, then its arguments; printed as f(x, y).
 */
public class FunctionDagFactory extends AbstractDagFactory {
	public Dag readDotm(InputStream in) throws IOException {
		// The count includes the name, so f(x, y) has length 3.
		return readDotm(in, DagBuilder.FUNCTION, DagBuilder.parseShortInteger(in));
	}

	public void writeDotm(StringBuffer buffer, Dag theDag) {
		writeDotm(buffer, theDag, DagBuilder.FUNCTION, true);
	}

	public void linePrint(StringBuffer buffer, Dag dag, WmiLPrintOptions options) {
		DagBuilder.linePrint(buffer, dag.getChild(0), options);
		buffer.append("(");
		// Starts at 1 because child 0 is the name printed above, so a call with no arguments
		// prints as f().
		for (int i = 1; i < dag.getLength(); i++) {
			if (i > 1) {
				buffer.append(", ");
			}
			DagBuilder.linePrint(buffer, dag.getChild(i), options);
		}
		buffer.append(")");
	}
}
