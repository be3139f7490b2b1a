/*
 * Turns a connector's two endpoints, frame metrics and properties into a layout made of a
 * geometry, a bounding transform in EMUs and an anchor. create picks one builder from the node's
 * layout id and routing code. Each builder computes the bounds first, then either writes path
 * coordinates relative to those bounds or sets adjustment values on a preset shape. Points travel
 * as packed longs: the low 32 bits hold the x float, and y is read with PackedPoint.unpackY. The
 * arc builders share computeArc and ArcInfo, while the straight builders share computeInnerBounds,
 * which lays a box along the line and rotates it by the line's angle.
 */
package tika.words;

import tika.words.internal.PackedPoint;
import lombok.Getter;

import static tika.words.internal.MathUtil.areEqual;
import static tika.words.internal.MathUtil.isZero;
import static tika.words.internal.MathUtil.normalizeAngle;
import static tika.words.internal.PackedPoint.packFloats;
import static tika.words.internal.UnitUtil.pointAt;
import static tika.words.internal.UnitUtil.toAngle;
import static tika.words.internal.UnitUtil.toEmu;
import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

/**
 Calculates the shape geometry and scaling for connector objects.
 */
final class ShapeLayout2 {
    
    /**
     * Holds the three results each builder produces; the constructor is private, so instances come
     * only from the static builders below, and no setters exist afterwards.
     */
    private ShapeLayout2(final Geometry shape, final ShapeTransform bounds, final NodeAnchor location) {
        this.shape = shape;
        this.bounds = bounds;
        this.location = location;
    }
    
    /**
     * Any node whose layout id is not "conn" takes the formatted-text path; because the literal is
     * the receiver of equals, a null id also goes there instead of throwing.
     */
    public static ShapeLayout2 create(final LineEndpoints endpoints, final FrameMetrics metrics, final ConnectorProps props, final DiagramNode node) {
    
        if (!"conn".equals(node.getLayoutId()))
            return createFromConnector(endpoints, metrics, node);
    
        // Create new connector shape
        switch (props.getConnRout()) {
    
            // Routing 0 draws an orthogonal polyline and is the only routing that never looks at
            // the zero-dimension flag.
            case 0:
                return createRoutedLine(endpoints, metrics);
    
            // Routings 1 and 2 both build arcs and differ only in the curve flag, which computeArc
            // uses to invert the winding test and the choice of centre.
            case 1:
                if (props.isZeroDim()) {
                    return createArcShape(endpoints, metrics, false);
                } else {
                    return createArcConnector(endpoints, metrics, false, props);
                }
    
            case 2:
                if (props.isZeroDim()) {
                    return createArcShape(endpoints, metrics, true);
                } else {
                    return createArcConnector(endpoints, metrics, true, props);
                }
    
            // Routing 3 is a straight connection: a plain line when zero-dimensional, otherwise a
            // rotated arrow or rectangle preset; any code outside 0 to 3 throws below.
            case 3:
                if (props.isZeroDim()) {
                    return createStraightLine(endpoints, metrics);
                } else {
                    return createConnectorShape(endpoints, metrics, props);
                }
    
            default:
                throw new IllegalStateException("Unexpected connector routing.");
        }
    }
    
