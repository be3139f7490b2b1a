/*
 * Turns SVG attribute and style text into numbers, lengths in points, opacities, view boxes and
 * transform matrices for SvgNode objects. The public helpers read a value from the node through
 * resolveName, getStyle or getAttributeValue. When the value is missing, empty or NaN they fall
 * back to a caller default; otherwise they pass the text through one of three static regular
 * expressions. The unitLookup table maps property names, unit suffixes and transform commands to
 * the integer cases used by every switch here. An SvgContext, when given, resolves percentages and
 * receives warnings, and several paths skip that work when it is null.
 */
package tika.words;

import gti.cn.tika.words.ref.RefFloat;

final class SvgValues
{
    /**
     * Reads the standard "transform" attribute; the overload below sets the fallback rule.
     */
    static tika.words.internal.Matrix resolveTransform(SvgContext context, SvgNode node, tika.words.internal.Matrix defaultTransform)
    {
        return resolveTransform(context, node, "transform", defaultTransform);
    }

    static tika.words.internal.Matrix resolveTransform(SvgContext context, SvgNode node, String name, tika.words.internal.Matrix defaultTransform)
    {
        String value;
        // A missing or empty attribute returns the defaultTransform object itself rather than a
        // parsed matrix.
        if (tika.words.internal.StringUtil.isNotEmpty(value = node.resolveName(name)))
            return parseTransformList(value, context);
        else
            return defaultTransform;
    }

    /**
     * Gives the same numbers as parsePointArray but with no unit conversion, only narrowed from
     * double to float.
     */
    static float[] parseFloatArray(String strArray)
    {
        double[] doubleArray = parseNumberArray(strArray);

        float[] floatArray = new float[doubleArray.length];
        for (int i = 0; i < doubleArray.length; ++i)
            floatArray[i] = (float)doubleArray[i];
        return floatArray;
    }

    static float[] parsePointArray(String strArray)
    {
        double[] array = parseNumberArray(strArray);

        float[] arrayInPoints = new float[array.length];
        // Each number is treated as pixels and converted to points, so the array holds converted
        // values, not the raw text numbers.
        for (int i = 0; i < array.length; ++i)
            arrayInPoints[i] = (float)ConvertUtil.pixelToPoint(array[i]);
        return arrayInPoints;
    }

    static double resolveDouble(SvgContext context, SvgNode node, String name, double defaultValue)
    {
        // Only a declaration present in the node's style counts; without one the default is
        // returned before any context is consulted.
        Declaration declaration = node.getStyle().getDeclaration(name);
        if (declaration == null)
            return defaultValue;

        // Without a context a percentage cannot be resolved, so only the absolute length is read.
        if (context == null)
            return resolveRawDouble(node, name, defaultValue);

        // Only the first value of the declaration decides whether it is treated as a percentage.
        CssValue value = declaration.getValue().getFirstValue();
        // value type 5 is resolved relative to the context's width or height
        if (value.getValueType() == 5)
        {
            // If the percentage reads as NaN, the default is returned.
            double dependentValue = node.getStyle().getPercentage(name);
            if (tika.words.internal.MathUtil.isNaN(dependentValue))
                return defaultValue;

            // The context turns the percentage into an absolute value: height and min-height
            // against its height, width and min-width against its width; any other property name
            // gets the default.
            switch (unitLookup.lookup(name))
            {
                case 3: // min-height
                case 2: // height
                    return context.resolveHeight(dependentValue);

                case 1: // min-width
                case 0: // width
                    return context.resolveWidth(dependentValue);

                default: 
                    return defaultValue;
            }
        }
        else
        {
            // Any other value type is read as a length, and NaN means it could not be resolved, so
            // the default is used.
            double value2 = node.getStyle().getLength(name);
            if (tika.words.internal.MathUtil.isNaN(value2))
                return defaultValue;
            return value2;
        }
    }

    static String resolveString(SvgNode node, String name, String defaultValue)
    {
        String value;
        // An empty value counts as missing, just like an absent one.
        if (tika.words.internal.StringUtil.isNotEmpty(value = node.resolveName(name)))
            return value;
        else
            return defaultValue;
    }

