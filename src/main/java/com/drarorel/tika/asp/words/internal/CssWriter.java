/*
 * Builds CSS text in a string buffer: callers open media blocks and rules, set properties inside
 * them, close them in reverse order and read the result with toString. Every token first goes
 * through separate(), which either starts a new CRLF line indented by one tab per open block or
 * inserts a single space. Geometry helpers unpack two floats from a long and write them as
 * left/top or width/height.
 */
package com.drarorel.tika.asp.words.internal;

final class CssWriter
{

    private StringBuilder buffer = new StringBuilder();

    /**
     * When true, tokens go on new lines with tab indentation; when false, the default
     * constructor's choice, all output stays on one line separated by spaces.
     */
    private boolean compact;

    /**
     * Depth of open media blocks and rules.
     */
    private int indent;

    @Override
    public final String toString()
    {
        return buffer.toString();
    }

    CssWriter()
    {
        this(false);
    }

    CssWriter(boolean compact)
    {
        this.compact = compact;
    }

    final void beginMedia(String type, String query)
    {
        separate();
        // An empty query adds no extra space, so type "print" with query "" gives "@media print
        // {".
        NodeUtils.appendFormat(buffer, "@media {0}{1}", new Object[]{type, (!MessageFormatter.areEqual(query, "") ? " " : "") + query});
        NodeUtils.append(buffer, " {");
        indentIn();
    }

    final void endMedia()
    {
        // The indent drops before separate() so that, in compact mode, the closing brace lines up
        // with its opening line.
        indentOut();
        separate();
        NodeUtils.append(buffer, "}");
    }

    final void beginRule(String selector)
    {
        separate();
        NodeUtils.append(buffer, selector);
        NodeUtils.append(buffer, " {");
        indentIn();
    }

    final void endRule()
    {
        indentOut();
        separate();
        NodeUtils.append(buffer, "}");
    }

    // The low 32 bits of the packed value hold the first coordinate as float bits.
    final void writePosition(long position)
    {
        setFloatProperty("left", Float.intBitsToFloat((int) position), "pt");
        setFloatProperty("top", FixedPoint.getY(position), "pt");
    }

    final void writeSize(long size)
    {
        setFloatProperty("width", Float.intBitsToFloat((int) size), "pt");
        setFloatProperty("height", FloatUtil.unpackY(size), "pt");
    }

    final void writePixelSize(long size)
    {
        var width = Float.intBitsToFloat((int) size);
        // Points are converted to pixels and rounded to whole numbers before being written with a
        // px unit.
        setFloatProperty("width", DoubleUtil.roundToInt(NodeUtils.pointToPixel(width)), "px");
        var height = FloatUtil.unpackY(size);
        setFloatProperty("height", DoubleUtil.roundToInt(NodeUtils.pointToPixel(height)), "px");
    }

    final void writeTransform(Transform matrix)
    {
        var tx = matrix.getTx();

        // Zero offsets are left out instead of being written as 0pt.
        if (!DoubleUtil.isZero(tx))
            setFloatProperty("left", tx, "pt");

        var ty = matrix.getTy();

        if (!DoubleUtil.isZero(ty))
            setFloatProperty("top", ty, "pt");

        // The copy has zero translation because the offsets already went out as left/top; an
        // identity copy writes no transform, otherwise the same text is written under four
        // prefixed names and the standard one.
        var mx = new Transform(matrix.getM00(), matrix.getM10(), matrix.getM01(), matrix.getM11(), 0.0F, 0.0F);
        if (!mx.isIdentity())
        {
            var text = CommonUtil.formatMatrix(mx, 2, true);
            setProperty("-webkit-transform", text);
            setProperty("-moz-transform", text);
            setProperty("-ms-transform", text);
            setProperty("-o-transform", text);
            setProperty("transform", text);
        }
    }

    final void writeClip(RectF clipBounds)
    {
        var rect = CommonUtil.rectToString(clipBounds, 2);
        setProperty("clip", rect);
    }

    final void setProperty(String name, String value)
    {
        separate();
        NodeUtils.append(buffer, name);
        buffer.append(':');
        NodeUtils.append(buffer, value);
        buffer.append(';');
    }

    final void setFloatProperty(String name, float value, String unit)
    {
        setProperty(name, withUnit(value, unit));
    }

    final void setIntProperty(String name, int value, String unit)
    {
        setProperty(name, formatIntWithUnit(value, unit));
    }

    final void setUnlessEqual(String name, String value, String control)
    {
        // Writes nothing when the value equals the control, so defaults can be skipped.
        if (!MessageFormatter.areEqual(value, control))
            setProperty(name, value);
    }

    final void setUnlessNear(String name, float value, float control, String unit)
    {
        if (!DoubleUtil.areEqual(value, control))
            setFloatProperty(name, value, unit);
    }

    static String withUnit(double value, String unit)
    {
        return MessageFormatter.format("{0}{1}", IntParser.formatDecimal(value, 2), unit);
    }

    private void separate()
    {
        // Nothing comes before the first token, so the output never starts with a space or a line
        // break.
        var hasItem = buffer.length() > 0;

        if (compact)
        {
            if (hasItem)
                buffer.append("\r\n");
            writeIndent();
            return;
        }

        if (hasItem)
            buffer.append(' ');
    }

    private void indentIn()
    {
        setIndent(indent + 1);
    }

    private void indentOut()
    {
        setIndent(indent - 1);
    }

    private void setIndent(int indent)
    {
        this.indent = indent;

        // Clamped so an unmatched endRule or endMedia cannot make the indent negative.
        if (this.indent < 0)
            this.indent = 0;
    }

    private void writeIndent()
    {
        NodeUtils.appendRepeated(buffer, '\t', indent);
    }

    private static String formatIntWithUnit(int value, String unit)
    {
        return MessageFormatter.format("{0}{1}", IntParser.formatInt(value), unit);
    }
}
