/*
 * One shared PropertyMap gives every run property key its starting value; RunProperties wraps
 * getInstance() in a StyleRef and sets it as the head of each new run's list.
 */
package com.drarorel.tika.asp.words;

final class DefaultRunProperties extends PropertyMap {

	private static DefaultRunProperties INSTANCE = new DefaultRunProperties();

	/**
	 * Keys whose RunProperties getters unbox (0, 1, 2, 4, 7, 10, 16, 18, 35, 36) all get boxed
	 * non-null values here; key 28 is never set.
	 */
	private DefaultRunProperties() {
		setItem(0, 0);
		setItem(1, false);
		setItem(2, 0D);
		setItem(3, "");
		setItem(4, 0);
		setItem(5, false);
		setItem(6, false);
		setItem(7, false);
		setItem(8, new Percent());
		setItem(9, false);
		setItem(10, 0);
		setItem(11, false);
		setItem(12, false);
		setItem(13, true);
		setItem(14, Integer.MIN_VALUE);
		setItem(15, new Percent());
		setItem(16, 0);
		setItem(17, new Percent(1800));
		setItem(18, 0);
		setItem(19, null);
		setItem(20, new LineFormat());
		setItem(21, null);
		setItem(22, null);
		setItem(23, null);
		setItem(24, null);
		setItem(25, null);
		setItem(26, null);
		setItem(27, null);
		setItem(29, null);
		setItem(30, false);
		setItem(31, new LineFormat());
		setItem(32, false);
		setItem(33, false);
		setItem(34, null);
		setItem(35, 0);
		setItem(36, 0);
	}

	static DefaultRunProperties getInstance() {
		return INSTANCE;
	}
}
