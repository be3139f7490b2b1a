/*
 * Decides from a connector's parameters whether the start and end of its line take arrowheads,
 * then writes them onto a shape's line format. create reads the parameters once. The flags are
 * final, so apply and isDecorated always agree for one instance.
 */
package com.drarorel.tika.asp.words;

/**
 * Puts the arrowheads of a diagram connector on the line the connector is drawn with. Only a
 * one-dimensional connector (a line) takes arrowheads, at each end whose style is "arr"; a
 * two-dimensional one is drawn as a shape of its layer, whose geometry has the arrows.
 */
class EdgeDecoratorBase
{
	private EdgeDecoratorBase(boolean line, boolean startArrow, boolean endArrow)
	{
		// Both flags become false when line is false, so a connector whose isDimZero is false
		// never gets arrowheads.
		this.startArrow = line && startArrow;
		this.endArrow = line && endArrow;
	}

	/**
	 * The decorator for a connector with the given parameters, drawn on the given layer.
	 */
	static EdgeDecoratorBase create(ConnectorProps params, ShapeInfo layer)
	{
		// The start flag comes from isBegStyNone and the end flag from isEndStyNone, each counting
		// only when isDimZero is true.
		return new EdgeDecoratorBase(params.isDimZero(), params.isBegStyNone(), params.isEndStyNone());
	}

	/**
	 * Puts the arrowheads on the line format of the connector's shape, creating the line format
	 * when the shape has none.
	 */
	final void apply(DmlShape shape)
	{
		// The early return leaves a shape without a line format untouched when neither arrow
		// applies, so no empty LineFormat is created.
		if (!startArrow && !endArrow)
			return;

		LineFormat line = shape.getLineFormat();
		// A missing line format is created and attached before the arrows are set, so the arrow
		// types end up on the shape's own format.
		if (line == null)
		{
			line = new LineFormat();
			shape.setLineFormat(line);
		}

		if (startArrow)
			line.setStartArrowType(ArrowType.ARROW);
		if (endArrow)
			line.setEndArrowType(ArrowType.ARROW);
	}

	/**
	 * True when the connector takes at least one arrowhead: its line is drawn in the decorated
	 * style variant.
	 */
	final boolean isDecorated()
	{
		return startArrow || endArrow;
	}

	private final boolean startArrow;
	private final boolean endArrow;
}
