/*
 * Declares a lookup that maps a string name to a double value.
 */
package com.drarorel.tika.asp.words;

interface DoubleLookup {
	double lookupDouble(String name);
}
