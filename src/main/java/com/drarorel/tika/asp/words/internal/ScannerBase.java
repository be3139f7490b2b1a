package com.drarorel.tika.asp.words.internal;

/**
 * Replacement policy for characters an encoding cannot map. A text encoding asks it for a fresh
 * {@link CharSource} that is offered each unmappable character (or surrogate pair) and then
 * supplies the characters written in its place.
 */
public abstract class ScannerBase {
	/**
	 * @return the source of replacement characters for one run of unmappable input.
	 */
	public abstract CharSource getReader();

	/**
	 * @return the largest number of characters one replacement can produce.
	 */
	public abstract int getLength();
}
