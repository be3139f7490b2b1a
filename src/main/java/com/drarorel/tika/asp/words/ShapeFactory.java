/*
 * Declares shape creation from a type, index, counts, sizes, coordinates, scale, flags and
 * DocumentBuilder, plus applying an int rule to a DmlChartSpace. Both may throw.
 */
package com.drarorel.tika.asp.words;

interface ShapeFactory {
	Shape createShape(int type, int index, double size, int count, double x, double y, double scale, int flags, DocumentBuilder builder) throws Exception;

	void applyShapeRule(DmlChartSpace shape, int rule) throws Exception;
}
