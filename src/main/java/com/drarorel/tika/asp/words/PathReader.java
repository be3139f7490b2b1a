/*
 * Builds a Shape from an ODF draw:path element and appends it to the parent. Content is skipped
 * and zoom reset while it reads. Run properties are copied, children parsed, and the viewBox and d
 * attributes collected, with other attributes offered as transforms. Only when both attributes are
 * present does buildPath turn the data into commands and points stored in options. Graphic
 * properties, child elements and the graphic style found by name are then applied before the shape
 * is finished. buildPath walks PathTokens and keeps the current point, the subpath start and the
 * last control points for the smooth curve forms.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;

import java.util.ArrayList;

/**
 * Reads a draw:path element of an ODF document into a shape. The svg:d path data is turned into
 * the shape's own path (commands under key 326, their points under key 325) in the coordinates
 * of the svg:viewBox, as ShapeFormulaConverter stores the path of a polyline or polygon. Relative
 * commands are made absolute, H and V become lines, quadratic curves (Q, T) and smooth curves (S)
 * become cubic ones, and an elliptic arc (A) is drawn as a line to its end point.
 */
final class PathReader
{
    PathReader(OdfReaderContext context)
    {
        this.context = context;
    }

    final void readPath(CompositeNode parent, RunAttrCollection properties) throws Exception
    {
        context.setSkipContent(true);
        context.setZoom(1.0);
        Shape shape = new Shape(context.getDocument());
        ReaderCursor reader = context.getXmlReader();
        String tagName = reader.getLocalName();
        // Properties may be null, in which case the shape keeps its own run defaults.
        if (properties != null)
            properties.copyAllWithDefaultsTo(shape.getRunAttrs());

        PropertySource options = new PropertySource();
        options.set(4155, 0);

        // Cleared first so that the style lookup below sees only a name set while this element is
        // read.
        context.setStyleName(null);
        context.parseChildren(reader, options, tagName);
        String viewBox = null;
        String pathData = null;
        // viewBox and d are only stored here; any other attribute goes to parseTransformChild and
        // is warned about if that returns false.
        while (reader.moveToNextAttribute())
        {
            if ("viewBox".equals(reader.getLocalName()))
                viewBox = reader.getValue();
            else if ("d".equals(reader.getLocalName()))
                pathData = reader.getValue();
            else if (!context.parseTransformChild(context, options, tagName))
                context.warnUnexpectedTag(tagName, reader.getLocalName());
        }

        if (viewBox != null)
            context.applyImageSize(viewBox, false, false, options);
        // Path data without a viewBox, or a viewBox without data, leaves the shape with no path
        // geometry.
        if (viewBox != null && pathData != null)
            buildPath(pathData, options);

        OdfFrameConverter.applyGraphicProperties(context, shape.getShapeAttrs());
        // A child triggers the warning only when no shape or description handler takes it and
        // isIgnoredElement returns true.
        while (reader.moveToNextChild(tagName))
        {
            if (!OdfReaderContext.parseShapeElement(context, shape) && !context.parseDescAndTitle(options)
                    && OdfReaderContext.isIgnoredElement(reader.getLocalName()))
                context.warnImportCurrentTag(1, true, tagName);
        }

        // Copied last so the path keys set by buildPath and the options from the loops above all
        // reach the shape.
        options.copyAllWithDefaultsTo(shape.getShapeAttrs());
        MarginStyle style = (MarginStyle) context.getStyleTable().find(context.getStyleName(), "graphic",
                context.isUseAltStyles(), true);
        OdfFrameConverter.finishShape(shape, style);
        parent.appendChild(shape);
        // Skip-content stays on from the start of readPath until the shape has been appended.
        context.setSkipContent(false);
    }

