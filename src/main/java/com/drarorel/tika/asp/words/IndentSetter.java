/*
 * Callback that receives an integer indent value to apply.
 */
package com.drarorel.tika.asp.words;

interface IndentSetter {

	void setIndent(int indent);
}