    static float resolveFloat(SvgContext context, SvgNode node, String name, float defaultValue)
    {
        // An empty property name fails this check instead of being looked up.
        tika.words.internal.ArgChecker.checkNotEmpty(name);
        String value;
        // The text goes through parseLength, so the result is in points, e.g. "1in" gives 72.
        if (tika.words.internal.StringUtil.isNotEmpty(value = node.resolveName(name)))
            return parseLength(value, context, node);
        else
            return defaultValue;
    }

    /**
     * Parses a unit-less fraction or a percentage into result and returns whether it was accepted:
     * "50%" stores 0.5 and "0.25" stores 0.25, while "1.5", "-0.5" or any absolute unit such as
     * "3px" return false.
     */
    static boolean parseUnitFloat(String str, SvgContext context, RefFloat result)
    {
        // Reset first, so every false return leaves result at 0.
        result.set(0.0f);
        if (str == null)
            return false;

        // lengthPattern is anchored at both ends, so surrounding spaces or an exponent make the
        // match fail.
        tika.words.internal.RegexMatcher match = lengthPattern.match(str);
        if (!match.isSuccess())
            return false;

        // Group 1 holds the signed number and group 6 the optional unit suffix; the groups in
        // between are nested parts of the number.
        double value = tika.words.internal.NumberParser.parseDouble(match.getGroups().get(1).getValue());
        String unit = match.getGroups().get(6).getValue();

        if (Double.isNaN(value))
            value = 0;

        switch (unitLookup.lookup(unit))
        {
            case 4: // %
                // Percentages are not range-checked, so "150%" stores 1.5 and succeeds.
                result.set((float) (value / 100.0));
                return true;
            case 8: // mm
            case 7: // cm
            case 5: // px
            case 9: // pt
            case 10: // pc
            case 6: // in
            case 11: // em
                if (context != null)
                    context.warn(16777216, "Unexpected units specified, '%' or no units are expected.");
                return false;
            case 12: // no units
                // Only values from 0 to 1 inclusive are accepted without a unit.
                if (tika.words.internal.MathUtil.isZero(value) || tika.words.internal.MathUtil.areEqual(value, 1.0) || (value > 0 && value < 1))
                {
                    result.set((float)value);
                    return true;
                }
                return false;
            default: return false;
        }
    }

    static void applyDimensions(SvgContext context, SvgNode node)
    {
        // min-width and min-height are stored as X and Y, and Dx and Dy take the larger of each
        // pair, e.g. width 100 with min-width 120 gives X 120 and Dx 120.
        node.setWidth(resolveDouble(context, node, "width", 0.0));
        node.setX(resolveDouble(context, node, "min-width", 0.0));
        node.setHeight(resolveDouble(context, node, "height", 0.0));
        node.setY(resolveDouble(context, node, "min-height", 0.0));

        node.setDx(Math.max(node.getX(), node.getWidth()));
        node.setDy(Math.max(node.getY(), node.getHeight()));
    }

    static void applyViewBox(SvgNode node)
    {
        String viewBox;
        if ((viewBox = node.getAttributeValue("viewBox", null)) == null)
            return;

        // Numbers may be separated by spaces or commas, since parseNumberArray only collects
        // matches; fewer than four leave the view box unchanged, and any extra numbers are
        // ignored.
        float[] viewBoxArray = parsePointArray(viewBox);
        if (viewBoxArray.length < 4)
            return;

        node.setViewBox(new Margins(viewBoxArray[0], viewBoxArray[1], viewBoxArray[2], viewBoxArray[3]));
    }

    static float computeOpacity(SvgNode node, String property)
    {
        // The general opacity and the named property are each clamped to 0..1 when present.
        double opacity = 0;
        boolean hasOpacity = !tika.words.internal.MathUtil.isNaN(opacity = node.getStyle().getNumber("opacity"));
        if (hasOpacity)
            opacity = tika.words.internal.MathUtil.clamp(opacity, 0, 1);

        double elemOpacity = 0;
        boolean hasElemOpacity = !tika.words.internal.MathUtil.isNaN(elemOpacity = node.getStyle().getNumber(property));
        if (hasElemOpacity)
            elemOpacity = tika.words.internal.MathUtil.clamp(elemOpacity, 0, 1);

        // When both exist the smaller one wins, so opacity 0.8 with a property value of 0.5 gives
        // 0.5; with neither, the result is NaN, which callers must test for.
        if (hasOpacity && hasElemOpacity)
            return Math.min((float) elemOpacity, (float) opacity);
        if (hasElemOpacity)
            return (float) elemOpacity;
        if (hasOpacity)
            return (float) opacity;

        return Float.NaN;
    }