    /**
     * Falls back to the same straight line that zero-dimensional routing 3 draws when no side
     * pairing yields a route. The bounds span only start and end, which is enough because
     * buildRoute places every bend inside the rectangle those two points span.
     */
    private static ShapeLayout2 createRoutedLine(final LineEndpoints endpoints, final FrameMetrics metrics) {
         RoutePath route;
        if ((route = findRoute(endpoints)) == null)
            return createStraightLine(endpoints, metrics);
    
        // Create bounds
        var bounds = new ShapeTransform();
        // Extremes are taken in the endpoints' own units and converted by toEmu, and width and
        // height are then measured from the already converted origin.
        bounds.setX(toEmu(min(
                Float.intBitsToFloat((int) route.getStart()),
                Float.intBitsToFloat((int) route.getEnd()))));
        bounds.setY(toEmu(min(
                PackedPoint.unpackY(route.getStart()),
                PackedPoint.unpackY(route.getEnd()))));
        bounds.setWidth(toEmu(max(
                Float.intBitsToFloat((int) route.getStart()),
                Float.intBitsToFloat((int) route.getEnd())))
                - bounds.getX());
        bounds.setHeight(toEmu(max(
                PackedPoint.unpackY(route.getStart()),
                PackedPoint.unpackY(route.getEnd())))
                - bounds.getY());
        // A purely horizontal or vertical route would otherwise get a zero extent; the floor of
        // 91440 keeps both sides away from the zero width that isEmpty tests for. The origin is
        // not moved, so path points stay relative to the true corner.
        bounds.setWidth(max(91440.0, bounds.getWidth()));
        bounds.setHeight(max(91440.0, bounds.getHeight()));
    
        // Create route geometry
        var shape = new Geometry();
        var path = new DrawingObject();
        shape.getPaths().add(path);
        // Every point goes through toPoint, so the path runs start, bends in route order, then
        // end, all relative to the bounds origin.
        path.addItem(new MoveToPath(toPoint(route.getStart(), bounds)));
        for (var point : route.getIntermediates()) {
            path.addItem(new LineToSegment(toPoint(point, bounds)));
        }
        path.addItem(new LineToSegment(toPoint(route.getEnd(), bounds)));
    
        // Calculate location
        long location =
                packFloats(
                        (
                                Float.intBitsToFloat((int) endpoints.getStart()) +
                                        Float.intBitsToFloat((int) endpoints.getEnd())
                        )
                                / 2,
                        (
                                PackedPoint.unpackY(endpoints.getStart())
                                        +
                                        PackedPoint.unpackY(endpoints.getEnd())
                        )
                                / 2
                );
    
        // The anchor is the midpoint of the raw endpoints, not of the route, packed like an input
        // point and paired with a default Angle.
        return new ShapeLayout2(
                shape,
                bounds,
                new PointAnchor(
                        location,
                        new Angle()
                )
        );
    }
    
    /**
     * Tries every start side against every end side in iteration order and returns the first route
     * buildRoute accepts; null means no pairing placed each endpoint beyond the other on its own
     * side.
     */
    private static RoutePath findRoute(final LineEndpoints endpoints) {
        for (var startSide : endpoints.getStartSides())
            for (var endSide : endpoints.getEndSides()) {
                var route = buildRoute(endpoints.getStart(), endpoints.getEnd(), startSide, endSide);
                if (route != null) return route;
            }
        return null;
    }
    
    // Points are packed into a long; the low 32 bits hold the bits of the x float.
    private static NumberPair toPoint(final long point, final ShapeTransform bounds) {
        return new NumberPair(
                toEmu(
                        Float.intBitsToFloat((int) point)
                )
                        - bounds.getX(),
                toEmu(
                        PackedPoint.unpackY(point)
                )
                        - bounds.getY()
        );
    }
    
    /**
     * A polyline from start to end with zero, one or two bend points; when no varargs are passed,
     * intermediates is an empty array, so the loop in createRoutedLine needs no null check.
     */
    static final class RoutePath {
        
        public RoutePath(long start, long end, long... intermediates) {
            this.start = start;
            this.end = end;
            this.intermediates = intermediates;
        }
        
        @Getter
        private long
                start = 0,
                end = 0;
        
        @Getter
        private long[] intermediates;
    }
    
