/*
 * Turns an SVG path data string into GeometryPath objects added to the PathList given to the
 * constructor. parse splits the string with a regex into a command letter and its argument run,
 * resets smooth-curve state, checks the argument count and dispatches to one handler per command.
 * Handlers make relative values absolute against currentPoint, append polylines, cubic curves or
 * arc descriptors to currentPath and move currentPoint to the segment end. currentPoint, the two
 * last control points and the saved subpath start are shared by all handlers, so commands must be
 * handled in string order. A path reaches commitPath when a new subpath starts, on z and at the
 * end of the string.
 */
package tika.words;

import tika.words.internal.ArcDescriptor;
import tika.words.internal.BoundsCalculator;
import tika.words.internal.CollectionUtil;
import tika.words.internal.CubicCurve;
import tika.words.internal.GeometryPath;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.PathList;
import tika.words.internal.Polyline;
import tika.words.internal.Rect;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;
import tika.words.internal.ArrayUtil2;
import tika.words.internal.StringUtil;

/**
 * Parses SVG path data into geometry paths.
 */
final class PathParser2 {
    /**
     * Each match is one command letter plus everything up to the next letter; the run is absent
     * when one letter follows another directly, as in Z before M. Exponent letters such as e are
     * not in the set, so 1e2 stays inside one run.
     */
    private static RegexPattern commandPattern = new RegexPattern("(M|m|Z|z|L|l|H|h|V|v|C|c|S|s|Q|q|T|t|A|a)([^MmZzLlHhVvCcSsQqTtAa]+)?");
    private PathList output;
    /**
     * Null at the start and after z; parse creates a fresh path before the next command is
     * handled.
     */
    private GeometryPath currentPath;
    /**
     * Packed point: the low 32 bits hold the x float bits, read with Float.intBitsToFloat, and y
     * is read with PackedPoint.unpackY. Handlers that draw move it to the last point drawn.
     */
    private long currentPoint = 0;
    /**
     * previous control point, used for smooth curves
     */
    private long lastCubicControl = 0;
    /**
     * Last quadratic control point, reflected by t; 0 means there is none.
     */
    private long lastQuadControl = 0;
    /**
     * Set by m and restored by z, so the current point after z is the start of the subpath.
     */
    private long savedPoint = 0;
    /**
     * False until the first m, so a z before any m leaves currentPoint where it is.
     */
    private boolean hasSavedPoint;

    PathParser2(PathList output) {
        this.output = output;
    }

    final void parse(String path, SvgContext ctx) throws Exception {
        // An empty or blank string adds nothing to the output.
        if (!StringUtil.hasText(path))
            return;

        // true when the previous command was a move command
        boolean isMoveTo = false;
        for (RegexMatcher matcher : commandPattern.findAll(path)) {

            String command = matcher.groups().get(1).getValue();

            // Lowercasing picks the handler; a letter that is already lowercase is relative, so m
            // is relative and M absolute.
            char c = StringUtil.toLowerCase(command.charAt(0));
            boolean isRelative = c == command.charAt(0);
            // a new path is needed for the first command or after a Z command
            if (currentPath == null)
                currentPath = new GeometryPath();

            String argStr = matcher.groups().get(2).getValue();

            // The run is parsed as numbers here; the arc case parses the same run again with
            // parseFloatArray.
            float[] args = SvgValues.parsePointArray(argStr);

            // forget control points that the next smooth curve must not reflect
            resetControlPoints(c);

            // Control points are reset even for a command that is then skipped, and isMoveTo keeps
            // its earlier value because continue jumps past its update at the end of the loop.
            if (!isValidArgCount(c, args)) {
                ctx.warn(
                        16777216,
                        MessageFormatter.format("Path command '{0}' has incorrect number of parameters and has been ignored.",
                                Character.valueOf(command.charAt(0))));
                continue;
            }

            switch (c) {
                case 'm':
                    moveTo(isRelative, args, isMoveTo);
                    break;
                case 'z':
                    // z goes back to the saved point set by the last m.
                    if (hasSavedPoint)
                        currentPoint = savedPoint;
                    // After z the path is closed and committed, and nulling it makes the next
                    // command start a new GeometryPath; a relative m that follows is measured from
                    // the restored subpath start.
                    currentPath.setClosed(true);
                    commitPath(currentPath);
                    currentPath = null;
                    break;
                case 'l':
                    lineTo(args, isRelative);
                    break;
                case 'h':
                    // h and v are turned into x,y pairs so lineTo can draw them.
                    lineTo(expandAxisArgs(args, isRelative, false), isRelative);
                    break;
                case 'v':
                    lineTo(expandAxisArgs(args, isRelative, true), isRelative);
                    break;
                case 'c':
                    cubicTo(args, isRelative);
                    break;
                case 's':
                    smoothCubicTo(args, isRelative);
                    break;
                case 'q':
                    quadTo(args, isRelative);
                    break;
                case 't':
                    smoothQuadTo(args, isRelative);
                    break;
                case 'a':
                    // Arcs read their numbers again from the raw run instead of using args.
                    arcTo(SvgValues.parseFloatArray(matcher.groups().get(2).getValue()),
                            isRelative);
                    break;
                default:
                    ctx.warn(
                            16777216,
                            MessageFormatter.format("Path command '{0}' is unsupported and has been ignored.",
                                    Character.valueOf(command.charAt(0))));
            }

            // Tells the next m whether it directly follows another m, for dropEmptySubpath.
            isMoveTo = c == 'm';
        }
        // save the last path
        commitPath(currentPath);
    }