    private static double resolveRawDouble(SvgNode node, String name, double defaultValue)
    {
        // The length is narrowed to float precision before it is returned as a double.
        double value = node.getStyle().getLength(name);
        if (!tika.words.internal.MathUtil.isNaN(value))
            return (float) value;

        return defaultValue;
    }

    private static double[] parseNumberArray(String strArray)
    {
        // Each regex match is one number, so separators and other text between them are skipped:
        // "10,-5 3" gives 10, -5 and 3, "1-2" gives 1 and -2, and text with no number gives an
        // empty array.
        tika.words.internal.MatchCollection match = numberPattern.matches(strArray);
        double[] doubleArray = new double[match.getCount()];

        for (int i = 0; i < doubleArray.length; ++i)
            doubleArray[i] = tika.words.internal.NumberParser.parseNumber(match.get(i).getValue());
        return doubleArray;
    }

    private static tika.words.internal.Matrix parseTransformList(String transform, SvgContext context)
    {
        // Commands are applied to this one matrix in the order they appear in the text.
        tika.words.internal.Matrix matrix = new tika.words.internal.Matrix();

        // Group 1 is the command name and group 2 the text inside its parentheses; nested
        // parentheses do not match.
        tika.words.internal.MatchCollection match = transformPattern.matches(transform);
        for (tika.words.internal.RegexMatcher lm : match)
        {
            String command = lm.getGroups().get(1).getValue();
            float[] parameters = parseFloatArray(lm.getGroups().get(2).getValue());

            switch (unitLookup.lookup(command))
            {
                case 13: // matrix
                    // Only the translation entries e and f are converted from pixels to points;
                    // the a to d coefficients are used as given.
                    matrix.multiply(new tika.words.internal.Matrix(parameters[0], parameters[1], parameters[2], parameters[3], (float) tika.words.internal.CollectionUtil.pixelToPoint(parameters[4]), (float) tika.words.internal.CollectionUtil.pixelToPoint(parameters[5])));
                    break;

                case 14: // translate
                    // With a single argument the translation is along x only, and y is 0.
                    matrix.translate((float)ConvertUtil.pixelToPoint(parameters[0]), (float)ConvertUtil.pixelToPoint(parameters.length > 1 ? parameters[1] : 0.0));
                    break;

                case 15: // scale
                    // A single argument scales both axes equally, so scale(2) acts as scale(2, 2).
                    matrix.scale(parameters[0], parameters.length > 1 ? parameters[1] : parameters[0]);
                    break;
                
                case 16: // rotate
                    // simple rotate
                    if (parameters.length == 1)
                    {
                        matrix.rotate(parameters[0]);
                    }
                    // rotate and translate
                    else if (parameters.length == 3)
                    {
                        // The centre is converted to points, and the rotation about it is done by
                        // moving the origin there, rotating and moving back; a two-argument rotate
                        // matches neither branch and changes nothing.
                        float x = (float) ConvertUtil.pixelToPoint(parameters[1]);
                        float y = (float) ConvertUtil.pixelToPoint(parameters[2]);
                        matrix.translate(x, y);
                        matrix.rotate(parameters[0]);
                        matrix.translate(-x, -y);
                    }
                    break;
                
                case 17: // skewX
                    // Puts the tangent of the angle, converted from degrees to radians, into the c
                    // coefficient; skewY below uses the b coefficient instead.
                    matrix.multiply(new tika.words.internal.Matrix(1, 0, (float)Math.tan(tika.words.internal.MathUtil.degreesToRadians(parameters[0])), 1, 0, 0));
                    break;

                case 18: // skewY
                    matrix.multiply(new tika.words.internal.Matrix(1, (float)Math.tan(tika.words.internal.MathUtil.degreesToRadians(parameters[0])), 0, 1, 0, 0));
                    break;
                
                default:
                    context.warn(16777216, tika.words.internal.ArgChecker.format("'{0}' is unexpected matrix command and will be ignored", command));
                    continue;
            }
        }

        return matrix;
    }