    /**
     * Builds an axis-aligned route for one side pairing. Example: start (0,0) on side 1 and end
     * (10,4) on side 0 pass both isBeyond checks, share neither coordinate and form an opposite
     * horizontal pair, so the route bends at (5,0) and (5,4).
     */
    private static RoutePath buildRoute(
            final long start,
            final long end,
            final int startSide,
            final int endSide) {
        // Each endpoint must lie past the other in the direction its own side names; otherwise the
        // pairing is rejected and findRoute moves on to the next one.
        if (!isBeyond(start, startSide, end) || !isBeyond(end, endSide, start)) {
            return null;
        }
        // Points that share an x or a y need no bend whatever the sides, so the route is a single
        // segment.
        if (areEqual(Float.intBitsToFloat((int) start), Float.intBitsToFloat((int) end)) ||
                areEqual(PackedPoint.unpackY(start), PackedPoint.unpackY(end))) {
            return new RoutePath(start, end);
        }
        // A pairing of non-opposite sides that passed isBeyond is always perpendicular, because
        // equal sides cannot pass it: side 0 on both ends would need start.x > end.x and end.x >
        // start.x. A single corner is enough, and the first leg leaves the start along its own
        // axis.
        if (!isPairedDirection(startSide, endSide)) {
            if (isHorizontal(startSide)) {
                return new RoutePath(start, end, packFloats(
                        Float.intBitsToFloat((int) end),
                        PackedPoint.unpackY(start)));
            } else {
                return new RoutePath(start, end, packFloats(
                        Float.intBitsToFloat((int) start),
                        PackedPoint.unpackY(end)));
            }
        }
        // Opposite sides face each other, so the route runs to the halfway line between the
        // endpoints on the sides' axis and crosses over there, which gives two bends.
        if (isHorizontal(startSide)) {
            return new RoutePath(start, end,
                    packFloats(
                            (
                                    Float.intBitsToFloat((int) start) +
                                            Float.intBitsToFloat((int) end)
                            ) / 2,
                            PackedPoint.unpackY(start)
                    ),
                    packFloats(
                            (
                                    Float.intBitsToFloat((int) start) +
                                            Float.intBitsToFloat((int) end)
                            ) / 2,
                            PackedPoint.unpackY(end)
                    )
            );
        } else {
            return new RoutePath(start, end,
                    packFloats(
                            Float.intBitsToFloat((int) start),
                            (
                                    PackedPoint.unpackY(start) +
                                            PackedPoint.unpackY(end)
                            ) / 2
                    ),
                    packFloats(
                            Float.intBitsToFloat((int) end),
                            (
                                    PackedPoint.unpackY(start) +
                                            PackedPoint.unpackY(end)
                            ) / 2
                    )
            );
        }
    }
    
    /**
     * Code 0 requires a greater x than the other point, 1 a smaller x, 2 a greater y and 3 a
     * smaller y; equal coordinates never count, and an unknown code throws.
     */
    private static boolean isBeyond(
            final long point, final int side, final long to) {
        switch (side) {
            case 0:
                return Float.intBitsToFloat((int) point) > Float.intBitsToFloat((int) to);
            case 1:
                return Float.intBitsToFloat((int) point) < Float.intBitsToFloat((int) to);
            case 2:
                return PackedPoint.unpackY(point) > PackedPoint.unpackY(to);
            case 3:
                return PackedPoint.unpackY(point) < PackedPoint.unpackY(to);
            default:
                throw new IllegalStateException();
        }
    }
    
    /**
     * True only for opposite codes on the same axis, 0 with 1 and 2 with 3; same or perpendicular
     * codes give false.
     */
    private static boolean isPairedDirection(final int first, final int second) {
        switch (first) {
            case 0: return second == 1;
            case 1: return second == 0;
            case 2: return second == 3;
            case 3: return second == 2;
            default: throw new IllegalStateException();
        }
    }
    
    /**
     * Codes 0 and 1 compare x in isBeyond, so they count as horizontal; 2 and 3 compare y.
     */
    private static boolean isHorizontal(final int side) {
        switch (side) {
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return false;
            case 3:
                return false;
            default:
                throw new IllegalStateException();
        }
    }
    
