package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.AbstractShape;
import com.drarorel.tika.asp.words.internal.RectF;

interface Renderer {
	Renderer copyRenderer();

	AbstractShape renderNode(RectF bounds, BubbleDrawContext context, boolean flag);

	void applyStyle(WordmlWriter out, boolean filter);

	boolean isRendering();

	/**
	 * Only this method and renderNode take the draw context, and only writeTo may throw a checked
	 * exception.
	 */
	void writeTo(BubbleDrawContext context) throws Exception;
}
