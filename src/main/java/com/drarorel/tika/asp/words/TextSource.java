/*
 * Lets layout code read a node's link target and alternative text without knowing the node's type.
 */
package com.drarorel.tika.asp.words;

/**
 * A node of the layout that links its text: the hyperlink the text leads to and the alternative
 * text shown for it. Either may be null.
 */
interface TextSource
{
	String getHyperlink();

	String getAltText();
}
