/*
 * Holds two values of independent types, fixed at construction and read back through getFirst and
 * getSecond.
 */
package com.tallezo.worksheet.util;

/**
 * A pair of values.
 */
public class WmiTuple<A, B> {
	private final A first;

	private final B second;

	public WmiTuple(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}
}
