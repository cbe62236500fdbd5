/*
 * Reads, writes and prints module definition nodes, whose ten child slots are named by the index
 * constants. The dotm reader and writer hand a fixed type code and slot count to the inherited
 * routines. linePrint has two modes. The full mode prints "module name() ... end module" with
 * description, local, export, global and option sections before the body. The context-menu mode
 * prints only a backquoted name or a pointto() reference. The full mode pushes the module's
 * parameter, local, lexical and export lists onto ProcDagFactory's stacks before the body and pops
 * them after it, so those two calls must stay paired.
 */
package com.tallezo.client.dag;

import com.tallezo.client.prettyprinter.LayoutBox;
import com.tallezo.client.prettyprinter.LayoutFormatter;
import com.tallezo.client.prettyprinter.NotationLayoutBox;

import java.io.IOException;
import java.io.InputStream;

public class ModdefDagFactory extends AbstractDagFactory {

	/**
	 * Slot count passed to the inherited reader. Index 9 has no named constant here.
	 */
	public static final int MODDEF_LENGTH = 10;
	public static final int PARAM_INDEX = 0;
	public static final int LOCAL_INDEX = 1;
	public static final int OPTION_INDEX = 2;
	public static final int EXPORT_INDEX = 3;
	public static final int STATSEQ_INDEX = 4;
	public static final int DESCRIPTION_INDEX = 5;
	public static final int GLOBAL_INDEX = 6;
	public static final int LEXICAL_INDEX = 7;
	public static final int NAME_INDEX = 8;

    public Dag readDotm(InputStream in) throws IOException {
        return this.readDotm(in, 39, MODDEF_LENGTH);
    }
    
    public void writeDotm(StringBuffer buffer, Dag theDag) {
        this.writeDotm(buffer, theDag, 39, false);
    }

	public void linePrint(StringBuffer buffer, Dag d, WmiLPrintOptions options) {
		if (!options.isForContextMenu()) {
			buffer.append("module ");

			Dag name = d.getChild(NAME_INDEX);
			// calculateLength is used rather than getLength because a name leaf keeps its text as
			// data and may report length 0. Names starting with "_m" count as empty, so hidden
			// modules print with no name.
			if (calculateLength(name) > 0) {
				DagBuilder.linePrint(buffer, name, options);
				buffer.append(" ");
			}
			// the parameter list is not printed
			buffer.append("(");
			buffer.append(") ");

			Dag desc = d.getChild(DESCRIPTION_INDEX);
			// Only the description slot is checked for null; the other sections are read without a
			// null check.
			if (!DagUtil.isNull(desc) && desc.getLength() > 0) {
				buffer.append("description ");
				DagBuilder.linePrint(buffer, desc, options);
				buffer.append("; ");
			}
			Dag local = d.getChild(LOCAL_INDEX);
			if (local.getLength() > 0) {
				buffer.append("local ");
				DagBuilder.linePrint(buffer, local, options);
				buffer.append("; ");
			}
			Dag export = d.getChild(EXPORT_INDEX);
			if (export.getLength() > 0) {
				buffer.append("export ");
				DagBuilder.linePrint(buffer, export, options);
				buffer.append(";");
				buffer.append(" ");
			}
			Dag global = d.getChild(GLOBAL_INDEX);
			if (global.getLength() > 0) {
				buffer.append("global ");
				DagBuilder.linePrint(buffer, global, options);
				buffer.append("; ");
			}
			Dag option = d.getChild(OPTION_INDEX);
			if (option.getLength() > 0) {
				buffer.append("option ");
				DagBuilder.linePrint(buffer, option, options);
				buffer.append(";");
				buffer.append(" ");
			}
			
			// We need to disambiguate tics _, since this case introduces a new
			// lexical receiver context.  _x produced here means something different
			// than _x in the parent context...
			ProcDagFactory.addToStacks(d.getChild(PARAM_INDEX), d.getChild(LOCAL_INDEX), d.getChild(LEXICAL_INDEX), d.getChild(EXPORT_INDEX));
			Dag statSeq = d.getChild(STATSEQ_INDEX);
			if (statSeq.getLength() > 0) {
				buffer.append(" ");
				DagBuilder.linePrint(buffer, statSeq, options);
				buffer.append(" ");
			}
			buffer.append("end module");
			// Pops what addToStacks pushed, after the body has been printed in the module's
			// context.
			ProcDagFactory.removeStacks();
		} else {
			// Context-menu mode prints only a reference to the module, never its sections or body.
			Dag name = d.getChild(NAME_INDEX);
			if (calculateLength(name) > 0) {
				buffer.append("`");
				DagBuilder.linePrint(buffer, name, options);
				buffer.append("`");
			} else {
				// For an unnamed module, a name leaf such as "_m1234" prints as "pointto(1234)". A
				// null name, a name of two characters or fewer, or one without the prefix prints
				// nothing.
				String text = name.getData();
				if (text != null && 
					text.length() > 2 &&
					text.startsWith("_m")) {
					// hidden module: print a pointto() reference to it
					buffer.append("pointto(");
					buffer.append(text.substring(2));
					buffer.append(")");
				}
			}
		}
	}
	
	/**
	 * Calculate length of Dag, leaf dags are often 0 length, this counts the length as they are usually present for a
	 * conceptual child.
	 */	
    public static int calculateLength(Dag dag) {
    	// Examples: data "foo" gives 3, data "_mX" gives 0, a compound name with 2 children gives
    	// 3, and one with no children gives 0.
    	int length = 0;
    	if (dag.getData() != null) {
    		if(dag.getData().startsWith("_m")) {
        		length = 0;
    		} else {
				length = dag.getData().length();
    		}
    	} else {
	    	length = dag.getLength();
	    	if (length > 0) {
	    		length++;
	    	}
    	}
    	return length;
    }
    
	public int getPrecedence() {
		return 1;
	}

	public LayoutBox createLayout(LayoutFormatter layoutFormatter, Dag dag) {
		// The layout is the linePrint text, made with a fresh options object, inside a custom box,
		// so changes to linePrint also change what is shown.
		return NotationLayoutBox.createCustomBox(layoutFormatter, DagBuilder.lPrint(dag, new WmiLPrintOptions()));
	}
}
