/*
 * Static helpers that turn a legacy group's first shape into the style of the converted group's
 * wrapper. The outline and fill are converted through NodeUtils with the holder cast to
 * VmlToDmlShapeConverter. applyOutline then puts the outline on the group's canvas,
 * copyFillProperties keeps an opacity below 1 on a picture fill, and needsSeparateShape decides
 * whether the shape itself is still converted.
 */
package com.drarorel.tika.asp.words;

/**
 * Style helpers for converting a legacy VML group to DrawingML (DrawingMlGroupShapeConverter): the wrapper
 * of a top-level legacy group takes its outline and fill from the group's first shape, which in a
 * legacy group is the background of the drawing; that shape is then dropped unless it carries more
 * than a plain background.
 */
final class ShapeStyleHelper
{
	private ShapeStyleHelper()
	{
	}

	/**
	 * The DrawingML outline of the first shape, which the holder (a VmlToDmlShapeConverter made for that
	 * shape) converts from its VML stroke.
	 */
	static LineFormat createOutline(WordArtHolder holder, GroupShape result)
	{
		// The holder must be a VmlToDmlShapeConverter, or this cast throws ClassCastException.
		return NodeUtils.createLineFormat((VmlToDmlShapeConverter) holder, null);
	}

	/**
	 * The DrawingML fill of the first shape, converted from its VML fill.
	 */
	static FormatSource createFill(WordArtHolder holder, GroupShape result) throws Exception
	{
		return NodeUtils.createFillFormat((VmlToDmlShapeConverter) holder, null);
	}

	/**
	 * Gives the wrapper of the converted group (its canvas) the outline taken from the first shape.
	 */
	static void applyOutline(LineFormat line, GroupShape result, WordArtHolder converter)
	{
		attachOutline(line, result);
	}

	/**
	 * Sets the outline of the group's canvas.
	 */
	static void attachOutline(LineFormat line, GroupShape result)
	{
		// When the group's shape data is not a CanvasContainer, the outline is stored nowhere.
		CanvasContainer canvas = NodeUtils.safeCast(result.getShapeData(), CanvasContainer.class);
		if (canvas != null)
			canvas.setFormat(line);
	}

	/**
	 * Carries over to a converted picture fill what its conversion leaves out: the opacity of the
	 * source shape's VML fill.
	 */
	static void copyFillProperties(DecorationFormat fill, ShapeBase node)
	{
		Shape shape = NodeUtils.safeCast(node, Shape.class);
		if (shape == null || fill == null)
			return;
		double opacity = shape.getFill().getOpacity();
		// Only a translucent source is copied: at 0.4 the fill gets 0.4, while 1.0 or more leaves
		// the fill's own opacity in place.
		if (opacity < 1.0)
			fill.setOpacity(opacity);
	}

	/**
	 * True when the first shape of a legacy group carries more than the background the wrapper
	 * took over (text, a picture, or a shape other than a rectangle), so it is converted as well.
	 */
	static boolean needsSeparateShape(ShapeBase shape) throws Exception
	{
		// A rectangle with no child nodes and no image yields false. That includes a rectangle
		// that is not a Shape at all, since the cast then gives null.
		if (shape.getShapeType() != ShapeType.RECTANGLE)
			return true;
		if (shape.hasChildNodes())
			return true;
		Shape vml = NodeUtils.safeCast(shape, Shape.class);
		return vml != null && vml.hasImage();
	}
}
