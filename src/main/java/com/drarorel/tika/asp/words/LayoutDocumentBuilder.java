/*
 * Flattens a tree of canvases into one canvas of shape copies, with every enclosing transform
 * baked into their points. It then passes the flat outlines and their bounds to
 * ShapeLayoutProcessor, which bends them along the given paths. visitParagraph and leaveParagraph,
 * called with each canvas, push and pop a stack of combined transforms. visitTable appends a
 * transformed copy of each shape to result. Because the builder holds this stack and result,
 * flatten makes a fresh builder on every call.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FontFactory;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.ShapeSink;
import com.drarorel.tika.asp.words.internal.Subpath;
import com.drarorel.tika.asp.words.internal.Transform;

import java.util.ArrayDeque;

/**
 * Lays the text of a shape out along its warp paths (WordArt text warp): the text is turned into
 * glyph outlines, the outlines are flattened into one coordinate space, and every point is mapped
 * from the text's bounds onto the paths.
 */
final class LayoutDocumentBuilder extends ImageUtil
{
    private LayoutDocumentBuilder()
    {
    }

    /**
     * Returns a new canvas holding the warped outlines. The source's transform moves to the new
     * canvas and is cleared on the source, so the outlines are warped without it and only the
     * result carries it.
     */
    static DrawCanvas layoutDocument(DrawCanvas source, Subpath[] paths, FontFactory fonts, ShapeSink metrics)
            throws Exception
    {
        DrawCanvas target = new DrawCanvas();
        target.setTransform(source.getTransform());
        // The source is left without its transform after the call, so its outlines are built in
        // untransformed space.
        source.setTransform((Transform) null);

        DrawCanvas outlines = flatten(PathConverter.convert(source, true, fonts, metrics));
        // The warp maps from the bounds of the flattened outlines, not from those of the source.
        RectF bounds = BoundsCollector.computeBounds(outlines);
        target.appendAll(ShapeLayoutProcessor.layoutElements(outlines, bounds, paths, false));
        return target;
    }

    /**
     * The shapes of the canvas tree in one canvas, with the transforms of their canvases and
     * their own baked into their geometry: the warp reads the points of each shape as they are.
     * Pictures are left out; only outlines can follow a path.
     */
    private static DrawCanvas flatten(DrawCanvas canvas) throws Exception
    {
        LayoutDocumentBuilder builder = new LayoutDocumentBuilder();
        canvas.accept(builder);
        return builder.result;
    }

    @Override
    public final void visitParagraph(DrawCanvas canvas) throws Exception
    {
        // The top of the stack is the combined transform of every open canvas, so each new entry
        // combines this canvas's own transform with it. A canvas translated by 10 inside one
        // scaled by 2 maps the point 0,0 to 10,0 and then to 20,0.
        transforms.push(combine(canvas.getTransform(), transforms.isEmpty() ? null : transforms.peek()));
    }

    @Override
    public final void leaveParagraph(DrawCanvas canvas) throws Exception
    {
        transforms.pop();
    }

    @Override
    public final void visitTable(ShapeNode shape) throws Exception
    {
        // The deep copy is what gets changed, so the shapes of the input canvas keep their
        // geometry.
        ShapeNode copy = shape.deepCopy();
        Transform transform = combine(shape.getTransform(), transforms.isEmpty() ? null : transforms.peek());
        // The shape's own transform is already part of the combined one; leaving it on the copy
        // would apply it twice.
        copy.setTransform((Transform) null);
        if (transform != null && !transform.isIdentity())
            copy.applyTransform(transform);
        result.append(copy);
    }

    /**
     * The inner transform applied first and the outer one after it; identity stands for null.
     */
    private static Transform combine(Transform inner, Transform outer)
    {
        // The shared IDENTITY is returned as it is and is never changed here, because the
        // transform that gets multiplied is always a copy of inner or a new one.
        if (inner == null && outer == null)
            return IDENTITY;
        Transform combined = inner != null ? inner.copy() : new Transform();
        if (outer != null)
            combined.multiply(outer, Transform.APPEND);
        return combined;
    }

    private static final Transform IDENTITY = new Transform();

    /**
     * The stack is empty outside every canvas, and there a shape gets only its own transform.
     */
    private final ArrayDeque<Transform> transforms = new ArrayDeque<Transform>();
    private final DrawCanvas result = new DrawCanvas();
}
