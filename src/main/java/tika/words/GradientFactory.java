/*
 * Turns an SVG gradient element into a fill. createGradient first resolves an href by copying the
 * referencing element's attributes onto the referenced node. It then parses the attributes into a
 * GradientAttributes and stores it on both nodes through setClipPath. createPaint reads that
 * object back, so the storing must happen before createPaint runs. createPaint gathers the stop
 * children and returns a solid ShapeWrapper when the gradient is effectively one color. Otherwise
 * it returns a RectShape for a linear gradient or a Gradient built by createShader for a radial
 * one, carrying the stops and the spread index.
 */
package tika.words;

import tika.words.internal.ArcDescriptor;
import tika.words.internal.ColorStop;
import tika.words.internal.ColorValue;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FillStyle;
import tika.words.internal.GeometryPath;
import tika.words.internal.Gradient;
import tika.words.internal.KeywordTable;
import tika.words.internal.Matrix;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.Outline;
import tika.words.internal.PackedPoint;
import tika.words.internal.PathList;
import tika.words.internal.Rect;
import tika.words.internal.RectShape;
import tika.words.internal.ShapeWrapper;
import tika.words.internal.StringUtil;
import gti.cn.tika.words.ref.RefBoolean;
import gti.cn.tika.words.ref.RefFloat;

import java.util.ArrayList;

final class GradientFactory
{
    static FillStyle createGradient(SvgContext context, SvgNode element)
    {
        SvgNode template = element;
        if (element.hasAttribute("href"))
        {
            SvgNode base;
            // An href that names no known element produces no fill at all (null).
            if ((base = context.findElement(element.resolveName("href"))) == null)
            {
                return null;
            }
            // The referencing element's values overwrite same-named ones on the referenced node,
            // so the referencing element's attributes win; the referenced node itself is changed.
            for (String name : element.getAttributeNames3())
            {
                base.setAttribute(name, element.resolveName(name));
            }
            template = base;
        }
        element.setClipPath(parseAttributes(context, template));
        // createPaint reads the attributes from template, so the object parsed here must also be
        // stored on template when it is the referenced node.
        template.setClipPath(element.getClipPath());
        return createPaint(context, template);
    }

    private static GradientAttributes parseAttributes(SvgContext context, SvgNode element)
    {
        GradientAttributes result = new GradientAttributes();
        // Only the exact prefix "linearGradient" counts as linear; every other element is treated
        // as radial.
        result.setLinear("linearGradient".equals(element.getPrefix()));
        // Defaults: linear runs from (0,0) to (1,0), radial puts every point at 0.5. All four
        // coordinate flags start true.
        result.setX1(result.isLinear() ? 0.0F : 0.5F);
        result.setXParsed(true);
        result.setY1(result.isLinear() ? 0.0F : 0.5F);
        result.setY1Parsed(true);
        result.setX2(result.isLinear() ? 1.0F : 0.5F);
        result.setX2Parsed(true);
        result.setY2(result.isLinear() ? 0.0F : 0.5F);
        result.setY2Parsed(true);
        boolean xParsed = result.isXParsed();
        RefBoolean parsed = new RefBoolean(xParsed);
        // Each slot is parsed twice, first under its linear name and then under its radial alias
        // (x1/cx, y1/cy, x2/fx, y2/fy). Whichever attribute comes later and is present wins, so a
        // radial gradient keeps its centre in x1,y1 and its focus in x2,y2. The flag is reloaded
        // before each call because an absent attribute leaves it unchanged.
        result.setX1(parseFloatAttribute(context, element, "x1", result.getX1(), parsed));
        result.setXParsed(parsed.get());
        parsed.set(result.isXParsed());
        result.setX1(parseFloatAttribute(context, element, "cx", result.getX1(), parsed));
        result.setXParsed(parsed.get());
        parsed.set(result.isY1Parsed());
        result.setY1(parseFloatAttribute(context, element, "y1", result.getY1(), parsed));
        result.setY1Parsed(parsed.get());
        parsed.set(result.isY1Parsed());
        result.setY1(parseFloatAttribute(context, element, "cy", result.getY1(), parsed));
        result.setY1Parsed(parsed.get());
        parsed.set(result.isX2Parsed());
        result.setX2(parseFloatAttribute(context, element, "x2", result.getX2(), parsed));
        result.setX2Parsed(parsed.get());
        parsed.set(result.isX2Parsed());
        result.setX2(parseFloatAttribute(context, element, "fx", result.getX2(), parsed));
        result.setX2Parsed(parsed.get());
        parsed.set(result.isY2Parsed());
        result.setY2(parseFloatAttribute(context, element, "y2", result.getY2(), parsed));
        result.setY2Parsed(parsed.get());
        parsed.set(result.isY2Parsed());
        result.setY2(parseFloatAttribute(context, element, "fy", result.getY2(), parsed));
        result.setY2Parsed(parsed.get());
        // rParsed starts false, so it only becomes true when an r attribute parses successfully.
        parsed.set(result.isRParsed());
        result.setR(parseFloatAttribute(context, element, "r", result.getR(), parsed));
        result.setRParsed(parsed.get());
        // A missing gradientUnits, or any value other than exactly "userSpaceOnUse", means
        // bounding-box units.
        result.setUserSpaceOnUse("userSpaceOnUse".equals(SvgValues.resolveString(element, "gradientUnits", "")));
        result.setSpreadMethod(parseSpreadMethod(SvgValues.resolveString(element, "spreadMethod", "")));
        result.setTransform(SvgValues.resolveTransform(context, element, "gradientTransform", result.getTransform()));
        element.getAttributeValue("href", "");
        element.getAttributeValue("id", "");
        return result;
    }

