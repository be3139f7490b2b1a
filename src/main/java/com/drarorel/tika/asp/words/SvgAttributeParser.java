/*
 * Turns SVG attribute and style strings into numbers, lengths in points, fractions, opacities,
 * view boxes and affine transforms. Three regexes and one keyword table are built once in the
 * static block, and the length, fraction and transform parsers look a unit or command name up in
 * the table and switch on its index. Single lengths go through lengthPattern, which accepts
 * exactly one signed decimal with an optional unit. Number lists and transform arguments go
 * through numberPattern, which pulls every number out of a string whatever separates them.
 * Coordinates and lengths are mostly converted from pixels to points on the way out.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.Matcher2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.ref.RefFloat;

import java.util.Iterator;

final class SvgAttributeParser {
    /**
     * Matches one transform command: group 1 is the command name, group 2 the text inside its
     * parentheses.
     */
    private static RegexPattern transformPattern;
    /**
     * Matches one signed decimal with an optional exponent; used with matchAll to collect every
     * number in a list.
     */
    private static RegexPattern numberPattern;
    /**
     * Anchored, so the whole string must be one number (group 1) optionally followed by a unit
     * (group 6).
     */
    private static RegexPattern lengthPattern;
    // Indices 0-3: size attributes, 4-12 and 19: length units, 13-18: transform commands
    private static final KeywordTable unitKeywords;

    static Transform parseTransform(SvgContext context, SvgNode node, Transform defaultValue) {
        return parseTransformAttribute(context, node, "transform", defaultValue);
    }

    static Transform parseTransformAttribute(SvgContext context, SvgNode node, String attr, Transform defaultValue) {
        // An empty value returns defaultValue without any parsing.
        String transformAttr = node.resolvePrefix(attr);
        return StringUtil2.isNotEmpty(transformAttr) ? parseTransformMatrix(transformAttr, context) : defaultValue;
    }

    static float[] toFloatArray(String str) {
        // Plain narrowing to float with no unit conversion, unlike toPointArray.
        double[] dArray = parseDoubles(str);
        float[] result = new float[dArray.length];

        for (int i = 0; i < dArray.length; ++i) {
            result[i] = (float) dArray[i];
        }

        return result;
    }

    static float[] toPointArray(String str) {
        double[] dArray = parseDoubles(str);
        float[] result = new float[dArray.length];

        for (int i = 0; i < dArray.length; ++i) {
            // Every number is treated as pixels and converted to points, which suits coordinate
            // lists such as viewBox.
            result[i] = (float) ConvertUtil.pixelToPoint(dArray[i]);
        }

        return result;
    }

    static double getLengthAsDouble(SvgContext context, SvgNode node, String attr, double defaultValue) {
        // Reads the parsed style declaration, not the raw attribute text; with no declaration the
        // default is returned.
        CssDeclaration valStyle = node.getStyle().get(attr);
        if (valStyle == null) {
            return defaultValue;
        } else if (context == null) {
            return getRawDouble(node, attr, defaultValue);
        } else if (valStyle.getValue().getFirstTerm().getValueType() != 5) {
            double rawValue = node.getStyle().getLength(attr);
            return DoubleUtil.isUndefined(rawValue) ? defaultValue : rawValue;
        } else {
            double rawValue = node.getStyle().getPercent(attr);
            if (DoubleUtil.isUndefined(rawValue)) {
                return defaultValue;
            } else {
                // Percentages resolve against the context's width for width and min-width and its
                // height for height and min-height; any other attribute yields defaultValue.
                switch (SvgAttributeParser.unitKeywords.indexOf(attr)) {
                    case 0:
                    case 1:
                        return context.getPercentWidth(rawValue);
                    case 2:
                    case 3:
                        return context.getPercentHeight(rawValue);
                    default:
                        return defaultValue;
                }
            }
        }
    }

    static String getStringOrDefault(SvgNode node, String attr, String defaultValue) {
        String style = node.resolvePrefix(attr);
        return StringUtil2.isNotEmpty(style) ? style : defaultValue;
    }

    static float getLengthAsFloat(SvgContext context, SvgNode node, String attr, float defaultValue) {
        MessageFormatter.checkNotNull(attr);
        String attrValue = node.resolvePrefix(attr);
        // Unlike getLengthAsDouble, this reads the attribute text itself and converts it to
        // points, so "3pc" becomes 36.
        return StringUtil2.isNotEmpty(attrValue) ? parseLengthToPoints(attrValue, context, node) : defaultValue;
    }

    static boolean parseFraction(String str, SvgContext context, RefFloat ignoreNonPercentage) {
        // Reset first so that every false return leaves the out value at 0.
        ignoreNonPercentage.set(0.0F);
        if (str == null) {
            return false;
        } else {
            // Anything other than a single number with an optional unit, such as "1.5 2", returns
            // false.
            RegexMatcher matcher = lengthPattern.match(str);
            if (!matcher.isFound()) {
                return false;
            } else {
                double value = IntParser.tryParseDouble(matcher.getGroups().getGroup(1).getValue());
                String units = matcher.getGroups().getGroup(6).getValue();
                // Unparseable number text counts as 0.
                if (Double.isNaN(value)) {
                    value = 0.0D;
                }

                switch (SvgAttributeParser.unitKeywords.indexOf(units)) {
                    // "50%" stores 0.5 and returns true; no range check is made, so "150%" stores
                    // 1.5.
                    case 4:
                        value /= 100.0D;
                        ignoreNonPercentage.set((float) value);
                        return true;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        // Absolute and font-relative units are rejected, with a warning when a
                        // context exists; "ex" has no case here and is rejected silently.
                        if (context != null) {
                            context.warn(16777216, "Unexpected units specified, '%' or no units are expected.");
                        }
                        break;
                    case 12:
                        // A bare number is accepted only from 0 to 1 inclusive: "0.25" stores
                        // 0.25, while "2" or "-0.1" falls through and returns false.
                        if (!DoubleUtil.isZero(value) && !DoubleUtil.areEqual(value, 1.0D)) {
                            if (!(value > 0.0D) || !(value < 1.0D)) {
                                break;
                            }
                        }

                        ignoreNonPercentage.set((float) value);
                        return true;
                }

                return false;
            }
        }
    }

    /**
     * Missing sizes default to 0. Dx and Dy (the computed size) take the larger of each minimum
     * and its declared size.
     */
    static void resolveSize(SvgContext context, SvgNode node) {
        node.setWidth(getLengthAsDouble(context, node, "width", 0.0D));
        // Min-width and min-height are stored in X and Y, so after this call X and Y hold
        // minimums; width 40 with min-width 60 gives Dx 60.
        node.setX(getLengthAsDouble(context, node, "min-width", 0.0D));
        node.setHeight(getLengthAsDouble(context, node, "height", 0.0D));
        node.setY(getLengthAsDouble(context, node, "min-height", 0.0D));
        node.setDx(Math.max(node.getX(), node.getWidth()));
        node.setDy(Math.max(node.getY(), node.getHeight()));
    }

    static void applyViewBox(SvgNode node) {
        String viewBox = node.getAttributeValue("viewBox", null);
        if (viewBox != null) {
            // All numbers are converted from pixels to points; with fewer than four the node's
            // viewBox is left unchanged, and extra numbers are ignored.
            float[] vbDimensions = toPointArray(viewBox);
            if (vbDimensions.length < 4) {
                return;
            }

            RectF vb = new RectF(vbDimensions[0], vbDimensions[1], vbDimensions[2], vbDimensions[3]);
            node.setViewBox(vb);
        }
    }

    static float getOpacity(SvgNode node, String attr) {
        // Both the general opacity and the named property are read from the style and clamped to
        // 0–1.
        double rawStyleOpacity = node.getStyle().getNumber("opacity");
        boolean hasStyleOpacity = !DoubleUtil.isUndefined(rawStyleOpacity);
        if (hasStyleOpacity) {
            rawStyleOpacity = DoubleUtil.clamp(rawStyleOpacity, 0.0D, 1.0D);
        }

        double rawAttrOpacity = node.getStyle().getNumber(attr);
        boolean hasAttrOpacity = !DoubleUtil.isUndefined(rawAttrOpacity);
        if (hasAttrOpacity) {
            rawAttrOpacity = DoubleUtil.clamp(rawAttrOpacity, 0.0D, 1.0D);
        }

        // When both exist the smaller wins: opacity 0.8 with attr at 1.5 clamps the latter to 1.0
        // and returns 0.8. NaN means neither was set.
        if (hasStyleOpacity && hasAttrOpacity) {
            return Math.min((float) rawAttrOpacity, (float) rawStyleOpacity);
        } else if (hasAttrOpacity) {
            return (float) rawAttrOpacity;
        } else {
            return hasStyleOpacity ? (float) rawStyleOpacity : Float.NaN;
        }
    }

    private static double getRawDouble(SvgNode node, String attr, double defaultValue) {
        double styleValue = node.getStyle().getLength(attr);
        // The value is narrowed through float, so it carries only float precision.
        return !DoubleUtil.isUndefined(styleValue) ? (double) ((float) styleValue) : defaultValue;
    }

    private static double[] parseDoubles(String str) {
        // Numbers are matched anywhere, so commas, spaces and other text are skipped: "0,0 100 50"
        // gives four values, "10-5" gives 10 and -5, and text without digits gives an empty array.
        Matcher2 matcher = numberPattern.matchAll(str);
        double[] result = new double[matcher.getCount()];

        for (int i = 0; i < result.length; ++i) {
            result[i] = IntParser.parseDouble(matcher.getMatch(i).getValue());
        }

        return result;
    }

    private static Transform parseTransformMatrix(String transform, SvgContext context) {
        Transform matrix = new Transform();
        // Commands are applied to one matrix in the order they appear; text outside the name(args)
        // form is not matched and is ignored.
        Matcher2 commands = transformPattern.matchAll(transform);

        Iterator iterator = commands.iterator();
        while (iterator.hasNext()) {
            RegexMatcher command = (RegexMatcher) iterator.next();
            String name = command.getGroups().getGroup(1).getValue();
            // Arguments are plain numbers; only the translation parts are converted from pixels to
            // points below.
            float[] v = toFloatArray(command.getGroups().getGroup(2).getValue());
            switch (unitKeywords.indexOf(name)) {
                case 13:
                    // matrix needs six numbers; the last two are the translation and are converted
                    // to points.
                    matrix.multiply(new Transform(v[0], v[1], v[2], v[3], (float) NodeUtils.pixelToPoint(v[4]), (float) NodeUtils.pixelToPoint(v[5])));
                    break;
                case 14:
                    // A single argument translates along x only.
                    matrix.translate((float) ConvertUtil.pixelToPoint(v[0]), (float) ConvertUtil.pixelToPoint(v.length > 1 ? v[1] : 0.0));
                    break;
                case 15:
                    // A single argument scales both axes equally.
                    matrix.scale(v[0], v.length > 1 ? v[1] : v[0]);
                    break;
                case 16:
                    // Two arguments match neither branch, so the command has no effect.
                    if (v.length == 1) {
                        matrix.rotate(v[0]);
                        break;
                    }
                    if (v.length == 3) {
                        // Rotation around the given center point
                        float cx = (float) ConvertUtil.pixelToPoint(v[1]);
                        float cy = (float) ConvertUtil.pixelToPoint(v[2]);
                        // Moving to the centre, rotating and moving back turns the shape around
                        // (cx, cy) instead of the origin.
                        matrix.translate(cx, cy);
                        matrix.rotate(v[0]);
                        matrix.translate(-cx, -cy);
                    }
                    break;
                case 17:
                    // Skew angles are in degrees; skewX puts the tangent in the third constructor
                    // argument and skewY in the second, so an angle of 45 gives 1.0.
                    matrix.multiply(new Transform(1.0F, 0.0F, (float) Math.tan(Math.toRadians(v[0])), 1.0F, 0.0F, 0.0F));
                    break;
                case 18:
                    matrix.multiply(new Transform(1.0F, (float) Math.tan(Math.toRadians(v[0])), 0.0F, 1.0F, 0.0F, 0.0F));
                    break;
                default:
                    // Any name whose table index is not 13–18 is reported and skipped.
                    context.warn(16777216, MessageFormatter.format("'{0}' is unexpected matrix command and will be ignored", name));
                    break;
            }
        }

        return matrix;
    }

    private static float parseLengthToPoints(String attrValue, SvgContext context, SvgNode node) {
        if (attrValue == null) {
            return 0.0F;
        } else {
            // Same anchored pattern as parseFraction, but here the number is converted to points
            // according to its unit.
            RegexMatcher matcher = lengthPattern.match(attrValue);
            if (!matcher.isFound()) {
                return 0.0F;
            } else {
                double value = IntParser.tryParseDouble(matcher.getGroups().getGroup(1).getValue());
                String units = matcher.getGroups().getGroup(6).getValue();
                if (Double.isNaN(value)) {
                    value = 0.0D;
                }

                switch (unitKeywords.indexOf(units)) {
                    case 4:
                        // Percentages are warned about and returned as the bare number,
                        // unconverted.
                        if (context != null) {
                            context.warn(65536, "Percentage length is not supported upon reading SVG.");
                        }
                        break;
                    case 6:
                        // "2in" gives 144.
                        value *= 72.0D;
                        break;
                    case 7:
                        // Centimetres use ten times the millimetre factor, so "1cm" gives about
                        // 28.35.
                        value = value * 10.0D * 2.834645669291339D;
                        break;
                    case 8:
                        value *= 2.834645669291339D;
                        break;
                    case 9:
                        // Points are already the target unit.
                        break;
                    case 10:
                        // "1pc" gives 12.
                        value *= 12.0D;
                        break;
                    case 11:
                        if (context != null) {
                            // em multiplies by the node's font-size length; without a context the
                            // bare number is returned.
                            value *= node.getStyle().getLength("font-size");
                        }
                        break;
                    case 19:
                        // ex lengths are warned about and returned as the bare number,
                        // unconverted.
                        if (context != null) {
                            context.warn(65536, "Relative length units are not supported upon reading SVG.");
                        }
                        break;
                    default:
                        // px and any unit not listed above, including an empty unit, are treated
                        // as pixels and converted to points.
                        value = NodeUtils.pixelToPoint(value);
                }

                return (float) value;
            }
        }
    }

    static RectF convert(DrawCanvas canvas) throws Exception {
        BoundsCalculator2 bc = new BoundsCalculator2();
        DrawCanvas c = new DrawCanvas();
        // Bounds are measured on a new canvas that holds the appended contents of the given one.
        c.appendAll(canvas);
        return bc.calculate(c);
    }

    static {
        // The patterns and keyword table are built once, when the class loads.
        transformPattern = new RegexPattern("(matrix|translate|scale|rotate|skewX|skewY)\\(([^\\(\\)]+)\\)", 0);
        numberPattern = new RegexPattern("-?((\\d+(\\.\\d+)?)|(\\.\\d+))([eE][-+]?[0-9]+)?", 0);
        lengthPattern = new RegexPattern("^((-?(\\.\\d+))|(-?\\d+(\\.\\d+)?))(em|ex|px|in|cm|mm|pt|pc|%)?$", 0);
        // The switch statements above depend on each keyword's position, so the order must not
        // change.
        unitKeywords = new KeywordTable("width", "min-width", "height", "min-height", "%", "px", "in", "cm", "mm", "pt", "pc", "em", "", "matrix", "translate", "scale", "rotate", "skewX", "skewY", "ex");
    }
}
