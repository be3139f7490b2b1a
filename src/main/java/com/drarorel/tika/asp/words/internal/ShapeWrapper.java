/*
 * Implements Shape by passing every call to the wrapped shape and returning its result, except
 * that both getPathIterator overloads hand back the shape's iterator wrapped in a
 * PathIteratorWrapper.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

///<summary>
/// Forwards all calls to a Shape.
///</summary>
public final class ShapeWrapper implements Shape
    {
    ///<summary>
    /// Initializes a new instance of the class.
    ///
    /// @param shape Shape to delegate to.
    ///</summary>
    public ShapeWrapper(Shape shape)
        {
        // No null check is made here; with a null shape every later call throws
        // NullPointerException.
        this.shape = shape;
        }

    public final Rectangle getBounds()
        {
        return shape.getBounds();
        }

    public final Rectangle2D getBounds2D()
        {
        return shape.getBounds2D();
        }

    public final boolean contains(double x, double y)
        {
        return shape.contains(x, y);
        }

    public final boolean contains(Point2D point)
        {
        return shape.contains(point);
        }

    public final boolean intersects(double x, double y, double w, double h)
        {
        return shape.intersects(x, y, w, h);
        }

    public final boolean intersects(Rectangle2D rectangle)
        {
        return shape.intersects(rectangle);
        }

    public final boolean contains(double x, double y, double w, double h)
        {
        return shape.contains(x, y, w, h);
        }

    public final boolean contains(Rectangle2D rectangle)
        {
        return shape.contains(rectangle);
        }

    public final PathIterator getPathIterator(AffineTransform transform)
        {
        // The wrapped shape applies the transform itself, so PathIteratorWrapper receives the
        // iterator already built for that transform.
        return new PathIteratorWrapper(shape.getPathIterator(transform));
        }

    public final PathIterator getPathIterator(AffineTransform transform, double flatness)
        {
        // Flatness is passed through to the wrapped shape unchanged before its iterator is
        // wrapped.
        return new PathIteratorWrapper(shape.getPathIterator(transform, flatness));
        }

    private Shape shape;
    }
