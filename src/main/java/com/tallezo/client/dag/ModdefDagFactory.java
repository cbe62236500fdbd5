package com.tallezo.client.dag;

import com.tallezo.client.prettyprinter.LayoutBox;
import com.tallezo.client.prettyprinter.LayoutFormatter;
import com.tallezo.client.prettyprinter.NotationLayoutBox;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads, writes and prints module definitions; children are addressed by the *_INDEX constants,
 * and the dotm form holds MODDEF_LENGTH of them.
 */
public class ModdefDagFactory extends AbstractDagFactory {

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
    
    public void writeDotm(StringBuffer moveTo, Dag theDag) {
        this.writeDotm(moveTo, theDag, 39, false);
    }

	/**
	 * For a context menu only a reference to the module is printed: its name in backquotes, or
	 * pointto(...) for a hidden _m name. Otherwise the whole module is printed on one line, with
	 * an empty parameter list.
	 */
	public void linePrint(StringBuffer moveTo, Dag d, WmiLPrintOptions options) {
		String nbsp = " ";
		
		if (!options.isForContextMenu()) {
			moveTo.append("module ");

			Dag name = d.getChild(NAME_INDEX);
			// calculateLength returns 0 for names starting with _m, so hidden names are left out
			// of the header.
			if (calculateLength(name) > 0) {
				DagBuilder.linePrint(moveTo, name, options);
				moveTo.append(nbsp);
			}
			// the parameter list is not printed
			moveTo.append("(");
			moveTo.append(") ");

			Dag desc = d.getChild(DESCRIPTION_INDEX);
			// Only the description is checked for a null dag; the local, export, global, option
			// and statement-sequence children are read without a check, so they must be present.
			if (!DagUtil.isNull(desc) && desc.getLength() > 0) {
				moveTo.append("description ");
				DagBuilder.linePrint(moveTo, desc, options);
				moveTo.append(";" + nbsp);
			}
			Dag local = d.getChild(LOCAL_INDEX);
			if (local.getLength() > 0) {
				moveTo.append("local ");
				DagBuilder.linePrint(moveTo, local, options);
				moveTo.append("; ");
			}
			Dag export = d.getChild(EXPORT_INDEX);
			if (export.getLength() > 0) {
				moveTo.append("export ");
				DagBuilder.linePrint(moveTo, export, options);
				moveTo.append(";");
				moveTo.append(nbsp);
			}
			Dag global = d.getChild(GLOBAL_INDEX);
			if (global.getLength() > 0) {
				moveTo.append("global ");
				DagBuilder.linePrint(moveTo, global, options);
				moveTo.append(";" + nbsp);
			}
			Dag option = d.getChild(OPTION_INDEX);
			if (option.getLength() > 0) {
				moveTo.append("option ");
				DagBuilder.linePrint(moveTo, option, options);
				moveTo.append(";");
				moveTo.append(nbsp);
			}
			
			// We need to disambiguate tics _, since this case introduces a new
			// lexical receiver context.  _x produced here means something different
			// than _x in the parent context...
			ProcDagFactory.addToStacks(d.getChild(PARAM_INDEX), d.getChild(LOCAL_INDEX), d.getChild(LEXICAL_INDEX), d.getChild(EXPORT_INDEX));
			Dag statSeq = d.getChild(STATSEQ_INDEX);
			if (statSeq.getLength() > 0) {
				moveTo.append(" ");
				DagBuilder.linePrint(moveTo, statSeq, options);
				moveTo.append(" ");
			}
			moveTo.append("end module");
			// Pairs with addToStacks above, so statements printed afterwards see the parent
			// context again.
			ProcDagFactory.removeStacks();
		} else {
			Dag name = d.getChild(NAME_INDEX);
			if (calculateLength(name) > 0) {
				moveTo.append("`");
				DagBuilder.linePrint(moveTo, name, options);
				moveTo.append("`");
			} else {
				String text = name.getData();
				// Requiring more than two characters guarantees text follows the _m prefix.
				if (text != null && 
					text.length() > 2 &&
					text.startsWith("_m")) {
					// hidden module: print a pointto() reference to it
					moveTo.append("pointto(");
					// Drops the _m prefix, e.g. _m1234 prints pointto(1234).
					moveTo.append(text.substring(2));
					moveTo.append(")");
				}
			}
		}
	}
	
	/**
	 * Calculate length of Dag, leaf dags are often 0 length, this counts the length as they are usually present for a
	 * conceptual child.
	 */	
    public static int calculateLength(Dag dag) {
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
		// The module is not laid out as notation; its line-printed text is placed in a custom box.
		return NotationLayoutBox.createCustomBox(layoutFormatter, DagBuilder.lPrint(dag, new WmiLPrintOptions()));
	}
}
