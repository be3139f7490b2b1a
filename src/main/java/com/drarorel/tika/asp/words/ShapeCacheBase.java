/*
 * Holds a map from each shape to its converted ParseContext, shared with the document, so
 * converters that get the same map see each other's results. Subclasses store entries with
 * putEntry and read them back through applyCachedState, which also copies the bounds and wrap data
 * onto the layout. removeFromCache evicts a shape together with everything nested under it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;

import java.util.Iterator;
import java.util.Map;

/**
 * Base of the shape converters that turn a shape into a drawing: it keeps the converted drawing of
 * each shape, with its bounds and wrap polygon, in a map shared with the document, so a shape
 * converted once (for example as a child of its group) is not converted again.
 */
abstract class ShapeCacheBase
{
    protected ShapeCacheBase(IWarningCallback callback, Map<ShapeBase, ParseContext> cache)
    {
        this.warningCallback = callback;
        this.cache = cache;
    }

    /**
     * Looks up the converted drawing of the layout's shape. When there is one, its bounds and wrap
     * polygon are set on the layout and its canvas is returned: a copy when copy is set, so the
     * caller can change it without touching the cache, or else the cached canvas itself. Returns
     * null when the shape was not converted yet.
     */
    protected final DrawCanvas applyCachedState(ShapeLayoutData layout, boolean copy)
    {
        // The key is the ShapeBase, so any layout object for the same shape finds the entry.
        ParseContext entry = this.cache.get(layout.getShapeBase());
        if (entry == null)
            return null;

        layout.setBounds(entry.getState());
        layout.setWrapInfo(entry.getPending());
        return copy ? (DrawCanvas) entry.getSource().copy() : entry.getSource();
    }

    /**
     * Stores the converted drawing of a shape, replacing an earlier one.
     */
    protected final void putEntry(ShapeBase shape, ParseContext entry)
    {
        this.cache.put(shape, entry);
    }

    /**
     * Drops the drawing of the shape and those of the shapes nested in it.
     */
    protected final void removeFromCache(ShapeBase shape)
    {
        // For each key, the parent chain is walked up to the root. The key is dropped when shape
        // is the key itself or one of its ancestors, so removing a group also drops its children.
        for (Iterator<ShapeBase> keys = this.cache.keySet().iterator(); keys.hasNext(); )
        {
            for (Node node = keys.next(); node != null; node = node.getParentNode())
            {
                if (node == shape)
                {
                    // Removal goes through the iterator, so the map is never changed behind the
                    // running loop.
                    keys.remove();
                    break;
                }
            }
        }
    }

    /** Receives the warnings raised while shapes are converted; may be null. */
    protected final IWarningCallback warningCallback;

    private final Map<ShapeBase, ParseContext> cache;
}
