/*
 * Declares no members, so any class can implement it without adding code.
 */
package com.norsato.zuoche.traffic;

public interface Plannable {
}
