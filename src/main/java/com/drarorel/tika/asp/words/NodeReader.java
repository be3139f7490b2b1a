/*
 * Cursor over document nodes that reports its depth, current node and character, span bounds,
 * length and end state.
 */
package com.drarorel.tika.asp.words;

interface NodeReader {

	boolean hasMore();

	NodeCursor getValueType();

	int getDepth();

	boolean isEmpty();

	char getChar();

	Node getCurrentNode();

	boolean isAtEnd();

	int getStart2();

	int getEnd2();

	int getLength();

	boolean isRoot();
}