    /**
     * Builds a filled circular shape around the computed arc. If neither end flag is set, the
     * result is a plain block arc. Otherwise a circular arrow preset is chosen from the flags and
     * the arc's winding, and its angles are written as adjustments on a square box of side width
     * centred on the arc centre.
     */
    private static ShapeLayout2 createArcConnector(
            final LineEndpoints endpoints,
            final FrameMetrics metrics, final boolean curve, final ConnectorProps props) {
    
        // Compute arc center and radius
        var arc = computeArc(endpoints, metrics.getLineSpacing(), curve);
    
        // Render arc?
        if (!props.isBegNone() && !props.isEndNone()) {
            return createBlockArc(arc, metrics.getMarginBottom());
        }
    
        // Calculate bounds
        var width = arc.getRadius() + metrics.getOffset() + (0.3f) * metrics.getMarginBottom();
    
        // Render arrow
        var deltaAngle =
                2 * asin(metrics.getRotation() / arc.getRadius());
    
        // Create bounds
        var bounds = new ShapeTransform();
        bounds.setX(toEmu(
                Float.intBitsToFloat((int) (arc.getCenter())) -
                        width / 2));
        bounds.setY(toEmu(
                PackedPoint.unpackY(arc.getCenter()) -
                        width / 2));
        bounds.setWidth(toEmu(width));
        bounds.setHeight(toEmu(width));
    
        // Choose preset and arc angles
        String preset;
        double startAngle, endAngle;
        // With both flags set, the angles are first put in clockwise order. Example: arc angles 0
        // and π/2 with deltaAngle 0.1 give 0.1 and π/2 − 0.1 for a plain arc, and −0.1 and π/2 +
        // 0.1 for a curved one, before normalization.
        if (props.isBegNone() && props.isEndNone()) {
            preset = "leftRightCircularArrow";
            double arcStart, arcEnd;
            if (arc.isClockwise())
            {
                arcStart = arc.getStartAngle();
                arcEnd = arc.getEndAngle();
            }
            else
            {
                arcStart = arc.getEndAngle();
                arcEnd = arc.getStartAngle();
            }
            if (curve)
            {
                startAngle = arcStart - deltaAngle;
                endAngle = arcEnd + deltaAngle;
            }
            else
            {
                startAngle = arcStart + deltaAngle;
                endAngle = arcEnd - deltaAngle;
            }
        } else if (props.isBegNone()) {
            // Only the begin flag set: the shape runs from the arc's end angle to its start angle,
            // shifted by deltaAngle in the direction the winding dictates, and the winding also
            // decides which of the two presets is used.
            if (arc.isClockwise())
            {
                preset = "leftCircularArrow";
                startAngle = arc.getEndAngle();
                endAngle = arc.getStartAngle() + deltaAngle;
            }
            else
            {
                preset = "circularArrow";
                startAngle = arc.getEndAngle();
                endAngle = arc.getStartAngle() - deltaAngle;
            }
        } else {
            // Reached only when the end flag is set alone, because both flags clear already
            // returned the block arc; the shape runs from the start angle to an end angle shifted
            // by deltaAngle.
            if (arc.isClockwise())
            {
                preset = "circularArrow";
                startAngle = arc.getStartAngle();
                endAngle = arc.getEndAngle() - deltaAngle;
            }
            else
            {
                preset = "leftCircularArrow";
                startAngle = arc.getStartAngle();
                endAngle = arc.getEndAngle() + deltaAngle;
            }
        }
        // The deltaAngle shifts can move the angles outside the normalized range the ArcInfo
        // angles had, so both are normalized again before being stored.
        startAngle = normalizeAngle(startAngle);
        endAngle = normalizeAngle(endAngle);
        var shape = GeometryParser.parsePreset(preset);
        // adj1 and adj5 are lengths divided by the square's side and go through PercentUtil; adj2
        // to adj4 are radian angles converted with toAngle. Example: marginBottom 2 and width 10
        // give the ratio 0.12 for adj1.
        setAngleAdjustment(shape, "adj1", 0.6f * (metrics.getMarginBottom() / width));
        // deltaAngle is 2·asin(rotation / radius), the angle a chord of length rotation cuts from
        // a circle whose diameter is the radius value; rotation must not exceed the radius,
        // because asin returns NaN beyond 1. Example: rotation 1 and radius 2 give 2·asin(0.5) =
        // π/3.
        setScaledAdjustment(shape, "adj2", deltaAngle);
        setScaledAdjustment(shape, "adj3", endAngle);
        setScaledAdjustment(shape, "adj4", startAngle);
        // Example: offset 3, marginBottom 2 and width 10 give (3 − 0.6) / 10 = 0.24.
        setAngleAdjustment(shape, "adj5", (metrics.getOffset() - 0.3f * (metrics.getMarginBottom())) / width);
    
        return new ShapeLayout2(
                shape,
                bounds,
                new ShapeAnchor(shape, bounds)
        );
    }
    
