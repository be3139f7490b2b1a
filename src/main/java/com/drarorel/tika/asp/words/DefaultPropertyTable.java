/*
 * Holds one shared table of fallback property values keyed by integer id, filled once in the
 * private constructor and reached through getInstance(). ParagraphProperties wraps this table in a
 * single StyleRef and makes it the head of every new property list.
 */
package com.drarorel.tika.asp.words;

final class DefaultPropertyTable extends PropertyMap {
	private static DefaultPropertyTable instance = new DefaultPropertyTable();

	private DefaultPropertyTable() {
		this.setItem(0, 0);
		this.setItem(1, 0);
		this.setItem(2, 914400);
		this.setItem(3, Boolean.TRUE);
		this.setItem(4, 3);
		this.setItem(5, Boolean.FALSE);
		this.setItem(6, 0);
		this.setItem(7, Boolean.FALSE);
		this.setItem(8, 0);
		this.setItem(9, 0);
		this.setItem(10, Boolean.FALSE);

		 this.setItem(12, new ScaleValue());
		 this.setItem(13, new ElementRecord());
		 this.setItem(14, new ElementRecord());

		// Id 11 gets no entry here, while id 20, which holds the extensions, is stored as an
		// explicit null.
		this.setItem(20, null);
	}

	static DefaultPropertyTable getInstance() {
		return instance;
	}
}
