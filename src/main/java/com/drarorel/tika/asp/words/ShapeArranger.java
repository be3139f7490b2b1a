/*
 * Lays out contour shapes from a start position with a pen, a brush and an item count, and counts
 * the items in a shape array.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ContourShape;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.StrokeStyle;

interface ShapeArranger {

	ContourShape[] arrange(ContourShape[] sourceShapes, float startPosition, StrokeStyle pen, FillFormat2 brush,
			int itemCount);

	int countItems(ContourShape[] sourceShapes);
}
