/*
 * Turns contours into stroked outlines: each edge of a contour, including the closing edge,
 * becomes a quad offset by the line width, and subclasses choose the quad's vertex order and an
 * optional cap per corner. arrange resets the shared fields and walks shapes and contours.
 * addJoins visits each point with its two successors, and addCorner adds segments and caps to
 * outline.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Contour;
import com.drarorel.tika.asp.words.internal.ContourShape;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.Vector3D;
import com.drarorel.tika.asp.words.internal.Vertex3D;
import java.util.ArrayList;

abstract class OutlineBuilder extends AbstractPointCounter {
	@Override
	public final ContourShape []arrange(ContourShape [] shape,
		float lineWidth, StrokeStyle lineStyle,
		FillFormat2 override, int newSize)
	{
		// The whole lineWidth is stored here and used as the offset distance in createSegment.
		halfWidth			= lineWidth;
		this.lineStyle		= lineStyle;

		outline				= new ArrayList <ContourShape> (newSize);

		for (int i = 0; i < shape.length; ++i)
		{
			FillFormat2 format	= override != null ? override :
									shape [i].getFill ();

			for (int j = 0; j < shape [i].getCount(); ++j)
			{
				addJoins (shape [i].getContour (j), format,
					shape [i].getLayer());
			}
		}

		return outline.toArray (new ContourShape [0]);
	}

	private void addJoins(Contour contour, FillFormat2 fill, int layer)
	{
		// A single-point contour has no edges and yields nothing; an empty one skips the loop.
		if (contour.getCount() == 1)
		{
			return;
		}

		ContourShape last;
		int index, hindex, nindex;
		Vertex3D [] points;

		last					= null;
		points					= new Vertex3D [3];

		hindex					= 0;
		nindex					= 1;

		/*	Visit every point with its two following neighbours,
		 *	wrapping around at the end of the contour
		 */

		for (index = 0; index < contour.getCount (); ++index)
		{
			++hindex;
			++nindex;

			if (hindex == contour.getCount())
			{
				hindex = 0;
			}

			if (nindex == contour.getCount())
			{
				nindex = 0;
			}

			points [0]			= (Vertex3D)contour.
									getVertex (index).copy ();

			points [1]			= (Vertex3D)contour.
									getVertex (hindex).copy ();

			points [2]			= (Vertex3D)contour.
									getVertex (nindex).copy ();

			last				= addCorner (last, points, fill, layer);
		}
	}

	private ContourShape addCorner(ContourShape last, Vertex3D a[],
		FillFormat2 fill, int layer)
	{
		// Only the first corner builds its incoming segment; later corners reuse the previous
		// outgoing one, so each edge is added once, and the final corner's outgoing segment
		// repeats the first and is discarded.
		ContourShape current	=
			last != null ? last : createSegment (layer, a [0],
			a [1], fill);

		NodeUtils.add (outline, current);

		ContourShape next		=
			createSegment (layer, a [1], a [2], fill);

		ContourShape  cap		= createCap (layer, current, next);

		if (cap != null)
		{
			NodeUtils.add (outline, cap);
		}

		return next;
	}

	private ContourShape createSegment(int layer, Vertex3D a, Vertex3D b,
		FillFormat2 override)
	{
		Vertex3D				newa, newb;

		newa					= (Vertex3D)a.copy ();
		newb					= (Vertex3D)b.copy ();

		// Only the copies are offset, so a and b remain as the quad's other side.
		newa.offset (-halfWidth);
		newb.offset (-halfWidth);

		Vector3D				normal;
		Vector3D				avector, bvector;

		avector					= new Vector3D (a, b);
		bvector					= new Vector3D (a, newa);

		// The normal is the offset vector from a to newa minus the edge vector from a to b,
		// normalized.
		normal					= bvector.subtract (avector);

		normal.normalize ();

		ContourShape			shape;

		shape					= new ContourShape (normal,
									8, layer,
									lineStyle, override);

		shape.addContour (createQuad (a, b, newa, newb));

		return shape;
	}

	protected abstract Contour createQuad(Vertex3D a, Vertex3D b, Vertex3D c,
		Vertex3D d);

	protected abstract ContourShape createCap(int layer, ContourShape a,
		ContourShape b);

	private float				halfWidth;
	private StrokeStyle			lineStyle;
	private ArrayList <ContourShape>outline;
}
