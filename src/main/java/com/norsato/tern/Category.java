package com.norsato.tern;

/**
 * A named category with its place in the list of categories.
 */
public class Category {
	private final String name;
	private final int order;

	public Category(String name, int order) {
		this.name = name;
		this.order = order;
	}

}
