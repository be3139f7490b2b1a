/*
 * Base for one charset recogniser; the detector asks each subclass for its name and a match, and
 * getLanguage defaults to no language.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * One charset the detector can recognise: it scores the detector's filtered input and, when the
 * data fits, gives a match with its confidence.
 */
public abstract class CharsetProber {

	/** The charset name, as a CharsetMatch reports it. */
	public abstract String getName();

	/**
	 * The ISO code of the language the data looked like, or null when the charset does not tell
	 * one language from another.
	 */
	public String getLanguage() {
		// Subclasses that can tell languages apart override this.
		return null;
	}

	/** The match with its confidence (1-100), or null when the data does not fit this charset. */
	public abstract CharsetMatch detect(CharsetDetector det);
}