    /**
     * Counts must be whole groups: l and t take pairs, q and s groups of 4, c groups of 6 and a
     * groups of 7, so L 1 2 3 fails. m needs at least 2, h and v any non-empty list, and z falls
     * to default and accepts anything, its values unused.
     */
    private static boolean isValidArgCount(char command, float[] args) {
        switch (command) {
            case 'm':
                return args.length >= 2;
            case 'h':
            case 'v':
                return args.length > 0;
            case 'l':
            case 't':
                return args.length > 0 && args.length % 2 == 0;
            case 's':
            case 'q':
                return args.length > 0 && args.length % 4 == 0;
            case 'c':
                return args.length > 0 && args.length % 6 == 0;
            case 'a':
                return args.length > 0 && args.length % 7 == 0;
            default:
                return true;
        }
    }

    /**
     * The first pair moves; any further values become an implicit lineTo with the same relativity,
     * measured from the new point: m 10 10 5 0 moves to (10,10) and draws to (15,10).
     */
    private void moveTo(boolean isRelative, float[] args, boolean isMoveTo) throws Exception {
        // if this move command follows another move command, and the previous move was empty,
        // remove it
        dropEmptySubpath(isMoveTo);

        startSubpath(new float[]{args[0], args[1]}, isRelative);

        // set the saved point to the current point for a Z command
        updateSavedPoint();

        // if more than 2 args were provided, treat these as arguments to an implicit lineTo command
        int numlinePointsVals = args.length - 2;
        if (numlinePointsVals > 0) {
            float[] lineEndPoints = new float[numlinePointsVals];
            ArrayUtil2.copy(args, 2, lineEndPoints, 0, lineEndPoints.length);
            lineTo(lineEndPoints, isRelative);
        }
    }

    private void updateSavedPoint() {
        savedPoint = currentPoint;
        hasSavedPoint = true;
    }

    /**
     * When this m directly follows another m and the current path's first segment is a polyline of
     * at most one point, all of the path's segments are cleared.
     */
    private void dropEmptySubpath(boolean isMoveTo) {
        Polyline p;
        if (isMoveTo && currentPath.getCount() > 0
                && (p = CollectionUtil.safeCast(currentPath.getSegments().get(0), Polyline.class)) != null
                && p.getPoints().getCount() <= 1) {
            currentPath.getSegments().clear();
        }
    }

    /**
     * s and c keep the cubic control and clear the quadratic one, q and t do the reverse, and
     * every other command clears both, so a smooth curve only reflects a control from a directly
     * preceding curve of its own kind.
     */
    private void resetControlPoints(char c) {
        switch (c) {
            case 's':
            case 'c':
                lastQuadControl = 0;
                break;
            case 'q':
            case 't':
                lastCubicControl = 0;
                break;
            default:
                lastCubicControl = lastQuadControl = 0;
        }
    }

    /**
     * A path that already has segments is committed before a fresh one replaces it; a relative
     * start is offset from currentPoint.
     */
    private void startSubpath(float[] startPt, boolean isRelative) throws Exception {
        if (currentPath.getCount() > 0)
            commitPath(currentPath);

        currentPath = new GeometryPath();

        startPt = !isRelative ? startPt : absolutize(startPt, currentPoint, 2);

        currentPoint = PackedPoint.packFloats(startPt[0], startPt[1]);
    }