    /**
     * Parses the path data into commands and points. A path that is never closed is left
     * unfilled (command 4, N, ends every path as in the converter's paths).
     */
    private void buildPath(String pathData, PropertySource options)
    {
        ArrayList<PathCommand> commands = new ArrayList<PathCommand>();
        ArrayList<ShapePoint> points = new ArrayList<ShapePoint>();
        PathTokens tokens = new PathTokens(pathData);

        // The current point starts at 0,0, so a leading relative move behaves as an absolute one.
        double x = 0, y = 0;
        double startX = 0, startY = 0;
        // The second control point of the last cubic curve and the control point of the last
        // quadratic one, for the smooth forms S and T.
        double lastCubicX = Double.NaN, lastCubicY = Double.NaN;
        double lastQuadX = Double.NaN, lastQuadY = Double.NaN;
        boolean closed = false;
        // Zero means no command is active; numbers met in that state end the loop.
        char command = 0;

        while (tokens.hasMore())
        {
            char next = tokens.nextCommand();
            // A number where a letter could stand repeats the last command; for example, "L 1 2 3
            // 4" gives two lines.
            if (next != 0)
                command = next;
            else if (command == 0)
                break;

            boolean relative = Character.isLowerCase(command);
            // Relative coordinates add the current point; absolute ones add zero.
            double baseX = relative ? x : 0;
            double baseY = relative ? y : 0;
            char upper = Character.toUpperCase(command);
            boolean isCubic = false;
            boolean isQuad = false;

            switch (upper)
            {
                case 'M':
                    x = baseX + tokens.nextNumber();
                    y = baseY + tokens.nextNumber();
                    startX = x;
                    startY = y;
                    // A move starts a subpath and records its start for Z.
                    commands.add(new PathCommand(2, 0));
                    points.add(point(x, y));
                    // Further pairs after a move are lines.
                    command = relative ? 'l' : 'L';
                    break;
                case 'L':
                    x = baseX + tokens.nextNumber();
                    y = baseY + tokens.nextNumber();
                    addLine(commands, points, x, y);
                    break;
                case 'H':
                    x = baseX + tokens.nextNumber();
                    addLine(commands, points, x, y);
                    break;
                case 'V':
                    y = (relative ? y : 0) + tokens.nextNumber();
                    addLine(commands, points, x, y);
                    break;
                case 'C':
                {
                    double c1x = baseX + tokens.nextNumber(), c1y = baseY + tokens.nextNumber();
                    double c2x = baseX + tokens.nextNumber(), c2y = baseY + tokens.nextNumber();
                    double ex = baseX + tokens.nextNumber(), ey = baseY + tokens.nextNumber();
                    addCurve(commands, points, c1x, c1y, c2x, c2y, ex, ey);
                    lastCubicX = c2x;
                    lastCubicY = c2y;
                    x = ex;
                    y = ey;
                    isCubic = true;
                    break;
                }
                case 'S':
                {
                    // The first control point mirrors the last cubic's second one through the
                    // current point. For example, with the current point at 5,5 and a last control
                    // at 4,6, it becomes 6,4. Without a preceding cubic it is the current point.
                    double c1x = Double.isNaN(lastCubicX) ? x : 2 * x - lastCubicX;
                    double c1y = Double.isNaN(lastCubicY) ? y : 2 * y - lastCubicY;
                    double c2x = baseX + tokens.nextNumber(), c2y = baseY + tokens.nextNumber();
                    double ex = baseX + tokens.nextNumber(), ey = baseY + tokens.nextNumber();
                    addCurve(commands, points, c1x, c1y, c2x, c2y, ex, ey);
                    lastCubicX = c2x;
                    lastCubicY = c2y;
                    x = ex;
                    y = ey;
                    isCubic = true;
                    break;
                }
                case 'Q':
                case 'T':
                {
                    double qx, qy;
                    if (upper == 'Q')
                    {
                        qx = baseX + tokens.nextNumber();
                        qy = baseY + tokens.nextNumber();
                    }
                    else
                    {
                        // T mirrors the last quadratic control in the same way, or uses the
                        // current point when no quadratic came directly before.
                        qx = Double.isNaN(lastQuadX) ? x : 2 * x - lastQuadX;
                        qy = Double.isNaN(lastQuadY) ? y : 2 * y - lastQuadY;
                    }
                    // For example, start 0,0, control 3,3 and end 6,0 give cubic controls 2,2 and
                    // 4,2.
                    double ex = baseX + tokens.nextNumber(), ey = baseY + tokens.nextNumber();
                    // A quadratic curve is the cubic one with its control points two thirds of the
                    // way to the quadratic control point.
                    addCurve(commands, points, x + 2.0 / 3.0 * (qx - x), y + 2.0 / 3.0 * (qy - y),
                            ex + 2.0 / 3.0 * (qx - ex), ey + 2.0 / 3.0 * (qy - ey), ex, ey);
                    lastQuadX = qx;
                    lastQuadY = qy;
                    x = ex;
                    y = ey;
                    isQuad = true;
                    break;
                }
                case 'A':
                    // Radii, rotation and the two flags are read and the arc is drawn as its chord.
                    for (int i = 0; i < 5; i++)
                        tokens.nextNumber();
                    // The end point follows the five skipped numbers and may be relative.
                    x = baseX + tokens.nextNumber();
                    y = baseY + tokens.nextNumber();
                    addLine(commands, points, x, y);
                    break;
                case 'Z':
                    // Closing moves the current point back to the subpath start, so a following
                    // relative command starts from there.
                    commands.add(new PathCommand(3, 0));
                    x = startX;
                    y = startY;
                    closed = true;
                    break;
                default:
                    // An unknown command ends the path data, as an SVG reader does.
                    tokens.stop();
                    break;
            }

            // Reflection only carries across consecutive commands of the same family. For example,
            // C then L then S gives S the current point as its first control.
            if (!isCubic)
            {
                lastCubicX = Double.NaN;
                lastCubicY = Double.NaN;
            }
            if (!isQuad)
            {
                lastQuadX = Double.NaN;
                lastQuadY = Double.NaN;
            }
            // Once Z has run, a number without a new letter finds no active command and ends the
            // loop.
            if (upper == 'Z')
                command = 0;
        }

        // With no points, neither key is set and the shape gets no path.
        if (points.isEmpty())
            return;

        // Any Z anywhere in the data counts as closed, and then no end command is appended.
        if (!closed)
            commands.add(new PathCommand(4, 0));
        options.set(325, points.toArray(new ShapePoint[0]));
        options.set(326, commands.toArray(new PathCommand[0]));
    }