    private static float parseFloatAttribute(SvgContext context, SvgNode element, String name, float defaultValue,
        RefBoolean parsed)
    {
        // When the attribute is absent, the default comes back and the flag is left as the caller
        // set it.
        if (!element.hasAttribute(name))
        {
            return defaultValue;
        }
        String text;
        StringUtil.hasText(text = element.resolveName(name));
        RefFloat number = new RefFloat(0.0F);
        // Success marks the flag true and returns the parsed number. Failure marks it false and
        // falls back to SvgValues.resolveFloat with the same default.
        boolean success = SvgValues.parseUnitFloat(text, context, number);
        float value = number.get();
        if (success)
        {
            parsed.set(true);
            return value;
        }
        parsed.set(false);
        return SvgValues.resolveFloat(context, element, name, defaultValue);
    }

    private static FillStyle createPaint(SvgContext context, SvgNode element)
    {
        element.getClipPath();
        ColorStop[] rawStops;
        // The solid fill takes the color of the last stop. An empty stop array never reaches here,
        // because allStopsSameColor returns false for it.
        if (allStopsSameColor(rawStops = parseStops(context, element), element.getClipPath()))
        {
            return new ShapeWrapper(rawStops[rawStops.length - 1].getColor());
        }
        GradientAttributes attrs;
        // Radial stops go through NodeUtils.reverseStops before use; linear stops are used in
        // their parsed order.
        if (!(attrs = element.getClipPath()).isLinear())
        {
            rawStops = NodeUtils.reverseStops(rawStops);
        }
        // Linear gradients become a RectShape over DEFAULT_BOUNDS and radial ones come from
        // createShader. Either shape receives the spread method as its index and then the stops.
        Outline shader;
        (shader = attrs.isLinear() ? new RectShape(DEFAULT_BOUNDS) : createShader(element.getClipPath()))
            .setIndex(attrs.getSpreadMethod());
        shader.setContours(rawStops);
        return shader;
    }

    private static boolean allStopsSameColor(ColorStop[] stops, GradientAttributes attrs)
    {
        if (stops.length == 0)
        {
            return false;
        }
        ColorValue first = stops[0].getColor();
        boolean result = true;
        for (ColorStop stop : stops)
        {
            // Every stop is compared with the first; a single mismatch makes the result false.
            result &= ColorValue.sameColor(first, stop.getColor());
        }
        // A linear gradient whose start and end points are equal has no direction, so it is
        // treated as one color even when its stops differ.
        if (attrs.isLinear() && MathUtil.isEqual(attrs.getX1(), attrs.getX2()) && MathUtil.isEqual(attrs.getY1(),
            attrs.getY2()))
        {
            result = true;
        }
        return result;
    }

