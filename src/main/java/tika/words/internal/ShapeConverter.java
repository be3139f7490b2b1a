/*
 * Converts a Geometry into a Path in two stages. ShapeBuilder, a visitor, first turns the geometry
 * tree of rectangles, paths and boolean combinations into an AreaShape. toShape then walks that
 * area's path iterator and rebuilds each subpath as a GeometryPath of polyline and CubicCurve
 * segments, with every coordinate pair packed into a long by Fixed16.packFloats. Any exception
 * makes the result null, and the AreaShape is closed in every case.
 */
package tika.words.internal;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

public final class ShapeConverter {
    public static Path toShape(Geometry contour) {
        AreaShape shape = null;
        try {
            Path path = new Path();
            Area area = (shape = buildArea(contour)).getArea();
            PathIterator iterator = area.getPathIterator(IDENTITY_TRANSFORM);
            int winding_rule = iterator.getWindingRule();
            // Even-odd maps to 0, and every other winding rule maps to 1.
            path.setWindingRule(winding_rule == PathIterator.WIND_EVEN_ODD ? 0 : 1);

            GeometryPath cur_contour = null;
            PolylineSegment polyline = null;
            // Holds the packed end point of the last segment, so each new polyline or curve starts
            // where the previous one ended.
            long cur_point = 0;
            float[] values = new float[6];
            while (!iterator.isDone()) {



                switch (iterator.currentSegment(values)) {
                    case 0: // PathIterator.SEG_MOVETO
                    {
                        cur_contour = new GeometryPath();
                        path.getPaths().add(cur_contour);
                        cur_point = Fixed16.packFloats(values[0], values[1]);
                        polyline = null;
                        break;
                    }
                    case 1: // PathIterator.SEG_LINETO
                    {
                        // Consecutive line segments share one polyline, seeded with the current
                        // point. For example, move to (0,0), line to (1,0), line to (1,1) gives
                        // one polyline of three points. A move or a curve resets polyline, so the
                        // next line starts a new polyline.
                        if (polyline == null) {
                            polyline = new PolylineSegment();
                            polyline.getPoints().addPoint(cur_point);
                            cur_contour.getSegments().add(polyline);
                        }
                        long point = Fixed16.packFloats(values[0], values[1]);
                        polyline.getPoints().addPoint(point);
                        cur_point = point;
                        break;
                    }
                    case 2: // PathIterator.SEG_QUADTO
                    {
                        // A quadratic segment supplies a control point in values[0..1] and an end
                        // point in values[2..3], and is stored through the three-point CubicCurve
                        // constructor.
                        long point = Fixed16.packFloats(values[2], values[3]);
                        CubicCurve curve = new CubicCurve(cur_point, Fixed16.packFloats(values[0], values[1]), point);
                        cur_contour.getSegments().add(curve);
                        cur_point = point;
                        polyline = null;
                        break;
                    }
                    case 3: // PathIterator.SEG_CUBICTO
                    {
                        // A cubic segment fills all six values: two control points, then the end
                        // point in values[4..5].
                        long point = Fixed16.packFloats(values[4], values[5]);
                        CubicCurve curve = new CubicCurve(cur_point, Fixed16.packFloats(values[0], values[1]), Fixed16.packFloats(values[2], values[3]), point);
                        cur_contour.getSegments().add(curve);
                        cur_point = point;
                        polyline = null;
                        break;
                    }
                    case 4: // PathIterator.SEG_CLOSE
                    {
                        // Marks the contour closed but leaves cur_point and polyline as they were.
                        cur_contour.setClosed(true);
                        break;
                    }
                }
                iterator.next();
            }
            return path;
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on success and on failure alike. The Area was fully consumed before the return,
            // so closing the shape afterwards does not affect the returned Path.
            if (shape != null) {
                shape.close();
            }
        }
    }

    private static AreaShape buildArea(Geometry contour) {
        ShapeBuilder builder;
        return (builder = new ShapeBuilder()).visitSource(contour);
    }

    /**
     * Visitor whose callbacks each replace result with a new AreaShape, so the shape left after
     * accept is whatever the last callback produced.
     */
    static final class ShapeBuilder implements Painter {
        private AreaShape result;

        public final AreaShape visitSource(Geometry source) {
            try {
                source.accept(this);
                return this.result;
            } catch (Exception e) {
                // On failure, a partially built shape is closed before the method returns.
                if (this.result != null) {
                    AreaShape result;
                    (result = this.result).close();
                }
                return this.result;
            }
        }

        @Override
        public final void beginPaint() {
            result = new AreaShape();
            result.beginBuild();
        }

        @Override
        public final void endPaint() {
            result = new AreaShape();
            result.endBuild();
        }

        @Override
        public final void onRect(RectGeometry rect) {
            // A rectangle becomes an area built directly from its bounds.
            result = new AreaShape(rect.getRect());
        }

        @Override
        public final void onPath(ShapeSource shape) {
            // The path source is first converted to a java.awt GeneralPath, which the area is then
            // built from.
            GeneralPath path = PathGeometry.toGeneralPath(shape.getPath());
            result = new AreaShape(path);
        }

        /**
         * The second operand is built first and kept in a local, because the recursive visitSource
         * call for the first operand overwrites result. The first operand's shape then becomes
         * result, and operator codes 1 to 5 apply union, intersection, first minus second,
         * exclusive or, or complement with the second shape. Any other code leaves the first shape
         * unchanged. The second shape is closed in the finally block.
         */
        @Override
        public final void onCombine(CombinedGeometry geometry) {
            CombinedGeometry combined;
            AreaShape shape = visitSource((combined = geometry).getSecond());
            try {
                result = visitSource((combined).getFirst());
                switch (combined.getOperator()) {
                    case 1:
                        result.union(shape);
                        break;
                    case 2:
                        result.intersect(shape);
                        break;
                    case 3:
                        result.minus(shape);
                        break;
                    case 4:
                        result.xor(shape);
                        break;
                    case 5:
                        result.complement(shape);
                        break;
                }
            } finally {
                if (shape != null) {
                    shape.close();
                }
            }
        }

        private ShapeBuilder() {
        }
    }

    /**
     * The identity transform makes the path iterator report the area's coordinates unchanged; one
     * shared instance serves every conversion.
     */
    private final static AffineTransform IDENTITY_TRANSFORM = new AffineTransform();
}
