/*
 * Declares one conversion method that returns the internal Supplier type.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Supplier;

interface CoreConvertible {
	Supplier toCore();
}