    /**
     * The square's side is the arc's radius value plus 0.3·marginBottom. The two angles are
     * written start first for a clockwise arc and swapped for a counter-clockwise one. Example:
     * radius 10 and marginBottom 5 give width 11.5 and a thickness ratio of 0.6·5 / 11.5 ≈ 0.26.
     */
    private static ShapeLayout2 createBlockArc(final ArcInfo arc, final float marginBottom) {
    
        // Calculate bounds
        var width = arc.getRadius() + (0.3f * marginBottom);
    
        // Create block arc
        var bounds = new ShapeTransform();
        bounds.setX(toEmu(
                Float.intBitsToFloat((int) arc.getCenter()) -
                        (width / 2)));
        bounds.setY(toEmu(
                PackedPoint.unpackY(arc.getCenter()) -
                        (width / 2)));
        bounds.setWidth(toEmu(width));
        bounds.setHeight(toEmu(width));
    
        var shape = GeometryParser.parsePreset("blockArc");
        setScaledAdjustment(shape, "adj1",
                arc.isClockwise() ? arc.getStartAngle() : arc.getEndAngle());
        setScaledAdjustment(shape, "adj2",
                arc.isClockwise() ? arc.getEndAngle() : arc.getStartAngle());
        setAngleAdjustment(shape, "adj3", 0.6f * (marginBottom / width));
    
        return new ShapeLayout2(shape, bounds, new ShapeAnchor(shape, bounds));
    }
    
    /**
     * Stores the value unchanged; createConnectorShape relies on this for its fixed 60000 and
     * 50000 settings.
     */
    private static void setAdjustment(final Geometry shape, final String name, final double value) {
        shape.getAdjustments().setValue(name, value);
    }
    
    /**
     * For radian inputs: the value is converted with toAngle before it is stored.
     */
    private static void setScaledAdjustment(final Geometry shape, final String name, final double value) {
        setAdjustment(shape, name, toAngle(value));
    }
    
    /**
     * Callers pass length ratios such as 0.6·marginBottom / width, which are converted through
     * PercentUtil.toEmu before storage.
     */
    private static void setAngleAdjustment(final Geometry shape, final String name, final double angleScale) {
        setAdjustment(shape, name, PercentUtil.toEmu(angleScale));
    }
    
    /**
     * Draws the zero-dimensional arc as one open path: a move to the start endpoint, then a single
     * arc segment. The bounds square has a side equal to the arc's radius value and the segment
     * uses half of it for both radii, so that value acts as the circle's diameter.
     */
    private static ShapeLayout2 createArcShape(
            final LineEndpoints endpoints, final FrameMetrics metrics, final boolean curve) {
    
        var info = computeArc(endpoints, metrics.getLineSpacing(), curve);
    
        // Create bounds
        var bounds = new ShapeTransform();
        bounds.setX(toEmu(
                Float.intBitsToFloat((int) info.getCenter()) -
                        info.getRadius() / 2));
        bounds.setY(toEmu(
                PackedPoint.unpackY(info.getCenter()) -
                        info.getRadius() / 2));
        bounds.setWidth(toEmu(info.getRadius()));
        bounds.setHeight(toEmu(info.getRadius()));
    
        // Create path
        var shape = new Geometry();
        var path = new DrawingObject();
        shape.getPaths().add(path);
        path.addItem(new MoveToPath(
                new NumberPair(
                        toEmu(Float.intBitsToFloat((int) endpoints.getStart()))
                                - bounds.getX(),
                        toEmu(PackedPoint.unpackY(endpoints.getStart()))
                                - bounds.getY())));
        var arc = new ArcPath();
        arc.setWidthRadius(new NumericValue2(
                toEmu(info.getRadius() / 2.0)));
        arc.setHeightRadius(new NumericValue2(
                toEmu(info.getRadius() / 2.0)));
        arc.setStartAngle(new NumberText(
                toAngle(info.getStartAngle())));
        // The sweep is the normalized difference of end minus start. For a counter-clockwise arc a
        // full turn is subtracted, so the arc still ends at the end angle but goes the other way
        // round. Example: π/2 becomes π/2 − 2π = −3π/2.
        var endAngle = info.getSweepAngle();
        if (!info.isClockwise()) endAngle -= 2 * PI;
        arc.setSweepAngle(new NumberText(
                toAngle(endAngle)));
        path.addItem(arc);
    
        // The anchor sits at the arc centre and is turned by the mean of the two normalized
        // endpoint angles.
        return new ShapeLayout2(
                shape,
                bounds,
                new PointAnchor(
                        info.getCenter(),
                        Angle.ofRounded(
                                (
                                        info.getStartAngle() +
                                                info.getEndAngle()
                                )
                                        / 2)
                )
        );
    }
    