    private void lineTo(float[] mainPoints, boolean isRelative) {
        mainPoints = !isRelative ? mainPoints : absolutize(mainPoints, currentPoint, 2);

        Polyline poly = new Polyline();
        // re-add the current point unless the path already ends there
        if (currentPath.getCount() == 0 || !CollectionUtil.areEqual(currentPath.getEnd(), currentPoint))
            poly.getPoints().add(currentPoint);
        appendLinePoints(poly, mainPoints);
        CollectionUtil.addItem(currentPath.getSegments(), poly);
        // The last pair becomes the current point, e.g. l 1 1 2 2 from (0,0) ends at (3,3) because
        // absolutize chains each pair from the one before.
        currentPoint = PackedPoint.packFloats(mainPoints[mainPoints.length - 2], mainPoints[mainPoints.length - 1]);
    }

    /**
     * mainPoints holds x,y pairs; an odd trailing value is dropped by the integer halving.
     */
    private static void appendLinePoints(Polyline path, float[] mainPoints) {
        int count = mainPoints.length / 2;
        for (int i = 0; i < count; i++) {
            path.getPoints().add(PackedPoint.packFloats(mainPoints[i << 1], mainPoints[(i << 1) + 1]));
        }
    }

    /**
     * Each group of 4 is second control and end; the first control is lastCubicControl reflected
     * through the current point. Because addCubicSegment updates lastCubicControl, chained groups
     * reflect one another in turn.
     */
    private void smoothCubicTo(float[] points, boolean isRelative) {
        points = !isRelative ? points : absolutize(points, currentPoint, 4);

        for (int i = 0; i < points.length; i += 4) {
            long startPt = currentPoint;
            long control1 = reflectControl(lastCubicControl, startPt);
            addCubicSegment(startPt, control1, PackedPoint.packFloats(points[i], points[i + 1]),
                    PackedPoint.packFloats(points[i + 2], points[i + 3]));
        }
    }

    /**
     * Each group of 6 is first control, second control and end, all offset from the point where
     * that group starts when isRelative.
     */
    private void cubicTo(float[] bezierPoints, boolean isRelative) {
        bezierPoints = !isRelative ? bezierPoints : absolutize(bezierPoints, currentPoint, 6);

        for (int i = 0; i < bezierPoints.length; i += 6) {
            long startPt = currentPoint;
            addCubicSegment(startPt, PackedPoint.packFloats(bezierPoints[i], bezierPoints[i + 1]),
                    PackedPoint.packFloats(bezierPoints[i + 2], bezierPoints[i + 3]),
                    PackedPoint.packFloats(bezierPoints[i + 4], bezierPoints[i + 5]));
        }
    }

    private void addCubicSegment(long startPt, long control1,
                                 long control2, long endPt) {
        CollectionUtil.addItem(currentPath.getSegments(), new CubicCurve(startPt, control1, control2, endPt));

        currentPoint = endPt;
        lastCubicControl = control2;
    }

    /**
     * Each pair is only an end point; the control is the reflection of the previous quadratic
     * control, and addQuadSegment stores it, so a run of t values keeps reflecting the last
     * control.
     */
    private void smoothQuadTo(float[] points, boolean isRelative) {
        points = !isRelative ? points : absolutize(points, currentPoint, 2);

        for (int i = 0; i < points.length; i += 2) {
            long startPt = currentPoint;
            addQuadSegment(startPt, reflectControl(lastQuadControl, startPt), PackedPoint.packFloats(points[i], points[i + 1]));
        }
    }

    private void quadTo(float[] mainCoords, boolean isRelative) {
        mainCoords = !isRelative ? mainCoords : absolutize(mainCoords, currentPoint, 4);

        for (int i = 0; i < mainCoords.length; i += 4) {
            long startPt = currentPoint;
            addQuadSegment(startPt, PackedPoint.packFloats(mainCoords[i], mainCoords[i + 1]), PackedPoint.packFloats(mainCoords[i + 2], mainCoords[i + 3]));
        }
    }

    /**
     * A quadratic segment is stored with the three-point CubicCurve constructor.
     */
    private void addQuadSegment(long startPt, long controlPt, long endPt) {
        CollectionUtil.addItem(currentPath.getSegments(), new CubicCurve(startPt, controlPt, endPt));

        currentPoint = endPt;
        lastQuadControl = controlPt;
    }

    /**
     * Mirrors lastControl through startPt: last control (1,1) and start (3,3) give (5,5). A stored
     * control of 0, as written by resetControlPoints, counts as none and yields startPt itself.
     */
    private static long reflectControl(long lastControl, long startPt) {
        // reflect control point
        if (!PackedPoint.isZeroPacked(lastControl))
            lastControl = PackedPoint.packFloats(2 * Float.intBitsToFloat((int) startPt) - Float.intBitsToFloat((int) lastControl),
                    2 * PackedPoint.unpackY(startPt) - PackedPoint.unpackY(lastControl));
        else
            lastControl = startPt;
        return lastControl;
    }

