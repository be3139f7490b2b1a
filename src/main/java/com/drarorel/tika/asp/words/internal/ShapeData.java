/*
 * Converts a Path into a java.awt GeneralPath by visiting its subpaths, lines and curves, snapping
 * near-zero coordinates to 0, skipping repeated points and straightening nearly axis-aligned line
 * steps. Separately it wraps a payload taken from a two-element array whose first element equals a
 * fixed identifier string.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class ShapeData
{
	public static GeneralPath toGeneralPath(Path pg)
	{
		// The fill mode becomes the winding rule, so it must be a Path2D rule or this constructor
		// throws IllegalArgumentException outside the try; a failure while visiting returns null
		// instead.
		GeneralPath path = new GeneralPath(pg.getFillMode());
		try
		{
			pg.accept(new PathBuilder(path));
		}
		catch (Exception e)
		{
			return null;
		}

		return path;
	}

	static final class PathBuilder implements ResultVisitor
	{
		public PathBuilder(GeneralPath gp)
		{
			this.path = gp;
		}

		@Override
		public final void visitSubpath(Subpath s)
		{
			needsMove = true;
		}

		@Override
		public final void visitSubpathEnd(Subpath s)
		{
			// closePath is issued only once something was drawn, so an empty closed subpath adds
			// nothing.
			if(!needsMove&&s.isClosed())
				this.path.closePath();
		}

		@Override
		public final void visitLine(LinePath s)
		{
			if (s.getValues().getCount() == 0)
				return;

			// The low 32 bits of each packed point are x as float bits; y is read through
			// FixedPoint.getY.
			long[] uu = s.getValues().toArray();

			for (int i = 0; i < uu.length; i++)
			{
				if (this.needsMove)
				{
					current.x = snapToZero(Float.intBitsToFloat((int)uu[0]));
					current.y = snapToZero(FixedPoint.getY(uu[0]));

					this.needsMove = false;
					last.x = current.x;
					last.y = current.y;
					this.path.moveTo(current.x, current.y);
				}
				else
				{
					current.x = snapToZero(Float.intBitsToFloat((int)uu[i]));
					current.y = snapToZero(FixedPoint.getY(uu[i]));

					alignToAxis();
					
					// A point equal to the current point is skipped, so repeated points add no
					// zero-length lines.
					if (!this.path.getCurrentPoint().equals(this.current))
					{
						this.path.lineTo(current.x, current.y);
					}
				}
			}			
		}

		@Override
		public final void visitCurve(CurveSegment su)
		{
			float x0 = snapToZero(Float.intBitsToFloat((int)su.getStart()));
			float y0 = snapToZero(FixedPoint.getY(su.getStart()));

			if (this.needsMove)
			{
				this.path.moveTo(x0, y0);
				this.needsMove = false;
			}
			else
			{
				// A curve that does not start at the current point is joined to it by a straight
				// line.
				if (!this.path.getCurrentPoint().equals(new Point2D.Double(x0, y0)))
				{
					this.path.lineTo(x0, y0);
				}
			}
			
			float x1 = snapToZero(Float.intBitsToFloat((int)su.getControl1()));
			float y1 = snapToZero(FixedPoint.getY(su.getControl1()));
			float x2 = snapToZero(Float.intBitsToFloat((int)su.getControl2()));
			float y2 = snapToZero(FixedPoint.getY(su.getControl2()));
			float x3 = snapToZero(Float.intBitsToFloat((int)su.getEnd()));
			float y3 = snapToZero(FixedPoint.getY(su.getEnd()));
			
			this.path.curveTo(x1, y1, x2, y2, x3, y3);
			
			last.x = x3;
			last.y = y3;
		}

		private static float snapToZero(float val)
		{
			if (val > -0.000001F && val < 0)
				return 0;
			else if (val > 0 && val < 0.000001F)
				return 0;

			return val;
		}

		// Snaps nearly horizontal or vertical steps onto the axis of the previous point.
		private void alignToAxis()
		{
			double deltaY = Math.abs(last.y - current.y);
			double deltaX = Math.abs(last.x - current.x);
			
			// Example: last (10, 5) and current (50, 5.02) give deltaY 0.02 and ratio 0.0005, so y
			// snaps to 5; when both deltas are 0 the ratios are NaN and nothing snaps. last then
			// takes the snapped point, so snaps chain along a run.
			if (deltaY < 0.1 && (deltaY / deltaX) < 0.001)
				current.y = last.y;
			if (deltaX < 0.1 && (deltaX / deltaY) < 0.001)
				current.x = last.x;

			last.x = current.x;
			last.y = current.y;			
		}

		private GeneralPath path;
		private boolean needsMove;

		private final Point2D.Float last = new Point2D.Float();
		private final Point2D.Float current = new Point2D.Float();		
	}

	static ShapeData fromArray(Object[] ar)
	{
		if (ar == null)
			return null;

		if (ar.length != 2)
			return null;

		if (!"{2E1778F6-6E10-4443-B931-B84B66229AE6}".equals(ar[0]))
			return null;

		return new ShapeData(ar[1]);
	}

	private ShapeData(Object data)
	{
		this.data = data;
	}

	void assertNotEqual(StyleBlock sb)
	{
		if (this.data.equals(sb.getValues()))
			throw new IllegalStateException();
	}

	private Object data;
}