    /**
     * One candidate circle through both endpoints, on the side of the chord chosen by next.
     */
    @Getter
    static final class ArcInfo {
        
        /**
         * The centre is found by stepping from the chord midpoint along the chord's perpendicular
         * by sqrt(radius² − length²) / 2, which is the centre's distance from the chord when
         * radius is the diameter and length the chord. Example: radius 10 and length 6 give
         * sqrt(64) / 2 = 4.
         */
        public ArcInfo(
                final LineEndpoints endpoints,
                final float radius, final boolean next, final boolean clockwise) {
            this.radius = radius;
            this.clockwise = clockwise;
            // Find center point
            var mid = packFloats(
                    (
                            Float.intBitsToFloat((int) endpoints.getStart()) +
                                    Float.intBitsToFloat((int) endpoints.getEnd()))
                            / 2,
                    (
                            PackedPoint.unpackY(endpoints.getStart()) +
                                    PackedPoint.unpackY(endpoints.getEnd()))
                            / 2);
            // computeArc makes radius at least length, which keeps the square root's argument
            // non-negative; when the two are equal, the centre falls on the midpoint itself.
            var distanceToCenter =
                    sqrt(
                            radius * radius -
                                    endpoints.getLength() * endpoints.getLength())
                            / 2;
            // next adds a quarter turn to the endpoints' angle and its negation subtracts one, so
            // the two candidates built by computeArc mirror each other across the chord.
            var heightPerpendicular = endpoints.getAngle() + (PI / 2) * (next ? 1.0 : -1.0);
            var centerX = distanceToCenter * cos(heightPerpendicular);
            var centerY = distanceToCenter * sin(heightPerpendicular);
            center = packFloats(
                    Float.intBitsToFloat((int) mid)
                            + (float) centerX,
                    PackedPoint.unpackY(mid)
                            + (float) centerY);
            // Compute start/end angles
            startAngle = normalizeAngle(
                    atan2(
                            PackedPoint.unpackY(endpoints.getStart()) - PackedPoint.unpackY(center),
                            Float.intBitsToFloat((int) endpoints.getStart())
                                    - Float.intBitsToFloat((int) center)
                    ));
            // Both angles are taken with atan2(dy, dx) from the centre to each endpoint, so they
            // give the endpoints' positions on the circle, not the chord's direction.
            endAngle = normalizeAngle(
                    atan2(
                            PackedPoint.unpackY(endpoints.getEnd()) - PackedPoint.unpackY(center),
                            Float.intBitsToFloat((int) endpoints.getEnd())
                                    - Float.intBitsToFloat((int) center)
                    ));
        }
        
        /**
         * The 0 initializer runs before the constructor body, which always replaces it with the
         * computed centre.
         */
        private long center = 0;
        @Getter
        private float radius;
        
