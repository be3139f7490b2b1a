/*
 * Declares a single no-argument, no-result method that flushes content.
 */
package com.drarorel.tika.asp.words;

interface Flushable {
	void flushContent();
}
