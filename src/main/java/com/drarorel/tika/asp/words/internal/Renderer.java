package com.drarorel.tika.asp.words.internal;

/**
 * The content of a fill pattern (a shading or a tiling pattern) that PatternEntry names in the
 * resources of the pages.
 */
interface Renderer
{
	/** Writes the pattern object and the objects it refers to. */
	void writeTo(PdfOutput out) throws Exception;

	/** Whether this pattern draws the given fill with the given pattern matrix, so it can be reused. */
	boolean renderItem(FillFormat2 fill, Transform transform);

	/** The indirect reference to the pattern object. */
	String getLabel();
}
