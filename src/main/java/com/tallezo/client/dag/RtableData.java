package com.tallezo.client.dag;

import java.util.Arrays;
import java.util.Objects;

/*
 * The element data of an rtable, with the name of the array it was created from, if any.
 */
public class RtableData {
	private double[] elements;

	private String namedArray;

	public RtableData(double[] elements, String namedArray) {
		this.elements = elements;
		this.namedArray = namedArray;
	}

	/** Returns the name of the array, or null for an unnamed one. */
	public String getNamedArray() {
		return namedArray;
	}

	/** Returns a deep copy. */
	public RtableData clone() {
		return new RtableData(elements == null ? null : elements.clone(), namedArray);
	}

	public boolean equals(Object obj) {
		return obj instanceof RtableData && Arrays.equals(elements, ((RtableData) obj).elements)
				&& Objects.equals(namedArray, ((RtableData) obj).namedArray);
	}

	public int hashCode() {
		return Arrays.hashCode(elements) ^ Objects.hashCode(namedArray);
	}

	public String toString() {
		return "RtableData " + Arrays.toString(elements);
	}
}
