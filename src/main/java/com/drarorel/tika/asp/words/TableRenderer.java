/*
 * Declares table output: a row written from an ImageShape and int index, and a cell from a
 * ShapeNode, both with an ElementContext. It also declares a Color2-to-Color2 text transform and
 * an int depth.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.ImageShape;
import com.drarorel.tika.asp.words.internal.ShapeNode;

interface TableRenderer {
	void writeRow(ImageShape shape, int index, ElementContext context);

	void writeCell(ShapeNode node, ElementContext context);

	Color2 transformText(Color2 color);

	int getDepth();
}
