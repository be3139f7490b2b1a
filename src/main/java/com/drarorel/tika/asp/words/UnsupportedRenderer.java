/*
 * Handles shapes that have no renderer: resolve passes a message naming the shape's kind to the
 * source's resources and returns a new DrawCanvas.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;

final class UnsupportedRenderer implements ResourceResolver
{
	public UnsupportedRenderer(ShapeWrapper shape)
	{
		this.shape = shape;
	}

	@Override
	public final Drawable resolve(SeriesData resource)
	{
		resource.getSource().getResources().drawTextWithData(0, 2, "Rendering of {0} is not supported", shape.getShapeKind());
		return new DrawCanvas();
	}
	
	private ShapeWrapper shape;
}
