package com.drarorel.tika.asp.words;

class IndexedNode extends ShapeBase {
	
	final int getIndex() {
		return index;
	}
	
	final void setIndex(int value) {
		index = value;
	}
	
	private int index;
	
}
