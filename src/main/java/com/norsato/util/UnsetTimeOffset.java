/*
 * Prints as "-"; appendTo relies on this override to avoid recursing through TimeOffset.toString.
 */
package com.norsato.util;

final class UnsetTimeOffset extends TimeOffset {
	@Override
	public final String toString() {
		return "-";
	}
}
