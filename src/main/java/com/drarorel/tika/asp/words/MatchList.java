/*
 * Ordered list of attribute value tests, filled through NodeUtils.addItem, iterated in insertion
 * order, and joined into one comma-separated text.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.Iterator;

final class MatchList implements Iterable<AttributeValueTest> {
	private ArrayList<AttributeValueTest> items;

	MatchList() {
		items = new ArrayList();
	}

	/**
	 * Starts with the one given test.
	 */
	MatchList(AttributeValueTest test) {
		this();
		NodeUtils.addItem(items, test);
	}

	@Override
	public final Iterator<AttributeValueTest> iterator() {
		return items.iterator();
	}

	final void add(AttributeValueTest test) {
		NodeUtils.addItem(items, test);
	}

	final int getCount() {
		return items.size();
	}

	/**
	 * The separator goes before every item but the first, so texts a and b give "a, b"; an empty
	 * list gives an empty string.
	 */
	final String joinTexts() {
		StringBuilder builder = new StringBuilder();
		boolean isFirst = true;
		for (AttributeValueTest item : items) {
			if (!isFirst)
				NodeUtils.append(builder, ", ");

			isFirst = false;
			NodeUtils.append(builder, item.getText());
		}
		return builder.toString();
	}
}