    /**
     * Converts each endpoint-form arc into a centre, radii and angles, then records an
     * ArcDescriptor with the axis-aligned bounds of the ellipse and the start and sweep angles in
     * degrees.
     */
    private void arcTo(float[] rawArgs, boolean isRelative) {
        // split into sets of 7 and process each one as an arc segment
        for (int idx = 0; idx < rawArgs.length; idx += 7) {
            double x1 = Float.intBitsToFloat((int) currentPoint), y1 = PackedPoint.unpackY(currentPoint);
            double rx = ConvertUtil.pixelToPoint(rawArgs[idx]);
            double ry = ConvertUtil.pixelToPoint(rawArgs[idx + 1]);
            // x-axis-rotation
            double xAxisRotationDegrees = rawArgs[idx + 2];
            // Rotation is brought into (-180, 180) by removing whole multiples of 180, since an
            // ellipse turned by 180 degrees maps onto itself: 270 becomes 90 and -450 becomes -90.
            if (Math.abs(xAxisRotationDegrees) >= 180)
                xAxisRotationDegrees -= 180 * MathUtil2.truncate(xAxisRotationDegrees / 180);
            // convert to radians
            double xAxisRotation = MathUtil.toRadians(xAxisRotationDegrees);
            // 0 == small arc, 1 == large
            boolean largeArc = MathUtil.nearlyEqual(1.0, rawArgs[idx + 3]);
            // sweep flag
            boolean sweep = MathUtil.nearlyEqual(1.0, rawArgs[idx + 4]);
            double x2 = ConvertUtil.pixelToPoint(rawArgs[idx + 5]);
            double y2 = ConvertUtil.pixelToPoint(rawArgs[idx + 6]);
            // The end point is made absolute; after that, a zero radius returns from the whole
            // method, so this and any later arcs in the same command add nothing and currentPoint
            // stays put.
            x2 = isRelative ? x1 + x2 : x2;
            y2 = isRelative ? y1 + y2 : y2;

            // convert the endpoint parameterization to a center parameterization
            if (MathUtil.isZero(rx) || MathUtil.isZero(ry))
                return;

            // Step 1: Compute (x1Prime, y1Prime)
            double x1Prime = Math.cos(xAxisRotation) * ((x1 - x2) / 2) + Math.sin(xAxisRotation) * ((y1 - y2) / 2);
            // x1Prime and y1Prime are half the chord from end to start, turned into the ellipse's
            // own axes.
            double y1Prime = -Math.sin(xAxisRotation) * ((x1 - x2) / 2) + Math.cos(xAxisRotation) * ((y1 - y2) / 2);

            // ensure the radii are large enough
            rx = Math.abs(rx);
            ry = Math.abs(ry);
            double r0 = rx * rx;
            double r1 = ry * ry;
            double x0 = x1Prime * x1Prime;
            double y0 = y1Prime * y1Prime;
            // lambda above 1 means the radii cannot reach both ends; scaling them by sqrt(lambda)
            // brings lambda to 1. Example: (0,0) to (10,0) with radii 1 and no rotation gives
            // x1Prime -5, lambda 25 and radii 5.
            double lambda = (x0 / r0) + (y0 / r1);
            if (lambda > 1) {
                // Scale the radius by the sqrt of the radius vector length
                double scale = Math.sqrt(lambda);
                rx *= scale;
                ry *= scale;
                r0 = rx * rx;
                r1 = ry * ry;
            }

            // Step 2: Compute (cxPrime, cyPrime)
            double sign = (largeArc == sweep) ? -1 : 1;
            double sq = ((r0 * r1) - (r0 * y0) - (r1 * x0)) / ((r0 * y0) + (r1 * x0));
            // Clamped to 0 when rounding makes it negative, or when both ends coincide so that 0/0
            // gives NaN; the centre then sits at the chord midpoint.
            sq = (sq < 0 || Double.isNaN(sq) || Double.isInfinite(sq)) ? 0 : sq;
            double coef = sign * Math.sqrt(sq);
            double cxPrime = coef * ((rx * y1Prime) / ry);
            double cyPrime = coef * -((ry * x1Prime) / rx);

            // Step 3: Compute (cx, cy) from (cxPrime, cyPrime)
            double cx = ((x1 + x2) / 2) + (Math.cos(xAxisRotation) * cxPrime - Math.sin(xAxisRotation) * cyPrime);
            double cy = ((y1 + y2) / 2) + (Math.sin(xAxisRotation) * cxPrime + Math.cos(xAxisRotation) * cyPrime);

            // Step 4: Compute startAngle and endAngle
            double ux = (x1Prime - cxPrime) / rx;
            double uy = (y1Prime - cyPrime) / ry;
            double vx = (-x1Prime - cxPrime) / rx;
            double vy = (-y1Prime - cyPrime) / ry;
            // startAngle is the angle of vector u from the x axis, signed by uy; sweepAngle is the
            // angle from u to v, signed by their cross product; a zero-length vector gives 0.
            double startAngle = Math.sqrt((ux * ux) + (uy * uy));
            startAngle = (startAngle > 0) ? ((uy < 0) ? -1 : 1) * Math.acos(ux / startAngle) : 0;
            double sweepAngle = Math.sqrt((ux * ux + uy * uy) * (vx * vx + vy * vy));
            sweepAngle = (sweepAngle > 0) ? ((ux * vy - uy * vx < 0) ? -1 : 1) * Math.acos((ux * vx + uy * vy) / sweepAngle) : 0;

            // convert to degrees
            startAngle = MathUtil.toDegrees(startAngle);
            sweepAngle = MathUtil.toDegrees(sweepAngle);
            // The sweep sign is forced to match the flag, negative for sweep 0 and positive for
            // sweep 1; e.g. sweep 0 with 90 becomes -270.
            if (!sweep && sweepAngle > 0)
                sweepAngle -= 360.0;
            else if (sweep && sweepAngle < 0)
                sweepAngle += 360.0;
            // The remainder keeps both angles within (-360, 360).
            sweepAngle %= 360;
            startAngle %= 360;

            // The box holds the unrotated ellipse: centre (5,0) with radii 5 gives x 0, y -5,
            // width 10 and height 10.
            Rect bounds = new Rect((float) (cx - rx), (float) (cy - ry), (float) (rx * 2), (float) (ry * 2));

            ArcDescriptor arc = new ArcDescriptor(bounds, startAngle, sweepAngle);

            currentPath.add(arc);

            currentPoint = PackedPoint.packFloats((float) (x2), (float) (y2));
        }
    }

