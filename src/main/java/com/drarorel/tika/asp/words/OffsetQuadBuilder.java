/*
 * Outline builder that orders each segment quad as c, a, b, d and returns no cap, so
 * OutlineBuilder adds only segments and no corner fills.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Contour;
import com.drarorel.tika.asp.words.internal.ContourShape;
import com.drarorel.tika.asp.words.internal.Vertex3D;

final class OffsetQuadBuilder extends OutlineBuilder {
	@Override
	protected final Contour createQuad(Vertex3D a, Vertex3D b, Vertex3D c,
		Vertex3D d)
	{
		Contour					quad;

		quad					= new Contour ();

		quad.addVertex (c);

		quad.addVertex (a);

		quad.addVertex (b);

		quad.addVertex (d);

		return quad;
	}

	@Override
	protected final ContourShape createCap(int layer, ContourShape a,
		ContourShape b)
	{
		return null;
	}
}