        @Getter
        private double startAngle, endAngle;
        
        /**
         * computeArc compares this sweep with π to choose between the two mirrored centres, and
         * createArcShape draws with it.
         */
        public final double getSweepAngle() {
            return normalizeAngle(endAngle - startAngle);
        }
        
        /**
         * Supplied by computeArc and independent of the computed centre or angles.
         */
        @Getter
        private boolean clockwise;
        
    }
    
    /**
     * Chooses the winding and radius, then one of the two mirrored centres. Zero line spacing
     * gives clockwise false for both curve values, and the radius is the larger of the endpoint
     * length and |lineSpacing|.
     */
    private static ArcInfo computeArc(LineEndpoints endpoints, float lineSpacing, boolean curve) {
        var clockwise = curve
                ? lineSpacing < 0
                : lineSpacing > 0;
        var radius = endpoints.getLength() < abs(lineSpacing)
                ? abs(lineSpacing)
                : endpoints.getLength();
        var arcA = new ArcInfo(endpoints, radius, true, clockwise);
        var arcB = new ArcInfo(endpoints, radius, false, clockwise);
        // Since < binds tighter than ^, this reads (clockwise ^ !curve) ^ (sweepA < π). Example:
        // curve false and lineSpacing 5 give clockwise true and a false first xor, so arcA wins
        // exactly when its sweep is under π. With curve true and lineSpacing −5, arcA wins when
        // its sweep is π or more.
        return (clockwise ^ !curve ^ arcA.getSweepAngle() < PI)
                ? arcA
                : arcB;
    }
    
    /**
     * Builds a straight filled connector as a preset box rotated along the line. With both flags
     * clear the box is a rectangle 0.6·marginBottom high; with any flag set it is an arrow preset
     * the full marginBottom high.
     */
    private static ShapeLayout2 createConnectorShape(
            final LineEndpoints endpoints,
            final FrameMetrics metrics, final ConnectorProps props) {
    
        // Create shape
        var padding =
                props.isBegNone() || props.isEndNone()
                        ? metrics.getMarginBottom()
                        : (0.6f * metrics.getMarginBottom());
        var bounds = computeBoundsWithPadding(endpoints, metrics, padding);
    
        String preset;
        if (props.isBegNone() && props.isEndNone()) {
            preset = "leftRightArrow";
        } else if (props.isBegNone()) {
            preset = "leftArrow";
        } else if (props.isEndNone()) {
            preset = "rightArrow";
        } else {
            preset = "rect";
        }
        var shape = GeometryParser.parsePreset(preset);
        // Only the arrow presets get these raw values; the rectangle keeps whatever parsePreset
        // gave it.
        if (props.isBegNone() || props.isEndNone()) {
            setAdjustment(shape, "adj1", 60000);
            setAdjustment(shape, "adj2", 50000);
        }
    
        return new ShapeLayout2(shape, bounds, new ShapeAnchor(shape, bounds));
    }
    
    /**
     * Uses marginBottom as the box height, as createStraightLine and createFromConnector need.
     */
    private static ShapeTransform computeBounds(final LineEndpoints endpoints, final FrameMetrics metrics) {
        return computeBoundsWithPadding(endpoints, metrics, metrics.getMarginBottom());
    }
    
    /**
     * Passes marginLeft, marginTop and marginRight through as the three pads and uses padding as
     * the box height.
     */
    private static ShapeTransform computeBoundsWithPadding(final LineEndpoints endpoints, final FrameMetrics metrics, final float padding) {
        return computeInnerBounds(
                endpoints,
                metrics.getMarginLeft(),
                metrics.getMarginTop(),
                metrics.getMarginRight(),
                padding);
    }
    
