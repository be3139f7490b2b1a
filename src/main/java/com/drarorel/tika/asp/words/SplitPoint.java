/*
 * Node-and-offset start and end of one split, plus its title and file name.
 */
package com.drarorel.tika.asp.words;

final class SplitPoint {

	Node startNode;
	int startOffset;

	Node endNode;
	int endOffset;

	String sectionTitle;
	String fileName;
}
