/*
 * Drawing target for path segments. It measures extents and resolves values along the X or Y axis.
 * It holds bounds, angle and flag bits, scale factors and a reversal flag, and it supplies pens
 * and brushes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;

interface PathWriter {

	long measure(NumPair extent);

	double getValue(NumValue value, boolean forX);

	void setBounds(double bounds, double angle);

	long getFlags();

	void setFlags(long value);

	DoubleLookup getState();

	StrokeStyle getPen() throws Exception;

	FillFormat2 createBrush(ElementContext context, ShapeNode shapeElement) throws Exception;

	double getScaleX();

	double getScaleY();

	boolean isReversed();
}
