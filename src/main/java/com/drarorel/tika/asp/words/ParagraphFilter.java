/*
 * Decides for each paragraph whether to accept it; reset clears any state kept between calls.
 */
package com.drarorel.tika.asp.words;

interface ParagraphFilter {

	boolean accept(Paragraph paragraph);

	void reset();
}
