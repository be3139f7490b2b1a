/*
 * Base for brushes that rebuild a drawing with every point remapped: render stores the layout
 * bounds, stop paths and direction, lets the subclass set up in initialize, then walks the drawing
 * as a visitor. Each shape visit builds a new Path whose subpaths and segments mirror the
 * original's, with every point passed through transformPoint. A copy carrying the original fill
 * and stroke is collected, and the copies are returned in visit order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CurveSegment;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.LinePath;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ResultVisitor;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Subpath;

import java.util.ArrayList;

abstract class GradientBrushBase extends ImageUtil implements ResultVisitor {
    private ArrayList<ShapeNode> paths;

    private Path currentPath;
    private Subpath currentStop;

    protected Subpath[] stops;
    protected PathPointFinder interpolator;

    protected abstract long transformPoint(long point) throws Exception;

    protected abstract void initialize() throws Exception;

    protected boolean reversed;

    protected RectF bounds = RectF.EMPTY;

    /**
     * initialize runs after all fields are assigned because subclasses read stops, bounds and
     * interpolator in it; each call replaces the previous call's state.
     */
    final ShapeNode[] render(DrawCanvas drawable, RectF bounds, Subpath[] stops, boolean reversed) throws Exception {
        this.reversed = reversed;
        this.paths = new ArrayList<ShapeNode>();
        this.stops = stops;
        this.interpolator = new PathPointFinder();
        this.bounds = bounds;

        initialize();
        drawable.accept(this);
        return this.paths.toArray(new ShapeNode[0]);
    }

    @Override
    public void visitTable(ShapeNode shape) throws Exception {
        // Geometry visits append into currentPath, so it must be fresh before accept.
        this.currentPath = new Path();
        shape.getGeometry().accept(this);
        ShapeNode copy = new ShapeNode(this.currentPath);
        copy.setFill(shape.getFill());
        copy.setStroke(shape.getStroke());

        NodeUtils.add(this.paths, copy);
        super.visitTable(shape);
    }

    @Override
    public final void visitSubpath(Subpath path) {
        // Segments visited after this land in this subpath, so a subpath visit must come before
        // its segments.
        this.currentStop = new Subpath();
        this.currentStop.setClosed(path.isClosed());
        NodeUtils.add(this.currentPath.getSubpaths(), this.currentStop);
    }

    @Override
    public final void visitSubpathEnd(Subpath stop) {
    }

    @Override
    public final void visitLine(LinePath line) throws Exception {
        LinePath transformed = new LinePath();

        // Each point is transformed on its own; a line with no values gives an empty segment.
        for (int i = 0; i < line.getValues().getCount(); i++) {
            transformed.getValues().add(transformPoint(line.getValues().get(i)));
        }

        NodeUtils.add(this.currentStop.getSegments(), transformed);
    }

    @Override
    public final void visitCurve(CurveSegment curve) throws Exception {
        CurveSegment transformed = new CurveSegment(
                transformPoint(curve.getStart()),
                transformPoint(curve.getControl1()),
                transformPoint(curve.getControl2()),
                transformPoint(curve.getEnd())
        );


        NodeUtils.add(this.currentStop.getSegments(), transformed);
    }
}
