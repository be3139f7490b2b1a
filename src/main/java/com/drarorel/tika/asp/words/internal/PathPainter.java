/*
 * Paints a ShapeNode's fill and then its outline onto a Graphics2D. For some scales and stroke
 * kinds it draws a copy of the shape already transformed into device space under an identity
 * transform; otherwise it draws in user space. Each device-space branch restores the original
 * transform afterwards, so later drawing on the same Graphics2D is unaffected.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.Closeable;

public final class PathPainter implements Closeable
{
private final float ptToPx;

public PathPainter(float ptToPx)
{
	// The scale is always 96/72, whatever is passed.
	this.ptToPx = 1.3333334F;
}

@Override
public final void close()
{
}

/**
 * Paints the fill and the outline of the path.
 */
public final void paintPath(Graphics2D g, ShapeNode node, GeneralPath gp,
		boolean isSmall) throws Exception
{
	FillFormat2 f;
	Paint brush;
	Stroke pen;

	if (node.getFill() != null && !isInvisible(node.getFill()))
	{
		f = node.getFill();

		AffineTransform transform = g.getTransform();
		// Device-space filling needs all three: fill type 0, a transform NodeUtils.hasScale
		// accepts at ptToPx, and a path ShapeUtil reports as needing wrapping; the paint is
		// created after the identity transform is set.
		if (f.getFillType() == 0 && NodeUtils.hasScale(transform,
				this.ptToPx)
				&& ShapeUtil.needsWrapping(gp))
		{
			g.setTransform(new AffineTransform());
			brush = StreamUtil.createPaint(f);
			g.setPaint(brush);
			g.fill(gp.createTransformedShape(transform));
			g.setTransform(transform);
		}
		else
		{
			Shape path = gp;
			if (ShapeUtil.needsWrapping(gp))
				path = new ShapeWrapper(path);

			brush = StreamUtil.createPaint(f);
			g.setPaint(brush);
			g.fill(path);
		}
	}

	if (node.getStroke() != null
			&& !isInvisible(node.getStroke().getFill()))
	{
		StrokeStyle s = node.getStroke();
		f = s.getFill();
		// This rewrite changes the node's own StrokeStyle, so dash style 0 stays in effect for
		// every later use of that style object.
		if (s.getDashStyle() == 5
				&& PathInfo.getSegmentInfo(gp)[1] == 3
				&& s.getDashPattern()[0] * s.getWidth() < 0.001F)
			s.setDashStyle(0);

		AffineTransform transform = g.getTransform();
		// One-element out parameter: isTinyScale or isHairline stores a scale here, and the
		// device-space dashed branches scale the pen by it.
		double[] scale = new double[] { 0 };
		if (isSolidLine(s)
				&& NodeUtils.hasScale(transform, this.ptToPx))
		{
			g.setTransform(new AffineTransform());
			brush = StreamUtil.createPaint(f);
			g.setPaint(brush);
			pen = NodeUtils.createStroke(s, isSmall);
			g.setStroke(pen);
			g.draw(gp.createTransformedShape(transform));
			g.setTransform(transform);
		}
		else if (hasDashes(s))
		{
			// Example: a transform tryGetScale reports as 0.4 passes isTinyScale and the pen is
			// scaled by 0.4; failing that, width 1 with scales 0.7 and -0.6 makes isHairline store
			// 0.7, below 0.8, and the pen is scaled by 0.7.
			if (f.getFillType() == 0
					&& isTinyScale(transform, scale))
			{
				g.setTransform(new AffineTransform());
				brush = StreamUtil.createPaint(f);
				g.setPaint(brush);
				pen = NodeUtils.createScaledStroke(node.getStroke(), (float)scale[0]);
				g.setStroke(pen);
				g.draw(gp.createTransformedShape(transform));
				g.setTransform(transform);
			
			}
			else if (f.getFillType() == 0 && isHairline(s, transform, scale))
			{
				g.setTransform(new AffineTransform());
				brush = StreamUtil.createPaint(f);
				g.setPaint(brush);
				pen = NodeUtils.createScaledStroke(node.getStroke(), (float)scale[0]);
				g.setStroke(pen);
				g.draw(gp.createTransformedShape(transform));
				g.setTransform(transform);				
			}
			else
			{
				brush = StreamUtil.createPaint(f);
				g.setPaint(brush);
				pen = NodeUtils.createStroke(s, isSmall);
				g.setStroke(pen);
				g.draw(gp);
			}
		}
		else  // not dashes
		{
				brush = StreamUtil.createPaint(f);
				g.setPaint(brush);
				pen = NodeUtils.createStroke(s, isSmall);
				g.setStroke(pen);
				g.draw(gp);
		}
	}
}

private static boolean isInvisible(FillFormat2 f)
{
	// Any fill of type 3 is cast to RectangleShape2, so it must be one; it counts as invisible
	// when its rectangle is narrower than 0.01.
	if (f != null && f.getFillType() == 3)
	{
		RectangleShape2 rs2 = (RectangleShape2)f;
		RectF r = rs2.getRectangle();
		if (r.getWidth() < 0.01F)
			return true;
	}
	return false;
}

private static boolean isHairline(StrokeStyle s, AffineTransform transform,
		double[] size)
{
	if (s.getWidth() == 1)
	{
		size[0] = Math.max(Math.abs(transform.getScaleX()),
				Math.abs(transform.getScaleY()));
		if (size[0] < 0.8)
			return true;
	}

	return false;
}

private static boolean isTinyScale(AffineTransform transform, double[] size)
{
	if (NodeUtils.tryGetScale(transform, size)
			&& size[0] < 0.5)
		return true;

	return false;
}

private static boolean isSolidLine(StrokeStyle s)
{
	// Width is compared exactly, so a width of 1.0001 is not treated as a one-unit line.
	if (s.getWidth() == 1
			&& (s.getDashPattern() == null || s.getDashPattern().length == 0))
		return true;

	return false;
}

private static boolean hasDashes(StrokeStyle s)
{
	if (s.getDashPattern() != null && s.getDashPattern().length > 0)
		return true;

	return false;
}
}
