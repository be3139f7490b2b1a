/*
 * Turns a parsed path into shape geometry by walking its segments, splitting them into subpaths
 * and adding each non-empty subpath to a ShapeNode. Both static entry points wrap the path in a
 * throwaway instance. renderTo only adds geometry to a node the caller supplies. build creates a
 * new node, then attaches the writer's pen when the path is visible and a brush chosen by the
 * path's flags. A flags value of 4 suppresses both the drawing in renderTo and the brush in build.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Subpath;

final class DmlPathRenderer
{
    private ShapeExtent path;

    private DmlPathRenderer(ShapeExtent path)
    {
        this.path = path;
    }

    static void renderTo(ShapeExtent path, ShapeNode shape, PathWriter context) {
        DmlPathRenderer r = new DmlPathRenderer(path);
        r.drawTo(shape, context);
    }

    static ShapeNode build(ShapeExtent path, PathWriter conext) throws Exception {
        DmlPathRenderer r = new DmlPathRenderer(path);
        return r.buildPath(conext);
    }

    /**
     * A flags value of 4 adds no geometry to the caller's shape at all.
     */
    private void drawTo(ShapeNode shape, PathWriter conext) {
        if (this.path.getFlags() == 4)
            return;

        appendShapes(conext, shape);
    }

    private ShapeNode buildPath(PathWriter context) throws Exception {
        // With no pen and flags 4 (no brush), the node would have nothing to paint, so none is
        // built.
        if (!this.path.isVisible() && this.path.getFlags() == 4) {
            return null;
        }
        ShapeNode result = null;
        try {
            result = new ShapeNode();
            appendShapes(context, result);
            if (this.path.isVisible()) {
                result.setStroke(context.getPen());
            }
            result.setFill(createPaint(context, result));

            // When a stroke exists, an empty fill is dropped so that only the outline is painted.
            if (result.getStroke() != null
                    && result.getFill() != null
                    && result.getFill().isEmpty()) {
                result.setFill((FillFormat2) null);
            }

            // The node is returned only if it has a stroke or a fill left to paint.
            if (result.getStroke() != null || result.getFill() != null) {
                return result;
            }
            return null;
        } catch (Exception e) {
            String msg = "DmlPath.Render() Exception:" + e.getMessage();
            return null;
        }
    }

    private void appendShapes(PathWriter context, ShapeNode shape) {
        // The writer gets the path's width and height before any segment renders into it.
        context.setBounds(this.path.getWidth(), this.path.getHeight());
        Subpath sp = null;
        // Example: moveTo, lnTo, close, lnTo gives a first subpath that is added at the close, and
        // a second that holds the last lnTo and is added after the loop.
        for (PathSegment segment : this.path.getItems()) {
            if (sp == null) {
                sp = new Subpath();
            }
            segment.render(context, sp);
            // A close, or a move after drawn points, ends the current subpath.
            boolean pathDone = (segment instanceof CloseElement);
            pathDone = pathDone
                    || ((segment instanceof MoveTo)
                    && (sp.getCount() > 0));
            if (pathDone) {
                addSegment(shape, sp);
                sp = null;
            }
        }
        // A trailing subpath that was never closed is still kept.
        if (sp != null)
            addSegment(shape, sp);
    }

    /**
     * Flags 0 and 1 shade by 0.4 and 0.6, flags 2 and 3 tint by 0.6 and 0.8, flags 4 and 5 give no
     * transform, and any other value throws.
     */
    private ElementContext createEasing() {
        switch (this.path.getFlags()) {
            case 0:
                return new ColorShade(0.4);
            case 1:
                return new ColorShade(0.6);
            case 2:
                return new TintTransform(0.6);
            case 3:
                return new TintTransform(0.8);
            case 4:
            case 5:
                return null;
            default:
                throw new IllegalArgumentException();
        }
    }

    private FillFormat2 createPaint(PathWriter context, ShapeNode shape) throws Exception {
        if (this.path.getFlags() == 4) {
            return null;
        }
        return context.createBrush(createEasing(), shape);
    }

    /**
     * Subpaths with no points are dropped, so closes or moves in a row add no empty geometry.
     */
    private static void addSegment(ShapeNode shape, Subpath subPath) {
        if (subPath.getCount() > 0)
            NodeUtils.addItem(shape.getGeometry().getSubpaths(), subPath);
    }
}