    private static Outline createShader(GradientAttributes attrs)
    {
        Rect bounds;
        // In the user-space case with r unset, the bounds are the square around (x1,y1) with
        // half-side r; otherwise they are DEFAULT_BOUNDS. packRect turns those bounds into the
        // packed point used as the centre.
        long packedCenter = CollectionUtil.packRect(bounds = attrs.isUserSpaceAndRadiusUnset() ? Rect.of(attrs.getX1()
            - attrs.getR(), attrs.getY1() - attrs.getR(), attrs.getX1() + attrs.getR(), attrs.getY1() + attrs.getR()) :
            DEFAULT_BOUNDS);
        // Outside the user-space case the coordinates are fractions of the bounds: with 75-wide
        // bounds, x2 = 0.5 gives 37.5.
        long packedEnd = attrs.isUserSpaceAndRadiusUnset() ? PackedPoint.packFloats(attrs.getX2(), attrs.getY2())
            : PackedPoint.packFloats(bounds.getWidth() * attrs.getX2(), bounds.getHeight() * attrs.getY2());
        long packedStart = attrs.isUserSpaceAndRadiusUnset() ? PackedPoint.packFloats(attrs.getX1(), attrs.getY1())
            : PackedPoint.packFloats(bounds.getWidth() * attrs.getX1(), bounds.getHeight() * attrs.getY1());
        long packedFocus;
        long offset;
        // A packed point keeps its x as float bits in the low 32 bits.
        if (PackedPoint.isEqualPacked(packedStart, packedEnd))
        {
            packedFocus = packedCenter;
            offset = PackedPoint.packFloats(Float.intBitsToFloat((int) packedEnd) - Float.intBitsToFloat(
                (int) packedCenter), PackedPoint.unpackY(packedEnd) - PackedPoint.unpackY(packedCenter));
        }
        else
        {
            offset = PackedPoint.packFloats(Float.intBitsToFloat((int) packedStart) - Float.intBitsToFloat(
                (int) packedCenter), PackedPoint.unpackY(packedStart) - PackedPoint.unpackY(packedCenter));
            packedFocus = PackedPoint.packFloats(Float.intBitsToFloat((int) packedEnd) - Float.intBitsToFloat(
                (int) offset), PackedPoint.unpackY(packedEnd) - PackedPoint.unpackY(offset));
        }
        // With the default bounds and r = 0.5, the radius is 75 × 0.5 = 37.5.
        float radius = attrs.isUserSpaceAndRadiusUnset() ? attrs.getR() : bounds.getWidth() * attrs.getR();
        // A focus lying outside the circle is moved onto it by projectPoint.
        long projected = projectPoint(packedCenter, radius, packedFocus);
        // In bounding-box units, r = 0.25 gives a scale of 0.5, halving the shape; user-space
        // units never scale.
        float scale = attrs.isUserSpaceOnUse() ? 1.0F : attrs.getR() / 0.5F;
        PathList paths = new PathList();
        GeometryPath path;
        (path = new GeometryPath()).addShape(new ArcDescriptor(bounds));
        CollectionUtil.add(paths.getPaths(), path);
        Gradient result = new Gradient(paths, projected);
        result.setDefaultColor(ColorValue.BLACK_KEY);
        // The work is done on the gradientTransform's copy() result, or on a new Matrix when none
        // was set.
        Matrix transform = attrs.getTransform() == null ? new Matrix() : attrs.getTransform().copy();
        // Translating to the centre, scaling, then translating back makes the scaling happen about
        // the centre point. The final translate then shifts the result by the offset.
        transform.translate(-Float.intBitsToFloat((int) packedCenter), -PackedPoint.unpackY(packedCenter), 1);
        transform.scale(scale, scale, 1);
        transform.translate(Float.intBitsToFloat((int) packedCenter), PackedPoint.unpackY(packedCenter), 1);
        transform.translate(Float.intBitsToFloat((int) offset), PackedPoint.unpackY(offset), 1);
        // An identity result is left unset on the gradient.
        if (!transform.isIdentity())
        {
            result.setTransform(transform);
        }
        return result;
    }

