/*
 * Counts points across shapes: every contour of every given shape adds its vertex count, so the
 * result is the total number of vertices, and an empty array gives zero.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Contour;
import com.drarorel.tika.asp.words.internal.ContourShape;

abstract class AbstractPointCounter implements ShapeArranger {
	@Override
	public final int countItems(ContourShape[] outlines) {
		int					count;

		count					= 0;

		for (ContourShape shape : outlines)
		{
			for (Contour contour : shape.getContours())
			{
				count += contour.getCount();
			}
		}

		return count;
	}
}
