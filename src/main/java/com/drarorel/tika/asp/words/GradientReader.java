/*
 * Turns a linearGradient or radialGradient element into a fill. readPaint merges an href template
 * into a copy, readGradientParams fills a GradientParams from the attributes, and buildPaint reads
 * the stop children. buildPaint then picks a solid fill, a rectangle shape for linear gradients,
 * or a ColorShade from buildShader for radial ones. The parameters reach buildPaint through the
 * node's clip slot, so they must be stored there first. Points are packed into longs: the low half
 * is read back as the x float, and FixedPoint.getY gives y.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.AbstractShape;
import com.drarorel.tika.asp.words.internal.Arc;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.ColorShade;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.GradientStop;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.RectangleShape2;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.Subpath;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.ValueNode3;
import com.drarorel.tika.asp.words.ref.RefBoolean;
import com.drarorel.tika.asp.words.ref.RefFloat;

import java.util.ArrayList;

// ------------------------------------------------------------------
// Reads SVG gradient definitions (linearGradient/radialGradient)
// and converts them into FillFormat2 shading for internal rendering.
// Points are packed into a long: the low 32 bits hold the x value as float bits.
// ------------------------------------------------------------------
final class GradientReader {

    /**
     * One table serves two lookups: index 0 ('stop') identifies stop children, and indexes 1 and 2
     * pick spread codes, so the order of the names matters.
     */
    private static final KeywordTable spreadMethodNames = new KeywordTable("stop", "reflect", "repeat", "pad");

    /**
     * Shared 75 by 75 box at the origin: the layout box for every linear gradient and for radial
     * gradients outside unbounded user space.
     */
    private static RectF defaultBounds;

    // ------------------------------------------------------------------
    // Reads a gradient paint element and converts it to a FillFormat2.
    // Handles gradient reference inheritance via the 'href' attribute.
    // ------------------------------------------------------------------
    static FillFormat2 readPaint(SvgContext ctx, SvgNode e) {
        SvgNode node = e;

        // Copy this element's attributes onto a copy of the referenced gradient
        if (e.hasAttribute("href")) {
            String prefix = e.resolvePrefix("href");
            SvgNode reference = ctx.findElement(prefix);
            // An href that names no element gives no paint, and the caller gets null.
            if (reference == null) return null;

            // The overrides go into a copy, so the template and its other users keep their own
            // attributes. The copy holds the template's own stops, whose styles deepCopy drops.
            node = reference.deepCopy(reference.getParent());
            node.getChildList().clear();
            node.getChildList().addAll(reference.getChildList());
            // The element's own attributes are applied last, so an attribute present on both, such
            // as x1, takes the referencing element's value.
            for (String name : e.getAttributeNames2()) {
                node.setAttribute(name, e.resolvePrefix(name));
            }
        }

        GradientParams gradientParams = readGradientParams(ctx, node);
        // buildPaint reads the parameters back from node's clip, so they are passed on to node;
        // without an href, node is e and this only reassigns the same value.
        e.setClip(gradientParams);
        node.setClip(e.getClip());

        return buildPaint(ctx, node);
    }

    // Reads gradient parameters from XML attributes:
    // x1/y1/x2/y2, cx/cy/fx/fy/r, spreadMethod, gradientUnits, gradientTransform
    private static GradientParams readGradientParams(SvgContext ctx, SvgNode node) {
        GradientParams p = new GradientParams();

        p.setLinear("linearGradient".equals(node.getTagName()));

        // Linear defaults run from (0,0) to (1,0); radial defaults put both centre and focal point
        // at (0.5,0.5), all flagged as fractions.
        p.setX1(p.isLinear() ? 0 : 0.5f);
        p.setX1Percent(true);

        p.setY1(p.isLinear() ? 0 : 0.5f);
        p.setY1Percent(true);

        p.setX2(p.isLinear() ? 1 : 0.5f);
        p.setX2Percent(true);

        p.setY2(p.isLinear() ? 0 : 0.5f);
        p.setY2Percent(true);

        boolean percent = p.isX1Percent();
        RefBoolean percentRef = new RefBoolean(percent);

        // Each coordinate is read under its linear name and then under its radial name into the
        // same field; the second read changes it only if that attribute exists, so cx beats x1
        // when both are given.
        p.setX1(readFloatAttribute(ctx, node, "x1", p.getX1(), percentRef));
        p.setX1Percent(percentRef.get());
        percentRef.set(p.isX1Percent());
        p.setX1(readFloatAttribute(ctx, node, "cx", p.getX1(), percentRef));
        p.setX1Percent(percentRef.get());

        percentRef.set(p.isY1Percent());
        p.setY1(readFloatAttribute(ctx, node, "y1", p.getY1(), percentRef));
        p.setY1Percent(percentRef.get());
        percentRef.set(p.isY1Percent());
        p.setY1(readFloatAttribute(ctx, node, "cy", p.getY1(), percentRef));
        p.setY1Percent(percentRef.get());

        percentRef.set(p.isX2Percent());
        p.setX2(readFloatAttribute(ctx, node, "x2", p.getX2(), percentRef));
        p.setX2Percent(percentRef.get());
        percentRef.set(p.isX2Percent());
        p.setX2(readFloatAttribute(ctx, node, "fx", p.getX2(), percentRef));
        p.setX2Percent(percentRef.get());

        percentRef.set(p.isY2Percent());
        p.setY2(readFloatAttribute(ctx, node, "y2", p.getY2(), percentRef));
        p.setY2Percent(percentRef.get());
        percentRef.set(p.isY2Percent());
        p.setY2(readFloatAttribute(ctx, node, "fy", p.getY2(), percentRef));
        p.setY2Percent(percentRef.get());

        // radiusSet starts false and becomes true only when r parses as a fraction; an r given as
        // a length, or no r at all, leaves it false, which is what isUserSpaceUnbounded tests.
        percentRef.set(p.isRadiusSet());
        p.setRadius(readFloatAttribute(ctx, node, "r", p.getRadius(), percentRef));
        p.setRadiusSet(percentRef.get());

        // Any gradientUnits value other than exactly userSpaceOnUse, including none, means
        // bounding-box units.
        p.setUserSpaceOnUse("userSpaceOnUse".equals(SvgAttributeParser.getStringOrDefault(node, "gradientUnits", "")));
        p.setSpreadMethod(parseSpreadMethod(SvgAttributeParser.getStringOrDefault(node, "spreadMethod", "")));

        p.setTransform(SvgAttributeParser.parseTransformAttribute(ctx, node, "gradientTransform", p.getTransform()));

        String realHref = node.getAttributeValue("href", "");
        String id = node.getAttributeValue("id", "");

        return p;
    }

    /**
     * With no such attribute, returns defVal and leaves percent untouched, which lets the second
     * read of a paired attribute keep the first read's flag. Otherwise it tries a fraction: on
     * success percent is set true and that value is returned. On failure percent is set false and
     * getLengthAsFloat is used with defVal as its fallback.
     */
    private static float readFloatAttribute(SvgContext ctx, SvgNode node, String attName, float defVal, RefBoolean percent) {
        if (!node.hasAttribute(attName)) {
            return defVal;
        }

        String sval = node.resolvePrefix(attName);
        StringUtil2.isNotEmpty(sval);

        RefFloat floatvalRef = new RefFloat(0f);
        boolean isValid = SvgAttributeParser.parseFraction(sval, ctx, floatvalRef);
        float floatval = floatvalRef.get();

        if (isValid) {
            percent.set(true);
            return floatval;
        }

        percent.set(false);
        return SvgAttributeParser.getLengthAsFloat(ctx, node, attName, defVal);
    }

    // Converts gradient parameters and color stops into a FillFormat2.
    // Returns a solid fill if all stops have the same color.
    // For radial gradients, stops are reversed.
    private static FillFormat2 buildPaint(SvgContext ctx, SvgNode node) {
        GradientParams gradientParams = node.getClip();

        GradientStop[] stops = readStops(ctx, node);

        // allStopsEqual is false for an empty list, so stops[stops.length - 1] is only reached
        // with at least one stop.
        if (allStopsEqual(stops, gradientParams)) {
            return new ValueNode3(stops[stops.length - 1].getColor());
        }

        FillFormat2 paint = null;

        // Radial stops are handed to the shape in reverse, so the last stop read comes first.
        if (!gradientParams.isLinear()) {
            stops = ArrayUtil.reverse(stops);
        }

        AbstractShape gradient = gradientParams.isLinear() ? new RectangleShape2(defaultBounds) : buildShader(node.getClip());
        gradient.setLayerIndex(gradientParams.getSpreadMethod());
        gradient.setSegments(stops);

        paint = gradient;

        return paint;
    }

    // Returns true if all gradient stops share the same color (no visible gradient).
    // Linear gradients with zero-length direction are also treated as solid fills.
    private static boolean allStopsEqual(GradientStop[] stops, GradientParams gradientParams) {
        // Every colour is compared with the first; one mismatch keeps the &= chain false.
        boolean equal = true;

        if (stops.length == 0) return false;

        Color2 color = stops[0].getColor();

        for (GradientStop stop : stops) {
            equal &= Color2.areEqual(color, stop.getColor());
        }

        // A linear gradient whose start and end coincide, e.g. x1=x2=0.3 and y1=y2=0.7, has no
        // direction and becomes a solid fill even when its colours differ.
        if (gradientParams.isLinear() && DoubleUtil.areEqual(gradientParams.getX1(), gradientParams.getX2()) && DoubleUtil.areEqual(gradientParams.getY1(), gradientParams.getY2())) {
            equal = true;
        }

        return equal;
    }

    // Builds a shader-based shape for radial gradients using Path and Transform.
    // Creates a Subpath with an Arc spanning the gradient bounds, then wraps it in a shader.
    private static AbstractShape buildShader(GradientParams gradientParams) {

        // In unbounded user space the box is a square of side 2r around (x1,y1); e.g. centre
        // (10,20) with r=5 gives left 5, top 15, right 15, bottom 25.
        RectF bounds = gradientParams.isUserSpaceUnbounded() ? RectF.fromLTRB(
                gradientParams.getX1() - gradientParams.getRadius(),
                gradientParams.getY1() - gradientParams.getRadius(),
                gradientParams.getX1() + gradientParams.getRadius(),
                gradientParams.getY1() + gradientParams.getRadius()
        ) : defaultBounds;
        long centreAbsolutePt = NodeUtils.getCenter(bounds);

        // Fractions are scaled by the box size, e.g. the radial default 0.5 becomes (37.5,37.5) in
        // the 75 by 75 box; unbounded user-space values are used as given.
        long startPt = gradientParams.isUserSpaceUnbounded() ?
                FixedPoint.pack(gradientParams.getX1(), gradientParams.getY1()) :
                FixedPoint.pack(bounds.getWidth() * gradientParams.getX1(), bounds.getHeight() * gradientParams.getY1());

        long endPt = gradientParams.isUserSpaceUnbounded() ?
                FixedPoint.pack(gradientParams.getX2(), gradientParams.getY2()) :
                FixedPoint.pack(bounds.getWidth() * gradientParams.getX2(), bounds.getHeight() * gradientParams.getY2());


        // When start and end coincide, start becomes the end point minus the box centre and the
        // end point becomes the centre itself.
        if (FixedPoint.areEqual(startPt, endPt)) {
            startPt = FixedPoint.pack(Float.intBitsToFloat((int) endPt) - Float.intBitsToFloat((int) centreAbsolutePt),
                    FixedPoint.getY(endPt) - FixedPoint.getY(centreAbsolutePt));
            endPt = centreAbsolutePt;
        } else {
            // Otherwise start becomes its offset from the centre and end is taken relative to that
            // new offset; e.g. centre (37.5,37.5), start (30,37.5) and end (45,37.5) give start
            // (-7.5,0) and end (52.5,37.5).
            startPt = FixedPoint.pack(Float.intBitsToFloat((int) startPt) - Float.intBitsToFloat((int) centreAbsolutePt),
                    FixedPoint.getY(startPt) - FixedPoint.getY(centreAbsolutePt));
            endPt = FixedPoint.pack(Float.intBitsToFloat((int) endPt) - Float.intBitsToFloat((int) startPt),
                    FixedPoint.getY(endPt) - FixedPoint.getY(startPt));
        }

        // The outer radius is r in unbounded user space, else r times the box width, e.g. 0.5 × 75
        // = 37.5.
        float endRadius = gradientParams.isUserSpaceUnbounded() ? gradientParams.getRadius() : bounds.getWidth() * gradientParams.getRadius();
        endPt = projectPoint(centreAbsolutePt, endRadius, endPt);

        // Tests userSpaceOnUse, not the unbounded case, so user-space units give a scale of 1;
        // otherwise r is measured against 0.5, e.g. r=0.25 gives 0.5.
        float unitToRadius = gradientParams.isUserSpaceOnUse() ? 1 : gradientParams.getRadius() / 0.5f;

        Path shader = new Path();
        Subpath rectPath = new Subpath();

        Arc arc = new Arc(bounds);
        rectPath.appendFrom(arc);
        NodeUtils.add(shader.getSubpaths(), rectPath);

        ColorShade gradient;
        (gradient = new ColorShade(shader, endPt)).setCenterColor(Color2.BLACK);

        // Scale around the centre, then move by the start offset
        Transform gradientMatrix = gradientParams.getTransform() == null ? new Transform() : gradientParams.getTransform().copy();
        gradientMatrix.translate(-Float.intBitsToFloat((int) centreAbsolutePt), -FixedPoint.getY(centreAbsolutePt), 1);
        gradientMatrix.scale(unitToRadius, unitToRadius, 1);
        gradientMatrix.translate(Float.intBitsToFloat((int) centreAbsolutePt), FixedPoint.getY(centreAbsolutePt), 1);
        gradientMatrix.translate(Float.intBitsToFloat((int) startPt), FixedPoint.getY(startPt), 1);

        // With no gradientTransform, a scale of 1 and a zero start offset, the steps cancel and
        // the shade keeps no transform.
        if (!gradientMatrix.isIdentity()) {
            gradient.setTransform(gradientMatrix);
        }

        return gradient;
    }

    // Projects an end point onto the circle of the given radius around the start point
    // when it lies outside that circle.
    private static long projectPoint(long startPt, float radius, long endPt) {
        // An end point within radius of startPt, the boundary included, is returned unchanged.
        float distance = NodeUtils.distance(startPt, endPt);
        if (distance <= radius) {
            return endPt;
        }
        // theta, the direction from startPt to endPt in degrees, is the sweep of an arc from 0
        // degrees on a radius-sized box around startPt; that arc's end point is returned.
        float theta = (float)Math.toDegrees(Math.atan2(FixedPoint.getY(endPt) - FixedPoint.getY(startPt),
                Float.intBitsToFloat((int) endPt) - Float.intBitsToFloat((int) startPt)));
        RectF rc = RectF.fromLTRB(Float.intBitsToFloat((int) startPt) - radius, FixedPoint.getY(startPt) - radius,
                Float.intBitsToFloat((int) startPt) + radius, FixedPoint.getY(startPt) + radius);
        Arc arc = new Arc(rc, 0.0, theta);
        return arc.getEndPoint();
    }

    // Reads child <stop> elements and converts them into GradientStop array.
    // Other child elements are reported and ignored.
    private static GradientStop[] readStops(SvgContext ctx, SvgNode node) {
        ArrayList<GradientStop> stops = new ArrayList<>();

        // Only children matching index 0 of the table become stops, in document order; other
        // children are reported through ctx.warn and skipped.
        for (SvgNode cn : node.getChildList()) {
            switch (spreadMethodNames.indexOf(cn.getTagName())) {
                case 0:
                    NodeUtils.add(stops, readStop(ctx, cn));
                    break;

                default:
                    ctx.warn(16777216,
                            MessageFormatter.format("Element '{0}' is unexpected at this location and will be ignored", cn.getTagName()));
                    break;
            }
        }

        GradientStop[] output = new GradientStop[stops.size()];
        NodeUtils.copyTo(stops, output, 0);

        clampStopOffsets(output);

        return output;
    }

    // Reads a single <stop> element into a GradientStop.
    private static GradientStop readStop(SvgContext ctx, SvgNode node) {
        // An offset that is missing, empty or not accepted as a fraction leaves the stop at 0.
        float offset = 0;

        String offsetAttr = node.resolvePrefix("offset");
        if (StringUtil2.isNotEmpty(offsetAttr)) {
            RefFloat fractionRef = new RefFloat(0);
            boolean accepted = SvgAttributeParser.parseFraction(offsetAttr, ctx, fractionRef);
            float fraction = fractionRef.get();
            if (accepted) {
                offset = fraction;
            }
        }

        Color2 color;

        color = node.getStyle().getColor("stop-color");
        if (color == null) {
            color = Color2.BLACK;
        }

        double opacity;
        if (!DoubleUtil.isUndefined(opacity = node.getStyle().getNumber("stop-opacity"))) {
            // A defined stop-opacity becomes 255 times the opacity truncated to int, e.g. 0.5
            // gives 127, passed with the colour to Color2.
            color = new Color2((int) (255 * opacity), color);
        }

        return new GradientStop(color, offset);
    }

    // Moves the first stop to offset 0 and the last stop to offset 1.
    private static void clampStopOffsets(GradientStop[] stops) {
        if (stops.length == 0) return;

        if (stops[0].getPosition() > 0) {
            stops[0] = new GradientStop(stops[0].getColor(), 0);
        }

        // Runs after the first-stop check, so a lone stop at 0.4 is first moved to 0 and then,
        // being also the last, to 1.
        if (stops[stops.length - 1].getPosition() < 1) {
            stops[stops.length - 1] = new GradientStop(stops[stops.length - 1].getColor(), 1);
        }
    }

    /**
     * 'reflect' maps to 3 and 'repeat' to 0; 'pad', 'stop', an empty string or any other text also
     * give 0.
     */
    private static int parseSpreadMethod(String spread) {
        switch (spreadMethodNames.indexOf(spread)) {
            case 1:
                return 3;
            case 2:
                return 0;
        }

        return 0;
    }

    static {
        // Runs when the class is initialized, before any of its static methods, so buildPaint and
        // buildShader always find the box set.
        defaultBounds = new RectF(0, 0, 75, 75);
    }
}
