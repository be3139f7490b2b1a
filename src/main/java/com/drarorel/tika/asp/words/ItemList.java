/*
 * Holds a list of ItemGroup objects; getItems returns the list itself for callers to fill.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class ItemList {
	private java.util.List<ItemGroup> items = new ArrayList<ItemGroup>();

	public final java.util.List<ItemGroup> getItems() {
		return this.items;
	}
}