    private static long projectPoint(long packedCenter, float radius, long packedPoint)
    {
        // Points on or inside the circle (distance <= radius) are returned unchanged.
        if (CollectionUtil.distance(packedCenter, packedPoint) <= radius)
        {
            return packedPoint;
        }
        // This is the normalized angle from the centre to the point. The result is the packed
        // value of an ArcDescriptor on the circle's box running from 0 to that angle. Example:
        // centre (0,0), radius 1 and point (3,0) give angle 0.
        float angle = (float) MathUtil.normalizeAngle(Math.atan2(PackedPoint.unpackY(packedPoint)
            - PackedPoint.unpackY(packedCenter),
            Float.intBitsToFloat((int) packedPoint) - Float.intBitsToFloat((int) packedCenter)));
        float left = Float.intBitsToFloat((int) packedCenter) - radius;
        float top = PackedPoint.unpackY(packedCenter) - radius;
        Rect circleBounds = Rect.of(left, top, Float.intBitsToFloat((int) packedCenter) + radius,
            PackedPoint.unpackY(packedCenter) + radius);
        ArcDescriptor subArc;
        return (subArc = new ArcDescriptor(circleBounds, 0.0, angle)).toPacked();
    }

    private static ColorStop[] parseStops(SvgContext context, SvgNode element)
    {
        ArrayList<ColorStop> stops = new ArrayList<ColorStop>();
        for (SvgNode child : element.getChildList())
        {
            // Index 0 of SPREAD_METHODS is "stop", so only stop children become stops. Every other
            // child is reported through context.warn and skipped.
            switch (SPREAD_METHODS.indexOf(child.getPrefix()))
            {
                case 0:
                    CollectionUtil.add(stops, parseStop(context, child));
                    break;
                default:
                    context.warn(16777216, MessageFormatter.format(
                        "Element '{0}' is unexpected at this location and will be ignored", child.getPrefix()));
                    break;
            }
        }
        ColorStop[] result = new ColorStop[stops.size()];
        CollectionUtil.copyTo(stops, result, 0);
        // Padding happens after collection, so it sees stops in document order.
        padStops(result);
        return result;
    }

    private static ColorStop parseStop(SvgContext context, SvgNode element)
    {
        // A missing or unparsable offset stays 0; a parsed offset is neither clamped nor checked
        // against earlier stops.
        float offset = 0.0F;
        String offsetText;
        if (StringUtil.hasText(offsetText = element.resolveName("offset")))
        {
            RefFloat offsetValue = new RefFloat(0.0F);
            boolean valid = SvgValues.parseUnitFloat(offsetText, context, offsetValue);
            float value = offsetValue.get();
            if (valid)
            {
                offset = value;
            }
        }
        ColorValue color;
        // A stop without stop-color is black.
        if ((color = element.getStyle().getColorProperty("stop-color")) == null)
        {
            color = ColorValue.BLACK_KEY;
        }
        double opacity;
        if (!MathUtil.isUnset(opacity = element.getStyle().getDoubleProperty("stop-opacity")))
        {
            // When stop-opacity is set, it becomes an alpha truncated to an integer: 0.5 gives
            // (int) 127.5 = 127.
            color = new ColorValue((int) (opacity * 255.0), color);
        }
        return new ColorStop(color, offset);
    }

    /**
     * Works in place and only touches the two ends, stretching the first stop to 0 and the last to
     * 1. Middle stops are neither sorted nor clamped. A single stop at 0.3 first becomes 0, then
     * as the last stop becomes 1.
     */
    private static void padStops(ColorStop[] stops)
    {
        if (stops.length == 0)
        {
            return;
        }
        if (stops[0].getOffset() > 0.0F)
        {
            stops[0] = new ColorStop(stops[0].getColor(), 0.0F);
        }
        if (stops[stops.length - 1].getOffset() < 1.0F)
        {
            stops[stops.length - 1] = new ColorStop(stops[stops.length - 1].getColor(), 1.0F);
        }
    }

    private static int parseSpreadMethod(String spreadMethod)
    {
        // Only "reflect" (index 1) maps to 3; "repeat", "pad", an empty string and anything
        // unknown all give 0.
        switch (SPREAD_METHODS.indexOf(spreadMethod))
        {
            case 1:
                return 3;
            case 2:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * A 75 × 75 box used for linear shapes and for radial gradients outside the user-space,
     * r-unset case.
     */
    private static Rect DEFAULT_BOUNDS = new Rect(0.0F, 0.0F, 75.0F, 75.0F);
    /**
     * This one table serves two lookups: index 0 ("stop") matches child elements, and indices 1–3
     * are the spread-method keywords.
     */
    private static final KeywordTable SPREAD_METHODS = new KeywordTable("stop", "reflect", "repeat", "pad");
}