    private static float parseLength(String length, SvgContext context, SvgNode node)
    {
        // A null or malformed length yields 0 rather than an error.
        if (length == null)
            return 0f;

        tika.words.internal.RegexMatcher match = lengthPattern.match(length);
        if (!match.isSuccess())
            return 0f;

        double value = tika.words.internal.NumberParser.parseDouble(match.getGroups().get(1).getValue());
        String unit = match.getGroups().get(6).getValue();

        if (Double.isNaN(value))
            value = 0;

        // Results are in points: mm is multiplied by 72/25.4 (about 2.835), cm by ten times that,
        // pc by 12 and in by 72, and pt is kept as is; every branch ends in break, so the position
        // of default mid-switch does not change the matching.
        switch (unitLookup.lookup(unit))
        {
            case 8: // mm
                value *= 2.834645669291339;
                break;
            case 7: // cm
                value = value * 10.0 * 2.834645669291339;
                break;
            default: // px, no units and anything else are taken as pixels
                value = tika.words.internal.CollectionUtil.pixelToPoint(value);
                break;
            case 9: // pt
                break;
            case 10: // pc
                value *= 12.0;
                break;
            case 6: // in
                value *= 72.0;
                break;
            case 11: // em
                // em is multiplied by the node's resolved font-size length only when a context is
                // given; otherwise the bare number is returned.
                if (context != null)
                    value *= node.getStyle().getLength("font-size");
                break;
            // For ex and % the number is returned unconverted after the warning.
            case 19: // ex
                if (context != null)
                {
                    context.warn(65536, "Relative length units are not supported upon reading SVG.");
                }
                break;
            case 4: // %
                if (context != null)
                {
                    context.warn(65536, "Percentage length is not supported upon reading SVG.");
                }
                break;
        }

        return (float)value;
    }

    static tika.words.internal.Rect readSvg(tika.words.internal.Canvas2 stream) throws Exception
    {        
        // The builder works on a copy of the given canvas made by copyFrom, and returns the Rect
        // it builds from that copy.
        tika.words.internal.ShapeBuilder bulder = new tika.words.internal.ShapeBuilder();        
        
        tika.words.internal.Canvas2 canvas2 =  new tika.words.internal.Canvas2();
        canvas2.copyFrom(stream);
        return bulder.build(canvas2);
    }

    /**
     * The patterns are created once in static fields and shared by every call.
     */
    private static tika.words.internal.RegexPattern transformPattern = new tika.words.internal.RegexPattern("(matrix|translate|scale|rotate|skewX|skewY)\\(([^\\(\\)]+)\\)", 0);
    private static tika.words.internal.RegexPattern numberPattern = new tika.words.internal.RegexPattern("-?((\\d+(\\.\\d+)?)|(\\.\\d+))([eE][-+]?[0-9]+)?", 0);
    /**
     * Accepts forms such as 12, -12.5, .5 and -.5 with at most one unit suffix, but no leading
     * plus sign or exponent, unlike numberPattern.
     */
    private static tika.words.internal.RegexPattern lengthPattern = new tika.words.internal.RegexPattern("^((-?(\\.\\d+))|(-?\\d+(\\.\\d+)?))(em|ex|px|in|cm|mm|pt|pc|%)?$", 0);

    /**
     * Each keyword's position is the number the switch cases test, from width at 0 to ex at 19, so
     * inserting or reordering entries changes every switch above.
     */
    private final static tika.words.internal.KeywordTable unitLookup = new tika.words.internal.KeywordTable("width", "min-width", "height",
                                                       "min-height", "%", "px", "in", "cm", "mm", "pt", "pc", "em", "", "matrix", "translate", "scale",
                                                       "rotate", "skewX", "skewY", "ex");
}
