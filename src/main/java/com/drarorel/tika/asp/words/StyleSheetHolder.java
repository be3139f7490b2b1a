/*
 * Declares one getter returning the style sheet as a FormatSource.
 */
package com.drarorel.tika.asp.words;

interface StyleSheetHolder {
	FormatSource getStyleSheet();
}
