package com.tallezo.client.dag;

/*
 * Builds and reads common dags.
 */
public class DagUtil {
	/** Returns whether the dag is null or the empty dag, an empty expression sequence. */
	public static boolean isNull(Dag dag) {
		return dag == null || (dag.getType() == DagBuilder.EXPSEQ && dag.getLength() == 0);
	}

	public static Dag createEquationDag(Dag left, Dag right) {
		return Dag.createDag(DagBuilder.EQUATION, new Dag[] { left, right }, null, false);
	}

	/** Returns the call of the named function with the given arguments. */
	public static Dag createFunctionDag(String name, Dag[] args) {
		Dag[] dags = new Dag[args.length + 1];
		dags[0] = Dag.createDag(DagBuilder.NAME, null, name, false);
		System.arraycopy(args, 0, dags, 1, args.length);
		return Dag.createDag(DagBuilder.FUNCTION, dags, null, false);
	}

	/** Returns the value of an integer dag. */
	public static int parseInt(Dag dag) {
		return Integer.parseInt(dag.getData());
	}

	public static Dag createBooleanDag(boolean value) {
		return Dag.createDag(DagBuilder.TRUEFALSE, null, String.valueOf(value), false);
	}
}
