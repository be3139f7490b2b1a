/*
 * Turns a Shape3 tree into a Path of subpaths. The nested GeometryBuilder visitor first builds an
 * AreaGeometry, and toPath then walks the resulting java.awt.geom.Area outline segment by segment,
 * packing each point into a long with FixedPoint.pack. Straight runs are gathered into LinePath
 * segments, while quadratic or cubic pieces become CurveSegment objects. The builder keeps its
 * current geometry in one field that each visit overwrites, so combined shapes hold intermediate
 * results in locals. A built geometry is closed in a finally block before toPath returns.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

public final class GeometryConverter {
    public static Path toPath(Shape3 shape) {
        AreaGeometry geometry = null;
        try {
            Path iterator = new Path();
            geometry = toGeometry(shape);
            Area area = geometry.getArea();
            PathIterator shapeIt = area.getPathIterator(IDENTITY);
            // PathIterator reports WIND_EVEN_ODD as 0 and WIND_NON_ZERO as 1; even-odd maps to
            // fill mode 0 and anything else to 1.
            iterator.setFillMode((shapeIt.getWindingRule() == 0) ? 0 : 1);
            // lastPoint carries the end of the previous segment, since each new LinePath or
            // CurveSegment starts from it.
            long lastPoint = 0L;
            Subpath subpath = null;
            LinePath line = null;
            float[] coords = new float[6];
            while (!shapeIt.isDone()) {
                switch (shapeIt.currentSegment(coords)) {
                    // SEG_MOVETO opens a new subpath and resets line, so the next SEG_LINETO
                    // starts a fresh LinePath.
                    case 0:
                        subpath = new Subpath();
                        iterator.getSubpaths().add(subpath);
                        lastPoint = FixedPoint.pack(coords[0], coords[1]);
                        line = null;
                        break;
                    case 1:
                        // Consecutive line-to segments share one LinePath, and the first one seeds
                        // it with the current point; a move followed by three line-tos gives one
                        // LinePath of four points.
                        if (line == null) {
                            line = new LinePath();
                            line.getValues().add(lastPoint);
                            subpath.getSegments().add(line);
                        } 
                        lastPoint = FixedPoint.pack(coords[0], coords[1]);
                        line.getValues().add(lastPoint);
                        break;
                    // Quadratic segment: coords[0..1] is the control point and coords[2..3] the
                    // end; line is cleared so later lines start a new LinePath.
                    case 2: {
                        long endPoint = FixedPoint.pack(coords[2], coords[3]);
                        subpath.getSegments().add(new CurveSegment(lastPoint, 
                                    FixedPoint.pack(coords[0], coords[1]), endPoint));
                        lastPoint = endPoint;
                        line = null;
                        break;
                    }
                    // Cubic segment with two control points in coords[0..3] and the end point in
                    // coords[4..5].
                    case 3: {
                        long endPoint = FixedPoint.pack(coords[4], coords[5]);
                        subpath.getSegments().add(new CurveSegment(lastPoint, 
                                    FixedPoint.pack(coords[0], coords[1]), 
                                    FixedPoint.pack(coords[2], coords[3]), endPoint));
                        lastPoint = endPoint;
                        line = null;
                        break;
                    }
                    case 4:
                        subpath.setClosed(true);
                        break;
                } 
                shapeIt.next();
            } 
            return iterator;
        } catch (Exception e) {
            return null;
        } finally {
            if (geometry != null)
                geometry.close();
        } 
    }

    private static AreaGeometry toGeometry(Shape3 shape) {
        GeometryBuilder builder = new GeometryBuilder();
        return builder.build(shape);
    }

    private static final AffineTransform IDENTITY = new AffineTransform();

    static final class GeometryBuilder implements ActionHandler {
        public final AreaGeometry build(Shape3 input) {
            try {
                input.accept(this);
                return this.result;
            } catch (Exception e) {
                if (this.result != null)
                    this.result.close();
                return this.result;
            } 
        }

        @Override
        public final void onEmpty() {
            this.result = new AreaGeometry();
            this.result.makeEmpty();
        }

        @Override
        public final void onClosed() {
            this.result = new AreaGeometry();
            this.result.makeClosed();
        }

        @Override
        public final void onCircle(RectangleShape node) {
            this.result = new AreaGeometry(node.getRect());
        }

        @Override
        public final void onPath(PathShape node) {
            GeneralPath path = ShapeData.toGeneralPath(node.getPath());
            try {
                this.result = new AreaGeometry(path);
            } catch (Throwable thrown) {
                throw thrown;
            } 
        }

        @Override
        public final void onCombine(CombinedShape node) {
            // The right operand is built first and kept in a local, because building the left one
            // reuses this builder and overwrites result. The right geometry is closed once the
            // operation has run, and operation codes other than 1 to 5 leave the left geometry
            // unchanged.
            AreaGeometry opRight = build(node.getRight());
            try {
                this.result = build(node.getLeft());
                switch (node.getOperation()) {
                    case 4:
                        this.result.intersect(opRight);
                        break;
                    case 1:
                        this.result.union(opRight);
                        break;
                    case 5:
                        this.result.xor(opRight);
                        break;
                    case 2:
                        this.result.difference(opRight);
                        break;
                    case 3:
                        this.result.exclude(opRight);
                        break;
                } 
            } catch (Throwable thrown) {
                throw thrown;
            } finally {
                if (opRight != null)
                    opRight.close();
            } 
        }

        private GeometryBuilder() {}

        private AreaGeometry result;
    }
}
