package com.tallezo.client.dag;

/*
 * A dag that carries data of its own beside its children.
 */
public class HybridDag extends Dag {
	public HybridDag(int type, Object data, Dag[] dags) {
		super(type, data, dags);
	}
}
