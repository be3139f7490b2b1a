/*
 * Wraps another Shape and answers every bounds, containment and intersection query by passing it
 * straight to that shape. The two path-iterator methods differ: they fetch the delegate's iterator
 * with the same transform and flatness, then wrap it in a ForwardingPathIterator, so path
 * traversal also goes through a wrapper rather than the delegate's own iterator.
 */
package tika.words.internal;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public final class ForwardingShape implements Shape
{
	private Shape delegate;

	/**
	 * The delegate is kept as given, so later changes to it show through every query.
	 */
	public ForwardingShape(Shape source)
	{
		this.delegate = source;
	}

	@Override
	public final Rectangle getBounds()
	{
		return delegate.getBounds();
	}

	@Override
	public final Rectangle2D getBounds2D()
	{
		return delegate.getBounds2D();
	}

	@Override
	public final boolean contains(double x, double y)
	{
		return delegate.contains(x, y);
	}

	@Override
	public final boolean contains(Point2D p)
	{
		return delegate.contains(p);
	}

	@Override
	public final boolean intersects(double x, double y, double w, double h)
	{
		return delegate.intersects(x, y, w, h);
	}

	@Override
	public final boolean intersects(Rectangle2D r)
	{
		return delegate.intersects(r);
	}

	@Override
	public final boolean contains(double x, double y, double w, double h)
	{
		return delegate.contains(x, y, w, h);
	}

	@Override
	public final boolean contains(Rectangle2D r)
	{
		return delegate.contains(r);
	}

	@Override
	public final PathIterator getPathIterator(AffineTransform tx)
	{
		return new ForwardingPathIterator(delegate.getPathIterator(tx));
	}

	@Override
	public final PathIterator getPathIterator(AffineTransform tx, double flatness)
	{
		return new ForwardingPathIterator(delegate.getPathIterator(tx, flatness));
	}
}
