/*
 * Runs in two passes. collect walks the canvas tree depth first and gathers transformed deep
 * copies of the shape nodes. extract then measures their joint bounds, builds one shadow transform
 * for those bounds and applies it to every copy. All copies share that one transform, so their
 * positions relative to each other are kept.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Takes the shape nodes out of a drawing tree and moves copies of them onto a shadow: each copy is
 * brought into the coordinates of the tree's root (the transforms of the canvases it sits in are
 * applied to its path) and then through the shadow's transform, built for the bounds of all the
 * copies together. The tree itself is left unchanged.
 */
public final class ShapeExtractor
{
    public ShapeExtractor(ShadowProperties shadow)
    {
        this.shadow = shadow;
    }

    /**
     * @param keepEmpty When false, shapes with neither a visible fill nor a visible stroke are
     *                  left out, since their shadow would show nothing.
     * @return The moved copies, in drawing order.
     */
    public Collection<ShapeNode> extract(DrawCanvas canvas, boolean keepEmpty) throws Exception
    {
        ArrayList<ShapeNode> shapes = new ArrayList<ShapeNode>();
        // All copies must be gathered first, because the shadow transform depends on the bounds of
        // the whole set.
        collect(canvas, null, keepEmpty, shapes);

        // With no shapes the bounds stay EMPTY, and the transform built from them is applied to
        // nothing.
        RectF bounds = RectF.EMPTY;
        for (ShapeNode shape : shapes)
        {
            // The bounds are measured after the canvas transforms were applied, so they describe
            // the copies in root coordinates.
            bounds = RectF.union(bounds, BoundsMeasurer.measure(shape.getGeometry()));
        }

        Transform transform = this.shadow.buildTransform(bounds);
        for (ShapeNode shape : shapes)
        {
            shape.applyTransform(transform);
        }

        return shapes;
    }

    /**
     * @param outer The transform from the parent of canvas to the root, or null at the root.
     */
    private static void collect(DrawCanvas canvas, Transform outer, boolean keepEmpty, ArrayList<ShapeNode> shapes)
    {
        // The canvas's own transform applies first, then the transforms of the canvases around it.
        Transform toRoot = canvas.getTransform() != null ? canvas.getTransform().copy() : null;
        if (outer != null)
        {
            // A canvas without its own transform simply uses the one from its parents.
            if (toRoot == null)
            {
                toRoot = outer.copy();
            }
            else
            {
                toRoot.multiply(outer, Transform.APPEND);
            }
        }

        for (int i = 0; i < canvas.getCount(); i++)
        {
            Drawable child = canvas.getChild(i);
            if (child instanceof DrawCanvas)
            {
                // Passing the combined transform down lets nested canvases build on it, so each
                // level adds its own transform once.
                collect((DrawCanvas) child, toRoot, keepEmpty, shapes);
            }
            else if (child instanceof ShapeNode)
            {
                ShapeNode shape = (ShapeNode) child;
                // shape.isEmpty() is tested on the original, before copying, so a skipped shape
                // costs no copy.
                if (!keepEmpty && shape.isEmpty())
                {
                    continue;
                }

                // Transforms are applied to the deep copy, never to the node in the tree.
                ShapeNode copy = shape.deepCopy();
                // toRoot is null only when no canvas on the path has a transform, and then the
                // copy is already in root coordinates.
                if (toRoot != null)
                {
                    copy.applyTransform(toRoot);
                }
                shapes.add(copy);
            }
        }
    }

    private final ShadowProperties shadow;
}
