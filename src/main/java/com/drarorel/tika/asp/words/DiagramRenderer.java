/*
 * Turns a diagram's shape tree into one drawable canvas. render first checks whether the diagram
 * is hidden, then walks the tree with drawShape. drawShape recurses through groups, keeps the
 * context's statistics stack in step with the nesting, and asks a ShapeDrawer to draw each leaf.
 * The guarded flag is fixed for the whole walk and decides whether a failing leaf aborts the
 * render or is reported and skipped.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ShapeSink;

/**
 * Draws the drawing of a SmartArt diagram: the group shape of its shapes, either the drawing stored
 * with the document or the one built from the diagram parts (see SmartArtRenderer). Each shape of
 * the group is drawn by its own renderer under the transforms of the groups around it, all into one
 * canvas, in the order of the group (the z-order).
 */
final class DiagramRenderer
{
    private final DiagramShape diagram;

    DiagramRenderer(DiagramShape diagram)
    {
        this.diagram = diagram;
    }

    /**
     * isDrawingChecked is true for a drawing that is the stored one, unchanged since it was read:
     * its shapes are drawn as they stand. A drawing that was not checked (built here, or changed)
     * is drawn shape by shape with a guard: a shape that cannot be drawn is reported as a warning
     * and left out, so the rest of the diagram still shows.
     */
    final Drawable render(SeriesData context, ShapeBase drawing, boolean isDrawingChecked) throws Exception
    {
        // A missing or hidden drawing returns this empty canvas, so callers always get a Drawable.
        DrawCanvas canvas = new DrawCanvas();

        // A diagram whose data holds it hidden draws nothing.
        if (drawing == null || (diagram.getStyleContainer() != null && diagram.getStyleContainer().isHidden()))
            return canvas;

        // Guarding is the inverse of the checked flag, so in a checked drawing an exception from
        // any shape reaches the caller.
        drawShape(context, drawing, canvas, !isDrawingChecked);
        return canvas;
    }

    /**
     * A group puts its transform on the statistics stack while its children are drawn (nested
     * groups add theirs on top); any other shape is drawn by ShapeDrawer, which places it under the
     * transforms on the stack.
     */
    private void drawShape(SeriesData context, ShapeBase shape, DrawCanvas target, boolean guarded)
            throws Exception
    {
        // A shape without shape data is skipped whether or not it is a group, so the children of
        // such a group are never drawn.
        if (shape.getShapeData() == null)
            return;

        if (shape instanceof GroupShape)
        {
            context.getStatistics().push(shape.getShapeData().getTransform());
            try
            {
                for (ShapeBase child : (NodeCollection<ShapeBase>) ((GroupShape) shape).getChildNodes())
                    drawShape(context, child, target, guarded);
            }
            finally
            {
                // Popping in finally keeps the stack balanced even when a child throws during an
                // unguarded walk.
                context.getStatistics().pop();
            }
            return;
        }

        if (!guarded)
        {
            target.append(new ShapeDrawer(shape).resolve(context));
            return;
        }

        try
        {
            target.append(new ShapeDrawer(shape).resolve(context));
        }
        catch (Exception e)
        {
            // With no source or no resource sink, the exception is dropped without a report and
            // the shape is simply left out.
            ShapeSink sink = context.getSource() == null ? null : context.getSource().getResources();
            if (sink != null)
                sink.drawText(1, 2, MessageFormatter.format(
                        "SmartArt shape is not rendered because of an exception:'{0}'", e.getMessage()));
        }
    }
}
