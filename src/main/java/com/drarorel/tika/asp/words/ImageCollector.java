/*
 * Gathers the outlines of everything drawn on a canvas into one WrapPolygon. convert makes a new
 * collector, and collect resets its fields and lets the canvas call the visit methods back.
 * visitParagraph and leaveParagraph push and pop a stack of states, each built from the canvas
 * transform and, when the canvas has a clip, that clip's outline. Each shape, drawing or
 * annotation becomes paths that are clipped by the innermost state's outline, transformed by every
 * state from innermost to outermost, and merged into the result.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Annotation;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.ImageCanvasSource;
import com.drarorel.tika.asp.words.internal.ImageNode;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.Transform;
import java.util.ArrayList;

final class ImageCollector extends ImageUtil {

    /**
     * Stack of states with the innermost last; addImages reads its top, so shape, drawing and
     * annotation visits need at least one state pushed.
     */
    private ArrayList<StateHolder> states;
    private WrapPolygon result;
    /**
     * The bounds passed to convert; image fills found by decodeEmbedded are scaled into them.
     */
    private RectF settings;

    static WrapPolygon convert(DrawCanvas canvas, RectF bounds) throws Exception {
        ImageCollector collector;
        collector = new ImageCollector();
        return collector.collect(canvas, bounds);
    }

    @Override
    public final void visitParagraph(DrawCanvas canvas) throws Exception {
        StateHolder state;
        WrapPolygon paths;
        state = new StateHolder(canvas.getTransform());
        if (canvas.getClip() != null) {
            ShapeNode shape;
            shape = new ShapeNode(canvas.getClip().copy());
            shape.setStroke(new StrokeStyle(Color2.EMPTY));
            shape.getStroke().setWidth(0.0F);
            paths = PathWrapper.build(shape);
            // Only the first built path becomes the clip owner; if the clip builds no paths the
            // owner is null and applyTopStyle skips clipping for this level.
            state.setOwner((paths.getCount() > 0) ? paths.getPath(0) : null);
        }
        NodeUtils.addToList(states, state);
    }

    @Override
    public final void leaveParagraph(DrawCanvas canvas) {
        int size = states.size();
        // With no state pushed, size is 0 and remove(-1) throws, so each call must pair with an
        // earlier visitParagraph.
        states.remove(size - 1);
    }

    @Override
    public final void visitTable(ShapeNode shape) throws Exception {
        addImages(this.convertPicture(shape));
    }

    @Override
    public final void visitRow(ImageCanvasSource source) throws Exception {
        addImages(ImageCollector.convertDrawing(source));
    }

    @Override
    public final void visitAnnotation(Annotation annotation) {
        addImages(new WrapPolygon(new WrapPoints(annotation.getBounds())));
    }

    private void addImages(WrapPolygon paths) {
        // Clipping happens once on the whole set, before any state transform moves the paths.
        applyTopStyle(paths);
        for (int i = 0; i < paths.getCount(); i++) {
            applyAllStates(paths.getPath(i));
            result.addMerged(paths.getPath(i));
        }
    }

    private void applyTopStyle(WrapPolygon paths) {
        StateHolder state;
        // Only the innermost state clips; clips of outer states are not intersected here.
        state = states.get(states.size() - 1);
        if (state.getOwner() != null) {
            paths.intersectWith(state.getOwner());
        }
    }

    private void applyAllStates(WrapPoints polygon) {
        StateHolder state;
        Transform transform;
        // Runs from innermost to outermost, so a path inside two states gets the inner transform
        // first and the outer one after it.
        for (int i = states.size() - 1; i >= 0; i--) {
            state = states.get(i);
            transform = (state.getSettings() != null) ? state.getSettings() : null;
            if (transform != null) {
                polygon.transform(transform);
            }
        }
    }

    private WrapPolygon collect(DrawCanvas canvas, RectF bounds) throws Exception {
        // The fields are set before accept because the visit callbacks read settings and states
        // and add to result while the canvas is walked.
        settings = bounds;
        result = new WrapPolygon();
        states = new ArrayList<StateHolder>();
        canvas.accept(this);
        return result;
    }

    private WrapPolygon convertPicture(ShapeNode shape) throws Exception {
        WrapPolygon paths = null;
        // An image fill wins; the shape's own outline is built only when decodeEmbedded returns
        // null.
        if ((paths = this.decodeEmbedded(shape)) == null) {
            paths = PathWrapper.build(shape);
        }
        return paths;
    }

    private WrapPolygon decodeEmbedded(ShapeNode shape) throws Exception {
        ImageNode image;
        // Any stroke rules out the image route, even when the fill is an image.
        if (shape.getStroke() != null) {
            return null;
        }
        if ((image = NodeUtils.castTo(shape.getFill(), ImageNode.class)) != null) {
            // Scales into the bounds given to collect, whereas convertDrawing scales into the
            // drawing source's own bounds.
            return ImageWrapper.loadScaled(image.getImageBytes(), settings);
        }
        return null;
    }

    private static WrapPolygon convertDrawing(ImageCanvasSource source) throws Exception {
        return ImageWrapper.loadScaled(source.getImageBytes(), source.getBounds());
    }

}
