/*
 * Immutable, serializable triple of a type label, display text and integer rank, all fixed by the
 * constructor; nothing here compares or sorts by rank.
 */
package com.norsato.traffic;

import java.io.Serializable;

/**
 * <p>封装带类型的值：类型、表示文字和整型优先级。</p>
 *
 */
public class TypedValue2 implements Serializable {
	/***
	 * <p>类型标识</p>
	 */
	public final String type;
	/**
	 * <p>表示文字</p>
	 */
	public final String text;
	/**
	 * <p>整型优先级</p>
	 */
	public final int rank;

	public TypedValue2(final String type, final String text, final int rank) {
		this.type = type;
		this.text = text;
		this.rank = rank;
	}
}