    private static void addLine(ArrayList<PathCommand> commands, ArrayList<ShapePoint> points, double x, double y)
    {
        // Each segment is its own command with count 1; consecutive lines are not merged.
        commands.add(new PathCommand(0, 1));
        points.add(point(x, y));
    }

    private static void addCurve(ArrayList<PathCommand> commands, ArrayList<ShapePoint> points, double c1x, double c1y,
                                 double c2x, double c2y, double x, double y)
    {
        // One curve command adds three points: two controls and the end.
        commands.add(new PathCommand(1, 1));
        points.add(point(c1x, c1y));
        points.add(point(c2x, c2y));
        points.add(point(x, y));
    }

    private static ShapePoint point(double x, double y)
    {
        // Coordinates are rounded to whole viewBox units.
        return new ShapePoint(DoubleUtil.roundToInt(x), DoubleUtil.roundToInt(y));
    }

    /**
     * Splits SVG path data into command letters and numbers. Numbers may be separated by white
     * space, commas, or just a sign or a second decimal point ("1.5.5" is 1.5 and .5).
     */
    private static final class PathTokens
    {
        PathTokens(String text)
        {
            this.text = text;
        }

        boolean hasMore()
        {
            skipSeparators();
            return position < text.length();
        }

        void stop()
        {
            position = text.length();
        }

        /** The command letter at the position, or 0 when a number stands there. */
        char nextCommand()
        {
            skipSeparators();
            if (position < text.length())
            {
                char c = text.charAt(position);
                // e and E are excluded so that an exponent is not taken as a command; every other
                // letter is.
                if (Character.isLetter(c) && c != 'e' && c != 'E')
                {
                    position++;
                    return c;
                }
            }
            return 0;
        }

        /** The next number; 0 (and the end of the data) when none stands there. */
        double nextNumber()
        {
            skipSeparators();
            int start = position;
            // One leading sign is part of the number.
            if (position < text.length() && (text.charAt(position) == '-' || text.charAt(position) == '+'))
                position++;
            boolean dot = false;
            while (position < text.length())
            {
                char c = text.charAt(position);
                if (Character.isDigit(c))
                {
                    position++;
                }
                else if (c == '.' && !dot)
                {
                    dot = true;
                    position++;
                }
                else if ((c == 'e' || c == 'E') && position > start)
                {
                    // An exponent is accepted only after at least one character, and it may carry
                    // its own sign.
                    position++;
                    if (position < text.length() && (text.charAt(position) == '-' || text.charAt(position) == '+'))
                        position++;
                }
                else
                {
                    break;
                }
            }
            // Also reached at the end of the data; for example, "M 10" yields the point 10,0 and
            // stops.
            if (position == start)
            {
                // Nothing readable here: the rest of the data is dropped.
                stop();
                return 0;
            }
            try
            {
                // A second dot ends the number, so "1.5.5" reads 1.5 and then .5. Text such as a
                // lone "-" or "1e" fails to parse and counts as 0.
                return Double.parseDouble(text.substring(start, position));
            }
            catch (NumberFormatException e)
            {
                return 0;
            }
        }

        private void skipSeparators()
        {
            // Only white space and commas separate tokens.
            while (position < text.length() && (Character.isWhitespace(text.charAt(position)) || text.charAt(position) == ','))
                position++;
        }

        private final String text;
        private int position;
    }

    private final OdfReaderContext context;
}
