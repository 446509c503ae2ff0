/*
 * Serializable, immutable group of three ints set once in the constructor; no meaning is given to
 * any position here.
 */
package com.norsato.traffic;

import java.io.Serializable;

/**
 * <p>三元整型</p>
 */
public class IntTriple implements Serializable {
	public final int first;
	public final int second;
	public final int third;
	
	public IntTriple(final int first, final int second, final int third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
