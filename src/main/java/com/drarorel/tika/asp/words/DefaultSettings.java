/*
 * Holds one shared PropertyMap pre-filled with default values for integer keys 0 through 19,
 * mixing ints, booleans and an Angle; callers reach it only through getInstance, since the
 * constructor is private.
 */
package com.drarorel.tika.asp.words;

final class DefaultSettings extends PropertyMap {
	
	static DefaultSettings getInstance() {
		return instance;
	}

	/**
	 * Built once during class initialization, so every getInstance call returns this same object
	 * and anything done to it is seen by all callers.
	 */
	private static DefaultSettings instance = new DefaultSettings();

	private DefaultSettings() {
		super.setItem(0, 0);
		super.setItem(1, false);
		super.setItem(2, false);
		super.setItem(3, 1);
		super.setItem(4, 0);
		super.setItem(5, false);
		super.setItem(6, false);
		super.setItem(7, false);
		super.setItem(8, new Angle());
		super.setItem(9, false);
		super.setItem(10, 0);
		super.setItem(11, 0);
		super.setItem(12, 0);
		super.setItem(13, 0);
		super.setItem(14, 0);
		super.setItem(15, false);
		super.setItem(16, 91440);
		super.setItem(17, 45720);
		super.setItem(18, 91440);
		super.setItem(19, 45720);
	}
}