    /**
     * Places a box of height marginBottom centred between two points on the line and rotates it by
     * the line's angle. Tracing the arithmetic, the width reduces to leftPad − topPad − rightPad,
     * independent of the line length. Example: length 10 with pads 4, 1 and 1 gives innerLength 6,
     * adjusted pads 4 and 4, pointAt distances 4 and 6, and width 2.
     */
    private static ShapeTransform computeInnerBounds(
            final LineEndpoints endpoints,
            final float leftPad, float topPad, float rightPad,
            final float marginBottom) {
    
        var innerLength = endpoints.getLength() - leftPad;
        topPad += (innerLength / 2);
        rightPad += (innerLength / 2);
        var centerLeft = pointAt(endpoints.getStart(), endpoints.getEnd(), topPad);
        var centerRight = pointAt(endpoints.getStart(), endpoints.getEnd(), endpoints.getLength() - rightPad);
        var width = endpoints.getLength() - topPad - rightPad;
    
        var bounds = new ShapeTransform();
        // x and y are the unrotated box's corner: the midpoint of the two line points minus half
        // the width and half the height, so the box's centre is that midpoint.
        bounds.setX(toEmu(
                (
                        Float.intBitsToFloat((int) centerLeft) +
                                Float.intBitsToFloat((int) centerRight))
                        / 2
                        - width / 2));
        bounds.setY(toEmu(
                (
                        PackedPoint.unpackY(centerLeft) +
                                PackedPoint.unpackY(centerRight))
                        / 2
                        - marginBottom / 2));
        bounds.setWidth(toEmu(width));
        bounds.setHeight(toEmu(marginBottom));
        // The line's angle in radians becomes the box rotation, which turns the horizontal box
        // onto a slanted line.
        bounds.setRotation(Angle.ofNormalized(toAngle(endpoints.getAngle())));
        return bounds;
    }
    
    /**
     * Draws one horizontal segment through the vertical middle of the bounds, from x 0 to the full
     * width, and lets the bounds' rotation carry it onto the line. The anchor is the bounds
     * centre, computed from the EMU values and divided by 36000 before packing, and it carries the
     * line's angle.
     */
    private static ShapeLayout2 createStraightLine(
            final LineEndpoints endpoints, final FrameMetrics metrics) {
    
        var bounds = computeBounds(endpoints, metrics);
    
        // Create line
        var shape = new Geometry();
        var path = new DrawingObject();
        shape.getPaths().add(path);
        path.addItem(new MoveToPath(new NumberPair(0, bounds.getHeight() / 2)));
        path.addItem(new LineToSegment(new NumberPair(bounds.getWidth(), bounds.getHeight() / 2)));
    
        // Anchor at the center of the bounds
        return new ShapeLayout2(
                shape,
                bounds,
                new PointAnchor(
                        (
                                packFloats(
                                        (float) (bounds.getX() + bounds.getWidth() / 2) /
                                                36000.0F,
                                        (float) (bounds.getY() + bounds.getHeight() / 2) /
                                                36000.0F
                                )
                        ),
                        Angle.ofRounded(endpoints.getAngle())
                )
        );
    }
    
    /**
     * Lays out a non-connector node: the straight-line bounds are fitted to the node's own
     * transform by ShapeFormatter, and the line's rotation is added to whatever rotation that
     * result has, so the node turns with the line. The geometry is the node's text body.
     */
    private static ShapeLayout2 createFromConnector(
            final LineEndpoints endpoints, final FrameMetrics metrics, final DiagramNode node) {
    
        var lineBounds = computeBounds(endpoints, metrics);
        var bounds = ShapeFormatter.computeBounds(lineBounds.getBounds(), node.getTransform());
        bounds.setRotation(new Angle(
                bounds.getRotation().getValue()
                        +
                        lineBounds.getRotation().getValue()));
        var shape = ShapeFormatter.createTextBody(node);
        return new ShapeLayout2(shape, bounds, new ShapeAnchor(shape, bounds));
    }
    
    @Getter
    private Geometry shape;
    
    /**
     * Checks only the width with isZero. Routed lines never reach this because of their minimum
     * size, while a computeInnerBounds box whose leftPad equals topPad plus rightPad does.
     */
    public final boolean isEmpty() { return isZero(bounds.getWidth()); }
    
    @Getter
    private ShapeTransform bounds;
    
    @Getter
    private NodeAnchor location;
}
