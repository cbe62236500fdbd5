package com.tallezo.client.dag;

import java.util.Arrays;
import java.util.Objects;

/*
 * A node of an expression dag: a type code, optional data (the text of a leaf) and optional
 * children.
 */
public class Dag implements Cloneable {
	protected int theType;

	protected Object theData;

	protected Dag[] theDags;

	/** The plain form of this dag, made on demand and cached. */
	protected Dag normalized;

	public Dag(int type, Object data, Dag[] dags) {
		theType = type;
		theData = data;
		theDags = dags;
	}

	/**
	 * Creates a dag of the given type; type 38 gives an RtableDag.
	 * 
	 * @param copyChildren
	 *            <code>true</code> to store a copy of the children array rather than the array itself
	 */
	public static Dag createDag(int type, Dag[] dags, Object data, boolean copyChildren) {
		if (copyChildren && dags != null) {
			dags = dags.clone();
		}
		Dag dag;
		if (type == 38) {
			dag = new RtableDag();
			dag.theData = data;
			dag.theDags = dags;
		} else {
			dag = new Dag(type, data, dags);
		}
		return dag;
	}

	public int getType() {
		return theType;
	}

	/** Returns the data of this dag as a String, or null if it has none. */
	public String getData() {
		return theData == null ? null : theData.toString();
	}

	/** Returns the number of children. */
	public int getLength() {
		return theDags == null ? 0 : theDags.length;
	}

	public Dag getChild(int index) {
		return theDags[index];
	}

	/** Returns a dag of the same type that shares this dag's data and children. */
	public Dag copy() {
		return new Dag(theType, theData, theDags);
	}

	/** Returns a deep copy: every child is cloned in turn. */
	public Dag clone() {
		Dag clone;
		try {
			clone = (Dag) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
		clone.normalized = null;
		if (theDags != null) {
			clone.theDags = new Dag[theDags.length];
			for (int i = 0; i < theDags.length; i++) {
				clone.theDags[i] = theDags[i] == null ? null : theDags[i].clone();
			}
		}
		return clone;
	}

	/** Two dags are equal when their types, data and children are. */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Dag)) {
			return false;
		}
		Dag other = (Dag) obj;
		return theType == other.theType && Objects.equals(getData(), other.getData())
				&& Arrays.equals(theDags, other.theDags);
	}

	public int computeHashCode() {
		return 31 * (31 * theType + Objects.hashCode(getData())) + Arrays.hashCode(theDags);
	}

	public int hashCode() {
		return computeHashCode();
	}

	/** Drops the children, the data and the cached normalized form. */
	public void dispose() {
		theDags = null;
		theData = null;
		normalized = null;
	}

	/** A debug dump of the dag and its children. */
	public String toString() {
		StringBuffer buffer = new StringBuffer(DagBuilder.CLASS_NAMES[theType] + "(" + theType + ")");
		if (theData != null) {
			buffer.append(" \"" + theData + "\"");
		}
		for (int i = 0; i < getLength(); i++) {
			buffer.append(i == 0 ? " [" : ", ").append(theDags[i]);
		}
		return buffer.append(getLength() > 0 ? "]" : "").toString();
	}
}
