/*
 * Outline builder whose segment quads are ordered a, b, d, c and whose caps fill each corner
 * between two consecutive segments with a small quad. createCap reads the corner back from the
 * quads that createQuad built, so the two methods depend on that vertex order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Contour;
import com.drarorel.tika.asp.words.internal.ContourShape;
import com.drarorel.tika.asp.words.internal.Vector3D;
import com.drarorel.tika.asp.words.internal.Vertex3D;

final class ArrowHeadBuilder extends OutlineBuilder {
	@Override
	protected final Contour createQuad(Vertex3D a, Vertex3D b, Vertex3D c,
		Vertex3D d)
	{
		Contour quad			= new Contour ();

		quad.addVertex (a);

		quad.addVertex (b);

		quad.addVertex (d);

		quad.addVertex (c);

		return quad;
	}

	@Override
	protected final ContourShape createCap(int layer, ContourShape a,
		ContourShape b)
	{
		Vector3D				normal;

		normal					= a.getNormal().cross (b.getNormal());

		normal.normalize ();

		ContourShape			cap;

		cap						= new ContourShape (normal,
									12, layer, null,
									null);

		Contour					contour;

		contour					= new Contour ();

		/*	Build a quad joining the two segments at their shared corner
		 */

		Vertex3D				pa, pb, pc, pd, newa, newb, newc, newh;

		double					dx, dy, na, nb, diag;
		double					vx, vy, mna, mnb;

		// OutlineBuilder passes (start, end, offset start, offset end), and the a, b, d, c order
		// makes vertex 0 the segment start, 1 its end at the shared corner and 2 the offset end;
		// vertex 1 of the next segment is that segment's far end.
		pa						= a.getContour (0).getVertex (0);
		pb						= a.getContour (0).getVertex (1);
		pc						= a.getContour (0).getVertex (2);

		pd						= b.getContour (0).getVertex (1);

		/*	Calculate the normalized direction of each edge
		 */

		dx						= pb.getX() - pa.getX();
		dy						= pb.getY() - pa.getY();

		mna						= Math.sqrt (Math.pow (dx, 2) +
									Math.pow (dy, 2));

		na						= dx / mna;
		nb						= dy / mna;

		dx						= pd.getX() - pb.getX();
		dy						= pd.getY() - pb.getY();

		mnb						= Math.sqrt (Math.pow (dx, 2) +
									Math.pow (dy, 2));

		vx						= dx / mnb;
		vy						= dy / mnb;

		// When both edges exceed 12700 the diagonal is 12700, otherwise 0.5; after the clamp
		// below, edges of 20000 and 15000 give 12700, and edges of 100 and 5000 give 0.5.
		diag					= Math.min (mna, mnb) > 12700 ? 12700 : 0.5f;

		/*	Make sure the diagonal length isn't longer than the shorter
		 *	of the two edges
		 */

		diag					= Math.min (diag, Math.min (mna, mnb));

		// newa and newb pull the corner and its offset back along the first edge, while newc and
		// newh push them forward along the second, so the cap spans diag on each side of the
		// joint.
		newa					= new Vertex3D (pb.getX() - diag * na,
									pb.getY() - diag * nb, pb.getZ());

		newb					= new Vertex3D (pc.getX() - diag * na,
									pc.getY() - diag * nb, pc.getZ());

		newc					= new Vertex3D (pc.getX() + diag * vx,
									pc.getY() + diag * vy, pc.getZ());

		newh					= new Vertex3D (pb.getX() + diag * vx,
									pb.getY() + diag * vy, pb.getZ());

		contour.addVertex (newa);

		contour.addVertex (newb);

		contour.addVertex (newc);

		contour.addVertex (newh);

		cap.addContour (contour);

		return cap;
	}
}
