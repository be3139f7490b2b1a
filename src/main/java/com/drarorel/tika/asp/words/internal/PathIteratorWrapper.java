/*
 * Wraps a PathIterator and passes each of the five PathIterator methods straight to it. Results,
 * winding rule and position are therefore exactly those of the wrapped iterator, and advancing the
 * wrapper advances the wrapped iterator too.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.geom.PathIterator;

///<summary>
/// Forwards all calls to a PathIterator, as ShapeWrapper does for its shape, so that the
/// wrapped iterator itself is not handed out.
///</summary>
final class PathIteratorWrapper implements PathIterator
    {
    PathIteratorWrapper(PathIterator iterator)
        {
        this.iterator = iterator;
        }

    public final int getWindingRule()
        {
        return iterator.getWindingRule();
        }

    public final boolean isDone()
        {
        return iterator.isDone();
        }

    public final void next()
        {
        iterator.next();
        }

    public final int currentSegment(float[] coords)
        {
        return iterator.currentSegment(coords);
        }

    public final int currentSegment(double[] coords)
        {
        return iterator.currentSegment(coords);
        }

    private final PathIterator iterator;
    }
