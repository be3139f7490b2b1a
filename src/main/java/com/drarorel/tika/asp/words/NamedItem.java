package com.drarorel.tika.asp.words;

/**
 * The name can be read and set.
 */
interface NamedItem {
	String getName();

	void setName(String name);
}
