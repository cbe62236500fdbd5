/*
 * Reads, writes and prints Record nodes; PackedRecordDagFactory overrides isPackedRecord to switch
 * all three to the packed form. Fields are stored as a flat run of children: three per field when
 * unpacked and two when packed, starting with the field's name and value. Reading builds that
 * array from the stream under one of two type codes. Writing rebuilds each field as a name = value
 * equation inside a Record or Record[Packed] function call. Printing emits the same call as text.
 */
package com.tallezo.client.dag;

import java.io.IOException;
import java.io.InputStream;

/*
 * Handles the special case of a Record dag (e.g. Record(a=1,b=2))
 */
public class RecordDagFactory extends AbstractDagFactory {
	public Dag readDotm(InputStream in) throws IOException {
		// The dag count is taken before the children are read and is handed to putDag afterwards,
		// while depthPlus and depthMinus bracket the reads.
		int dagCount = DagBuilder.dagCountPlus();
		DagBuilder.depthPlus();
		// The stored count is one more than the number of fields. For example, a stored 3 gives 2
		// fields, which is a 6-element array when unpacked or 4 when packed.
		int count = DagBuilder.parseShortInteger(in) - 1;
		Dag[] dags = new Dag[count * this.getEntryCount()];
		int index = 0;

		for (int i = 0; i < count; i++) {
			dags[index++] = DagBuilder.create(in);
			dags[index++] = DagBuilder.create(in);

			// unpacked records carry a third element per entry
			if (!this.isPackedRecord()) {
				dags[index++] = DagBuilder.create(in);
			}
		}

		Dag dag = Dag.createDag(isPackedRecord() ? 63 : 61, dags, null, false);
		DagBuilder.putDag(dag, dagCount);
		DagBuilder.depthMinus();

		return dag;
	}
	
	public void writeDotm(StringBuffer buffer, Dag theDag) {
		// A positive index means this node has been written before, so only a back reference is
		// emitted.
		int index = isABackref(theDag, theDag.getType());
		if( index > 0) {
			writeBackref(buffer, index);
		} else {
			int len = theDag.getLength();
			int entryCount = this.getEntryCount();
			int numberOfEquationDags = len/entryCount;
			Dag[] equationDags = new Dag[numberOfEquationDags];
			
			for (int i = 0; i < numberOfEquationDags; ++i) {
				// Only name and value go into each equation, so the third child of an unpacked
				// entry is not written. Integer division drops any trailing partial entry.
				equationDags[i] = DagUtil.createEquationDag(theDag.getChild(i*entryCount), theDag.getChild(i*entryCount + 1));
			}
			Dag recordDag = DagUtil.createFunctionDag(isPackedRecord() ? "Record[Packed]" : "Record", equationDags);
			DagBuilder.writeDotm(buffer, recordDag);
		}
	}

	public void linePrint(StringBuffer buffer, Dag dag, WmiLPrintOptions options) {
		if (isPackedRecord()) {
			buffer.append("Record[Packed](");
		} else {
			buffer.append("Record(");
		}

		int entryCount = this.getEntryCount();
		int count = dag.getLength() / entryCount;

		for (int i = 0; i < count; i++) {
			if (i != 0) {
				buffer.append(", ");
			}

			DagBuilder.linePrint(buffer, dag.getChild(i * entryCount), options);

            Dag value = dag.getChild(i*entryCount + 1);
			// A value of type 57 prints the field name alone, with no " = value" part.
			if (value.getType() != 57) {
                buffer.append(" = ");

                // A value whose precedence is 12 or more is wrapped in parentheses, as in "a =
                // (...)".
                boolean needParens = DagBuilder.getPrecedence(value,options) >= 12;
                if(needParens) buffer.append("(");

                DagBuilder.linePrint(buffer, value, options);

                if(needParens) buffer.append(")");
            }
		}
		buffer.append(")");
	}

	protected boolean isPackedRecord() {
		return false;
	}
	
	/**
	 * The stride of one field in the child array. The reader, the writer and the printer all rely
	 * on it.
	 */
	private int getEntryCount() {
		return isPackedRecord() ? 2 : 3;
	}
}
