/*
 * Fills one shared property map with the fallback line values, one for each key 0 to 9, and
 * getDefault returns that single instance to every caller.
 */
package com.drarorel.tika.asp.words;

final class DefaultLineStyle extends PropertyMap {
	private DefaultLineStyle() {
		setItem(3, 2);
		setItem(6, 255);
		setItem(0, 0.0);
		setItem(2, 0);
		setItem(4, false);
		setItem(5, new LineDashStyle());
		setItem(1, 0.0);
		setItem(9, new NoShading());
		setItem(7, new ArrowHead());
		setItem(8, new ContentNode());
	}

	static DefaultLineStyle getDefault() {
		return INSTANCE;
	}

	private static DefaultLineStyle INSTANCE = new DefaultLineStyle();
}
