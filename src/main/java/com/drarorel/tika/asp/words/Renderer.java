/*
 * Declares a renderer that can copy itself and render a node into an AbstractShape from RectF
 * bounds. It also applies style to an XmlWriter, reports whether it is rendering, and writes to a
 * RenderContext2, which may throw.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.AbstractShape;
import com.drarorel.tika.asp.words.internal.RectF;

interface Renderer {
	Renderer copyRenderer();

	AbstractShape renderNode(RectF bounds, RenderContext2 context, boolean flag);

	void applyStyle(XmlWriter out, boolean filter);

	boolean isRendering();

	void writeTo(RenderContext2 context) throws Exception;
}
