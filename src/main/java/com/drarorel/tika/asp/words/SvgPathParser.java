/*
 * Converts SVG path data into subpaths on the Path given at construction. parse splits the text
 * with commandPattern into command letters and argument runs, and checks the argument count of
 * each command. It then resolves relative values against the current point and hands the command
 * to a builder, which appends line, curve or arc segments to currentPath. A move, a close or the
 * end of the text passes the open subpath to flushPath, which decides whether it joins the output.
 * Points are packed into longs by FixedPoint, with x read back from the low 32 bits and y through
 * FixedPoint.getY. The point and control-point fields are shared by all builders and never reset
 * by parse, so a second parse on the same instance continues where the first stopped.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Arc;
import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.BoundsMeasurer;
import com.drarorel.tika.asp.words.internal.CurveSegment;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.LinePath;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.Subpath;

final class SvgPathParser {
    /**
     * The control-point fields feed only reflectControlPoint for S and T. resetControlPoints sets
     * them to 0, which that method tests with FixedPoint.isEmpty before reflecting. subpathStart
     * is written only by updateSubpathStart.
     */
    private long lastCubicControl, lastQuadControl, currentPoint, subpathStart;
    private Subpath currentPath;
    private Path output;
    /**
     * Set by the first move and never cleared, so a z before any move leaves the current point
     * where it is, while every later z returns it to subpathStart.
     */
    private boolean resetOnClose;
    /**
     * Each match is one command letter followed by the run of characters that are not command
     * letters, so "M0 0L5 5z" yields M with "0 0", L with "5 5" and z with nothing. Text before
     * the first letter is not matched and is skipped. An exponent such as "1e3" stays in the
     * arguments because e is not a command letter.
     */
    private static RegexPattern commandPattern = new RegexPattern("(M|m|Z|z|L|l|H|h|V|v|C|c|S|s|Q|q|T|t|A|a)([^MmZzLlHhVvCcSsQqTtAa]+)?");

    SvgPathParser(Path output) {
        // All points start at 0, so a path that begins with a relative command resolves against
        // the origin.
        this.lastCubicControl = this.lastQuadControl = this.currentPoint = this.subpathStart = 0;
        this.currentPath = null;
        this.resetOnClose = false;
        this.output = output;
    }

    /**
     * Commands run in text order, and each reads the current point left by the one before. An
     * exception from flushPath propagates out of parse, and the subpaths already added stay in the
     * output.
     */
    final void parse(String svgPath, SvgContext svgContext) throws Exception {
        if (!StringUtil2.isNotEmpty(svgPath))
            return;

        Iterable<RegexMatcher> commands = commandPattern.matchAll(svgPath);

        char commandChar;
        char tempc;
        boolean isAbsolute;
        boolean followsMove = false;
        for (RegexMatcher command : commands) {
            //If command is lowercase, it denotes a relative distance,
            //else it is an absolute distance.
            commandChar = command.getGroups().getGroup(1).getValue().charAt(0);
            tempc = StringUtil2.toLowerChar(commandChar);
            // Only an uppercase letter changes under toLower, so isAbsolute is true exactly for
            // uppercase commands.
            isAbsolute = tempc != commandChar;

            // currentPath is null only on the first command or after a z, so creating it here lets
            // every builder and dropDegenerateSubpath rely on a subpath existing.
            if (this.currentPath == null)
                this.currentPath = new Subpath();

            //Parse the parameters of the command.
            float[] aValues = SvgAttributeParser.toPointArray(command.getGroups().getGroup(2).getValue());

            // This runs before the argument check, so even an ignored command clears the state
            // that a following S or T would reflect. Cubic commands keep only the cubic control
            // point, quadratic commands keep only the quadratic one, and all others clear both.
            this.resetControlPoints(tempc);

            if (!hasValidArgCount(tempc, aValues)) {
                // A skipped command leaves the current point and the subpath untouched; only the
                // control points cleared above have changed.
                svgContext.warn(16777216, MessageFormatter.format("Path command '{0}' has incorrect number of parameters and has been ignored." , Character.valueOf(commandChar)));
                continue;
            }

            switch (tempc) {
                case 'a':
                    //Draw an elliptical arc.
                    this.addArcTo(SvgAttributeParser.toFloatArray(command.getGroups().getGroup(2).getValue()), isAbsolute);
                    break;
                case 'c':
                    //Draw a cubic Bezier curve starting at the current point,
                    //with provided control points, and ending at the point designated by the parameters.
                    this.addCubicTo(aValues, isAbsolute);
                    break;
                case 'h':
                    //Draw horizontal lines to the given x-coordinates.
                    this.addLineTo(this.expandCoordPairs(aValues, isAbsolute, false), isAbsolute);
                    break;
                case 'l':
                    //Draw lines to the given points.
                    this.addLineTo(aValues, isAbsolute);
                    break;
                case 'm':
                    //Moving point without drawing.
                    this.handleMoveTo(isAbsolute, aValues, followsMove);
                    break;
                case 'q':
                    //Draw a quadratic Bezier curve starting at the current point,
                    //with the provided control point, and ending at the parameter point.
                    this.addQuadTo(aValues, isAbsolute);
                    break;
                case 's':
                    //Draw a cubic Bezier curve and by default use the previous bezier
                    //control point as this bezier's first control point.
                    this.addSmoothCubicTo(aValues, isAbsolute);
                    break;
                case 't':
                    //Draw a quadratic Bezier curve, reflecting the previous quadratic control point.
                    this.addSmoothQuadTo(aValues, isAbsolute);
                    break;
                case 'v':
                    //Draw vertical lines to the given y-coordinates.
                    this.addLineTo(this.expandCoordPairs(aValues, isAbsolute, true), isAbsolute);
                    break;
                // hasValidArgCount accepts any arguments for z and they are never read, so "z 5"
                // closes just like "z".
                case 'z':
                    //Close the current subpath and write it out.
                    if (resetOnClose)
                        this.currentPoint = this.subpathStart;

                    this.currentPath.setClosed(true);
                    flushPath(this.currentPath);
                    // Clearing this makes the next command start a fresh subpath and keeps the
                    // final flush from adding this one twice.
                    this.currentPath = null;
                    break;
                default:
                    svgContext.warn(16777216, MessageFormatter.format("Path command '{0}' is unsupported and has been ignored." , Character.valueOf(commandChar)));
            }

            // An ignored command skips this line through continue, so the flag still describes the
            // command before it.
            followsMove = (tempc == 'm');
        }

        //Flush the last subpath.
        flushPath(this.currentPath);
    }

    /**
     * Each count must be a whole number of segments: 7 values per arc, 6 per cubic, 4 per q or s,
     * 2 per l or t, and at least one pair for m. An empty argument list fails every check except
     * z, so a lone "L" is ignored, and "C 1 2 3 4" fails because 4 is not a multiple of 6.
     */
    private static boolean hasValidArgCount(char cmd, float[] args) {
        switch (cmd) {
            case 'a':
                return args.length > 0 && args.length % 7 == 0;
            case 'c':
                return args.length > 0 && args.length % 6 == 0;
            case 'h':
            case 'v':
                return args.length > 0;
            case 'l':
            case 't':
                return args.length > 0 && args.length % 2 == 0;
            case 'm':
                return args.length >= 2 && args.length % 2 == 0;
            case 'q':
            case 's':
                return args.length > 0 && args.length % 4 == 0;
            default:
                return true;
        }
    }

    /**
     * parse calls this only after hasValidArgCount, so at least the first pair exists. A relative
     * move resolves its first pair against the current point and any extra pairs against the move
     * target, so from (10,10) "m 5 5 1 0" moves to (15,15) and draws a line to (16,15).
     */
    private void handleMoveTo(boolean isAbsolute,float[] parameters, boolean followsMove) throws Exception {
        // This must run before beginNewPath, so that a cleared subpath has no segments when
        // beginNewPath decides whether to flush it.
        this.dropDegenerateSubpath(followsMove);
        //We create a new subpath for this m, so write out the current path.
        this.beginNewPath(new float[]{parameters[0], parameters[1]}, isAbsolute);

        //A move records the subpath start that a later close returns to.
        this.updateSubpathStart();

        // Extra pairs after the first become line segments in the same absolute or relative mode,
        // starting from the move target.
        if (parameters.length - 2 > 0) {
            float[] newParams = new float[parameters.length - 2];
            ArrayUtil.copy(parameters, 2, newParams, 0, newParams.length);
            this.addLineTo(newParams, isAbsolute);
        }
    }

    /**
     * This is called after beginNewPath has moved the current point, so the recorded start is the
     * move target.
     */
    private void updateSubpathStart() {
        this.subpathStart = this.currentPoint;

        //A move makes a close return to the recorded start.
        this.resetOnClose = true;
    }

    /**
     * When the test matches, every segment of the subpath is cleared, not just the first. The
     * subpath is then empty, so beginNewPath drops it instead of flushing it.
     */
    private void dropDegenerateSubpath(boolean followsMove) {
        //A move directly after a move leaves a first line with at most one point; drop it.
        LinePath firstLine;
        // currentPath is never null here, because parse creates one before dispatching.
        if (followsMove
            && this.currentPath.getCount() > 0
            && (firstLine = NodeUtils.asType(this.currentPath.getSegments().get(0), LinePath.class)) != null
            && firstLine.getValues().getCount() <= 1
            )
            this.currentPath.getSegments().clear();
    }

    /**
     * After a C, a following T finds no quadratic control point and uses the current point as its
     * control point, while an S after a C reflects the C's second control point.
     */
    private void resetControlPoints(char cmd) {
        switch (cmd) {
            case 'c':
            case 's':
                this.lastQuadControl = 0;
                break;
            case 'q':
            case 't':
                this.lastCubicControl = 0;
                break;
            default:
                this.lastCubicControl = 0;
                this.lastQuadControl = 0;
        }
    }

    /**
     * Only the first pair of the move arrives here. Both coordinates are resolved against the
     * current point before it is replaced, so a relative move by (5,5) from (10,10) lands at
     * (15,15).
     */
    private void beginNewPath(float[] parameters, boolean isAbsolute) throws Exception {
        // An empty subpath is replaced without being written out.
        if (this.currentPath.getCount() > 0) {
            flushPath(this.currentPath);
        }

        this.currentPath = new Subpath();

        this.currentPoint = FixedPoint.pack(
                !isAbsolute ? resolveRelative(parameters, this.currentPoint, 2)[0] : parameters[0],
                !isAbsolute ? resolveRelative(parameters, this.currentPoint, 2)[1] : parameters[1]
        );
    }

    private void addLineTo(float[] parameters, boolean isAbsolute) {
            // For relative input each pair is resolved from the previous resolved pair, so the
            // pairs form a chain.
            parameters = !isAbsolute ? resolveRelative(parameters, this.currentPoint, 2) : parameters;

        LinePath linePath = new LinePath();

        // The current point is added as the first vertex only when the subpath is empty or does
        // not already end there, so joined line commands do not repeat the shared point.
        if (this.currentPath.getCount() == 0 || !NodeUtils.pointsEqual( this.currentPath.getEndPosition(), this.currentPoint ))
           linePath.getValues().add(this.currentPoint);

        addPolylinePoints(linePath, parameters);

        NodeUtils.add(this.currentPath.getSegments(), linePath);

        // Needs an even count of at least two values; h and v always arrive here already expanded
        // to pairs.
        this.currentPoint = FixedPoint.pack(parameters[parameters.length - 2], parameters[parameters.length - 1]);
    }

    /**
     * Values are read as x,y pairs, and an odd trailing value is dropped by the integer division.
     */
    private static void addPolylinePoints(LinePath linePath, float[] arrayValues) {
        int count = arrayValues.length / 2;
        int pos = 0;

        for (int i = 0; i < count; i++) {
            pos = i << 1;
            linePath.getValues()
                .add(FixedPoint.pack(arrayValues[pos], arrayValues[pos+1]));
        }
    }

    /**
     * Each group of four values is the second control point and the endpoint. A stride of 4
     * resolves both pairs of a relative group against that group's start point.
     */
    private void addSmoothCubicTo(float[] parameters, boolean isAbsolute) {
        if (!isAbsolute) {
            parameters = resolveRelative(parameters, this.currentPoint, 4);
        }

        //For multiple segments, because of the smooth aspect of commands s and t,
        //successive commands are considered separate commands.
        for (int i = 0; i < parameters.length; i += 4) {
            // addCubicSegment updates lastCubicControl, so the second group of one S reflects the
            // control point of the first group.
            this.addCubicSegment(this.currentPoint,
                reflectControlPoint(this.lastCubicControl, this.currentPoint),
                FixedPoint.pack(parameters[i], parameters[i + 1]),
                FixedPoint.pack(parameters[i + 2], parameters[i + 3]));
        }
    }

    /**
     * Each group of six values is the two control points followed by the endpoint.
     */
    private void addCubicTo(float[] parameters, boolean isAbsolute) {
        if (!isAbsolute) {
            parameters = resolveRelative(parameters, this.currentPoint, 6);
        }
        for (int i = 0; i < parameters.length; i += 6) {
            this.addCubicSegment(this.currentPoint,
                FixedPoint.pack(parameters[i], parameters[i + 1]),
                FixedPoint.pack(parameters[i + 2], parameters[i + 3]),
                FixedPoint.pack(parameters[i + 4], parameters[i + 5]));
        }
    }

    /**
     * Every cubic command ends here, so currentPoint and lastCubicControl always describe the last
     * cubic segment for a following S.
     */
    private void addCubicSegment(long startPoint, long controlPoint1, long controlPoint2, long endPoint) {
        NodeUtils.add(this.currentPath.getSegments(), new CurveSegment(startPoint, controlPoint1, controlPoint2, endPoint));

        this.currentPoint = endPoint;
        this.lastCubicControl = controlPoint2;
    }

    /**
     * Each pair is only an endpoint and the control point always comes from reflection.
     * addQuadSegment stores the reflected point, so chained T segments keep reflecting.
     */
    private void addSmoothQuadTo(float[] parameters, boolean isAbsolute) {
        if (!isAbsolute) {
            // A stride of 2 makes each T endpoint relative to the previous endpoint.
            parameters = resolveRelative(parameters, this.currentPoint, 2);
        }

        for (int i = 0; i < parameters.length; i += 2) {
            this.addQuadSegment(this.currentPoint,
                reflectControlPoint(this.lastQuadControl, this.currentPoint),
                FixedPoint.pack(parameters[i], parameters[i + 1]));
        }
    }

    /**
     * Each group of four values is the control point followed by the endpoint.
     */
    private void addQuadTo(float[] parameters, boolean isAbsolute) {
        if (!isAbsolute) {
            parameters = resolveRelative(parameters, this.currentPoint, 4);
        }

        for (int i = 0; i < parameters.length; i += 4) {
            this.addQuadSegment(this.currentPoint,
                FixedPoint.pack(parameters[i], parameters[i + 1]),
                FixedPoint.pack(parameters[i + 2], parameters[i + 3]));
        }
    }

    /**
     * The three-point CurveSegment is the quadratic form, and lastQuadControl is the point a
     * following T reflects.
     */
    private void addQuadSegment(long startPoint,long controlPoint,long endPoint) {
        NodeUtils.add(this.currentPath.getSegments(), new CurveSegment(startPoint, controlPoint, endPoint));

        this.currentPoint = endPoint;
        this.lastQuadControl = controlPoint;
    }

    /**
     * The control point is mirrored through the current point as 2*current - last. With current
     * (10,10) and last (6,8) the result is (14,12).
     */
    private static long reflectControlPoint(long lastControlPoint, long currentPoint) {
        //If there's no control point given
        //1. for the S or s commands, the point is inferred from the previous cubic segment
        //2. for the T or t commands, the point is inferred from the previous quadratic segment
        //However if there is none, we use the current point.
        if (FixedPoint.isEmpty(lastControlPoint)) {
            return currentPoint;
        } else {
            //Calculate new absolute point from current point to reflect the new point.
            return FixedPoint.pack(
                (2f * Float.intBitsToFloat((int)currentPoint)) - Float.intBitsToFloat((int)lastControlPoint),
                (2f * FixedPoint.getY(currentPoint)) - FixedPoint.getY(lastControlPoint));
        }
    }

    /**
     * Each group of seven values is rx, ry, x-axis rotation, large-arc flag, sweep flag, and
     * endpoint x and y. The radii and endpoint pass through ConvertUtil.pixelToPoint, while the
     * start point is read from currentPoint as stored.
     */
    private void addArcTo(float[] parameters, boolean isAbsolute) {

        for (int i = 0; i < parameters.length; i += 7) {

            double s_x = Float.intBitsToFloat((int)(this.currentPoint));
            double s_y = FixedPoint.getY(this.currentPoint);

            double r_x = ConvertUtil.pixelToPoint(parameters[i]);
            double r_y = ConvertUtil.pixelToPoint(parameters[i+1]);

            double angle = parameters[i+2];
            // An ellipse looks the same after a half turn, so the rotation is reduced by whole
            // multiples of 180; 450 becomes 90.
            if (Math.abs(angle) >= 180) {
                angle -= 180 * MathUtil.integerPart(angle / 180);
            }
            double  xAxisRotation = Math.toRadians( angle );

            // A flag counts as set only when it equals 1.0; any other value clears it.
            boolean fA = DoubleUtil.areEqual(1.0, parameters[i+3]);
            boolean fS = DoubleUtil.areEqual(1.0, parameters[i+4]);

            double e_x = ConvertUtil.pixelToPoint(parameters[i+5]);
            double e_y = ConvertUtil.pixelToPoint(parameters[i+6]);

            // For relative input only the offset is converted, and it is added to the current
            // point's coordinates as they are.
            e_x = isAbsolute ? e_x : Float.intBitsToFloat((int)(this.currentPoint)) + e_x;
            e_y = isAbsolute ? e_y : FixedPoint.getY(this.currentPoint) + e_y;

            // With a zero radius no segment is appended; only the current point moves to the
            // endpoint, and the next command starts there.
            if (DoubleUtil.isZero(r_x) || DoubleUtil.isZero(r_y)) {
                this.currentPoint = FixedPoint.pack((float)e_x, (float)e_y);
                continue;
            }

            // This follows the SVG endpoint-to-center arc conversion. The midpoint offset is
            // rotated into the ellipse's own axes.
            double dx2 = (s_x - e_x) / 2.0;
            double dy2 = (s_y - e_y) / 2.0;

            double cosPhi = Math.cos(xAxisRotation);
            double sinPhi = Math.sin(xAxisRotation);
            double xp = cosPhi * dx2 + sinPhi * dy2;
            double yp = -sinPhi * dx2 + cosPhi * dy2;

            double rx2 = r_x * r_x;
            double ry2 = r_y * r_y;
            double xp2 = xp * xp;
            double yp2 = yp * yp;

            double lambda = xp2 / rx2 + yp2 / ry2;

            // The radii are too small to reach the endpoint, so both are scaled by the same amount
            // until the ellipse just fits. From (0,0) to (10,0) with radius 2, lambda is 6.25 and
            // both radii become 5.
            if (lambda > 1) {
                r_x *= Math.sqrt(lambda);
                r_y *= Math.sqrt(lambda);
                rx2 = r_x * r_x;
                ry2 = r_y * r_y;
            }

            // For a half circle from (0,0) to (10,0) with both radii 5 and no rotation, xp is -5
            // and yp is 0. lambda is then 1, and the numerator 625 - 0 - 625 gives a factor of 0,
            // so the center is the midpoint (5,0).
            double factor = (rx2 * ry2 - rx2 * yp2 - ry2 * xp2) / (rx2 * yp2 + ry2 * xp2);
            // The sign picks which of the two possible centers matches the large-arc and sweep
            // flags. A negative, NaN or infinite value puts the center at the chord midpoint. NaN
            // arises as 0/0 when the start and end points coincide.
            factor = (fA == fS ? -1 : 1) * (factor < 0 || Double.isNaN(factor) || Double.isInfinite(factor) ? 0 : Math.sqrt(factor));

            double cxp = factor * (r_x * yp / r_y);
            double cyp = factor * -(r_y * xp / r_x);

            // obtain center of the ellipse
            double cx = cosPhi * cxp - sinPhi * cyp + (s_x + e_x) / 2d;
            double cy = sinPhi * cxp + cosPhi * cyp + (s_y + e_y) / 2d;

            // vectors from the center to the start and end points, scaled by the radii
            double cox = (xp - cxp) / r_x;
            double coy = (yp - cyp) / r_y;
            double vox = (-xp - cxp) / r_x;
            double voy = (-yp - cyp) / r_y;

            double startLength = Math.sqrt(cox * cox + coy * coy);
            // The sign of coy puts the start angle below or above the x axis, since acos alone
            // only gives 0 to 180 degrees.
            double angleStart = Math.toDegrees(startLength > 0.0
                ? (coy < 0.0 ? -1.0 : 1.0) * Math.acos(cox / startLength) : 0.0);
            double lengthProduct = Math.sqrt((cox * cox + coy * coy) * (vox * vox + voy * voy));
            // In that half circle the start vector is (-1,0) and the end vector (1,0), so
            // angleStart is 180 and acos(-1) gives a delta of 180. The sweep step below keeps 180
            // for sweep 1 and turns it into -180 for sweep 0.
            double deltaAngle = Math.toDegrees(lengthProduct > 0.0
                ? (cox * voy - coy * vox < 0.0 ? -1.0 : 1.0) * Math.acos((cox * vox + coy * voy) / lengthProduct) : 0.0);

            // turn the sweep in the direction given by the sweep flag
            if (!fS && deltaAngle > 0)
                deltaAngle -= 360;
            else if (fS && deltaAngle < 0)
                deltaAngle = deltaAngle + 360;

            // Java's % keeps the sign of the dividend, so both angles stay within (-360, 360) and
            // the sweep direction is kept.
            deltaAngle %= 360.0d;
            angleStart %= 360.0d;

            // The rectangle is built from the corner (cx - r_x, cy - r_y) and the full sizes 2*r_x
            // and 2*r_y, using the radii after any lambda scaling.
            RectF bounds = new RectF((float)(cx-r_x), (float)(cy-r_y), (float)(2*r_x), (float)(2*r_y));

            Arc arc = new Arc(bounds, angleStart, deltaAngle);
            currentPath.appendFrom(arc);

            // Appending the arc does not move currentPoint, so the endpoint is stored here for the
            // next group or command.
            this.currentPoint = FixedPoint.pack((float)e_x, (float)e_y);
        }
    }

    /**
     * The stride sets how many values share one origin. With a stride of 2 each pair is relative
     * to the previous result, so from (10,10) "l 5 0 5 0" gives (15,10),(20,10). With 6 (cubic)
     * all three pairs are relative to the segment start, so "c 1 1 2 2 3 3" gives
     * (11,11),(12,12),(13,13), and the next segment starts from (13,13).
     */
    private static float[] resolveRelative(float[] points, long fixedPoint, int when) {
        float[] ret = new float[points.length];
        float xpos = Float.intBitsToFloat((int)fixedPoint);
        float ypos = FixedPoint.getY(fixedPoint);

        for (int i = 0; i < ret.length; i++) {
            // At each stride boundary the origin moves to the last resolved pair; at index 0 that
            // pair is still the incoming point.
            if (i % when == 0) {
                fixedPoint = FixedPoint.pack(xpos, ypos);
            }

            if (i % 2 == 0) {
                ret[i] = xpos = Float.intBitsToFloat((int)fixedPoint) + points[i];
            }
            else {
                ret[i] = ypos = FixedPoint.getY(fixedPoint) + points[i];
            }
        }

        return ret;
    }

    /**
     * Each single value becomes an x,y pair. For absolute input the other axis is taken from the
     * current point, and for relative input it is 0, so that axis is unchanged after resolving.
     * From (10,20), "h 5" becomes (5,0) and resolves to (15,20), while "V 30" becomes (10,30).
     */
    private float[] expandCoordPairs(float[] points, boolean isAbsolute, boolean vertical) {
        // The result holds two values per input value, so each h or v value becomes one x,y pair
        // for addLineTo.
        float[] lineTo = new float[points.length << 1];
        for (int i = 0; i < lineTo.length; i++) {
            if (vertical) {
                lineTo[i] = (i % 2 == 0) ? (isAbsolute ? Float.intBitsToFloat((int)this.currentPoint) : 0) : points[i / 2];
            }
            else {
                lineTo[i] = (i % 2 == 0) ? points[i / 2] : (isAbsolute ? FixedPoint.getY(this.currentPoint) : 0);
            }
        }
        return lineTo;
    }

    /**
     * Called for a closed subpath, before a move replaces a non-empty subpath, and once at the end
     * of parse. A subpath that is not added is discarded, because no field keeps it afterwards.
     */
    private void flushPath(Subpath path) throws Exception {
        if (path == null)
            return;

        //The first subpath is always kept; later ones only when their bounds are not empty.
        if (this.output.getCount() == 0 || !FloatUtil.isZeroPacked(BoundsMeasurer.measureSubpath(path).getSize())) {
            NodeUtils.add(this.output.getSubpaths(), path);
        }
    }

}
