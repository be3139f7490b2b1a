/*
 * Holds a name and a list of diagram layout items, and copy makes a clone whose item list is a new
 * list built from each item's own copy, so the clone never shares the list object with this style.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class NamedStyle extends BaseNode implements Cloneable {
	final String getName() { return name; }
	final void setName(String value) { name = value; }

	final ArrayList<DiagramLayoutItem> getItems() { return items; }
	final void setItems(ArrayList<DiagramLayoutItem> value) { items = value; }
	
	/**
	 * Needs items to be set first, since items.size() is called without a null check.
	 */
	final NamedStyle copy() {
		NamedStyle copy = (NamedStyle) memberwiseClone();
		copy.items = 
				new ArrayList<DiagramLayoutItem>(items.size());
		for(DiagramLayoutItem shape: items) {
			NodeUtils.addItem(copy.items, shape.copy());
		}
		return copy;
	}
	
	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
	
	private String name;
	private ArrayList<DiagramLayoutItem> items;
}
