/*
 * Adds one int index, with a package-level getter and setter, to CopyableElement; it starts at 0.
 */
package com.drarorel.tika.asp.words;

/**
 * A reference to a font of the theme (a:fontRef): the index of the major or minor font and the
 * colour the text takes.
 */
class IndexedNode extends CopyableElement {
	
	final int getIndex() {
		return index;
	}
	
	final void setIndex(int value) {
		index = value;
	}
	
	private int index;
	
}
