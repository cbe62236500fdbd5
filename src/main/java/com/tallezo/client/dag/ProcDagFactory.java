package com.tallezo.client.dag;

import java.util.Stack;

/*
 * Keeps the frames of the procedures and modules being printed, so that references to their
 * parameters, locals, lexicals and exports print as the names they stand for.
 */
public class ProcDagFactory {
	public static final int PARAM_FRAME = 0;
	public static final int LOCAL_FRAME = 1;
	public static final int LEXICAL_FRAME = 2;
	public static final int EXPORT_FRAME = 3;

	private static final Stack<Dag[]> stacks = new Stack<Dag[]>();

	/** Pushes a frame: the sequences of names that references inside it are resolved against. */
	public static void addToStacks(Dag params, Dag locals, Dag lexicals, Dag exports) {
		stacks.push(new Dag[] { params, locals, lexicals, exports });
	}

	/** Pops the frame pushed last. */
	public static void removeStacks() {
		stacks.pop();
	}

	/** Returns the name at the 1-based index of the given kind in the frame pushed last. */
	static Dag getName(int frame, int index) {
		return stacks.peek()[frame].getChild(index - 1);
	}
}