    /**
     * numcp is how many values form one command group; every value in a group is offset from the
     * last point written by the previous group, with x and y alternating by index. With numcp 6, c
     * 1 1 2 2 3 3 1 1 2 2 3 3 from (0,0) gives (1,1), (2,2), (3,3), then (4,4), (5,5), (6,6).
     */
    private static float[] absolutize(float[] rawArgs, long startPoint, int numcp) {
        float[] absCoords = new float[rawArgs.length];

        float lastX = Float.intBitsToFloat((int) startPoint), lastY = PackedPoint.unpackY(startPoint);

        for (int i = 0; i < absCoords.length; i++) {
            if (i % numcp == 0)
                startPoint = PackedPoint.packFloats(lastX, lastY);

            if (i % 2 == 0)
                absCoords[i] = (lastX = Float.intBitsToFloat((int) startPoint) + rawArgs[i]);
            else
                absCoords[i] = (lastY = PackedPoint.unpackY(startPoint) + rawArgs[i]);
        }
        return absCoords;
    }

    /**
     * Absolute values copy the other axis from currentPoint, so V 1 2 at x 4 gives (4,1) and
     * (4,2); relative values fill that axis with 0, so absolutize leaves it unchanged.
     */
    private float[] expandAxisArgs(float[] rawArgs, boolean isRelative, boolean isVertical) {
        float[] resolvedArgs = new float[rawArgs.length << 1];
        for (int i = 0; i < resolvedArgs.length; i++) {
            if (isVertical) {
                float x = !isRelative ? Float.intBitsToFloat((int) currentPoint) : 0;
                resolvedArgs[i] = (i % 2 == 0) ? x : rawArgs[i / 2];
            } else {
                float y = !isRelative ? PackedPoint.unpackY(currentPoint) : 0;
                resolvedArgs[i] = (i % 2 == 0) ? rawArgs[i / 2] : y;
            }
        }
        return resolvedArgs;
    }

    /**
     * The first path added to an empty output is kept whatever its size; later paths are dropped
     * when their bounds have a zero packed size.
     */
    private void commitPath(GeometryPath path) throws Exception {
        if (path == null)
            return;

        if (output.getCount() == 0) {
            CollectionUtil.addItem(output.getPaths(), path);
            return;
        }

        Rect pathBounds = BoundsCalculator.getBounds(path);

        // only add the current path if it isn't empty
        if (!PackedFloatPair.isZeroPacked(pathBounds.getSize())) {
            CollectionUtil.addItem(output.getPaths(), path);
        }
    }

}
