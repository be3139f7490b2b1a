/*
 * Static helpers that convert formatting and field values between the document model and text
 * attribute forms. They cover percentages and angles stored as integers divided by 65536, colors
 * written as hex strings, border widths in eighth points, absolute tab positions, arrow style
 * names, and pieces taken out of field code text. Most methods are independent, pure conversions.
 * The only shared state is the static lookup data at the end (the styleNames keyword table, three
 * regex patterns and two char arrays), which several methods read by position. The last group
 * writes a record for fields of type 3, 37, 72 or 88, using the same type set that isHyperlinkType
 * and insertsHyperlink test.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.Matcher2;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds only static, package-private helpers and is never instantiated through any shown code.
 */
final class FieldUtils
{
    /**
     * The int is cast to char first, so only its low 16 bits reach the category test, while
     * NodeUtils sees the full value.
     */
    static boolean isSupportedFlag(int flag)
    {
        return StyleUtils.getCharCategory((char) flag) == 2 || NodeUtils.isSupportedType(flag);
    }

    /**
     * Returns null when the compound has no stream for this name or the stream is shorter than 32
     * bytes. Otherwise CompObjEntry.load reads from the compound itself, and headerStream is used
     * only for the length check.
     */
    static CompObjEntry readHeader(CompoundFile compound) throws Exception
    {
        ByteBuffer2 headerStream = compound.getStream("");

        CompObjEntry entry = null;
        if (headerStream != null && headerStream.length() >= 32L)
        {
            entry = CompObjEntry.load(compound);

        }

        return entry;
    }

    /**
     * The indent offset is computed before the switch, but alignment 0 ignores it and returns 0.
     * Alignment 1 adds it to half the usable width, and alignment 2 adds it to the page width. Any
     * other alignment throws.
     */
    static double computeTabPosition(Paragraph paragraph, AbsolutePositionTab tab)
    {
        double offset = getTabIndentOffset(paragraph, tab);
        Section section = paragraph.getParentSection();
        switch (tab.getAlignment())
        {
            case 0:
                return 0.0;
            case 1:
                return getTabCenterOffset(paragraph, section, offset);
            case 2:
                return section.getPageSetup().getPageWidth() + offset;
        }
        throw new IllegalStateException("Unexpected alignment value.");
    }

    /**
     * Inside a table cell, the usable width is the cell width minus its left and right padding.
     * Elsewhere it is one column width: the page width, less the gaps between columns (spacing
     * divided by 20 to match the page width unit), split over the column count. Example: a page
     * width of 600, spacing 720 and 2 columns give (600 - 36) / 2 = 282, so the result is 141 +
     * offset.
     */
    private static double getTabCenterOffset(Paragraph paragraph, Section section, double offset)
    {
        double width;
        if (paragraph.isInCell() && paragraph.getParentCell() != null)
        {
            CellFormat cellFormat = paragraph.getParentCell().getCellFormat();
            width = cellFormat.getWidth() - cellFormat.getLeftPadding() - cellFormat.getRightPadding();
        }
        else
        {
            SectionFormat sectionFormat = section.getSectionProperties();
            double pageWidth = section.getPageSetup().getPageWidth();
            int spacing = sectionFormat.getColumnSpacing();
            width = (pageWidth - spacing / 20.0 * (sectionFormat.getColumnsCount() - 1)) / sectionFormat.getColumnsCount();
        }
        return width / 2.0 + offset;
    }

    /**
     * Only tabs with relativeTo 0 get an offset; all other tabs return 0. Indents are reduced by
     * the line spacing value and divided by 20. Example: a left indent of 1000 and a line spacing
     * of 240 give (1000 - 240) / 20 = 38.
     */
    private static double getTabIndentOffset(Paragraph paragraph, AbsolutePositionTab tab)
    {
        double offset = 0.0;
        ParagraphAttrCollection props = paragraph.getParagraphProperties();
        if (tab.getRelativeTo() == 0)
        {
            int lineSpacing = props.getLineSpacingValue();
            if (props.getLeftIndent() > lineSpacing)
                offset = (props.getLeftIndent() - lineSpacing) / 20.0;
            // When the right indent also exceeds the line spacing, its result replaces the left
            // indent offset instead of being added to it.
            if (Math.abs(props.getRightIndent()) > lineSpacing)
                offset = (Math.abs(props.getRightIndent()) - lineSpacing) / 20.0;
            // Only right-aligned tabs (alignment 2) also add the hanging indent.
            if (tab.getAlignment() == 2)
                offset += props.getHangingIndent() / 20.0;
        }
        return offset;
    }

    /**
     * Maps a leader code to another numbering: 0→1, 1→2, 2→5, 3→0 and 4→3. Any other code throws
     * rather than falling back to a default.
     */
    static int toLeaderStyle(int code)
    {
        switch (code)
        {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 5;
            case 3:
                return 0;
            case 4:
                return 3;
        }
        throw new IllegalStateException("Unexpected leader character value.");
    }

    /**
     * Passes 0, 1 and 2 through unchanged and throws for anything else, so it acts as a range
     * check.
     */
    static int toAlignmentValue(int code)
    {
        switch (code)
        {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
        }
        throw new IllegalStateException("Unexpected alignment value.");
    }

    /**
     * Returns true only when every child is a SHAPE or GROUP_SHAPE node. A paragraph with no
     * children also returns true.
     */
    static boolean containsOnlyMarkers(Paragraph paragraph)
    {
        Iterator iterator = paragraph.getChildNodes().iterator();
        while (iterator.hasNext())
        {
            Node node = (Node) iterator.next();
            if (node.getNodeType() != NodeType.SHAPE && node.getNodeType() != NodeType.GROUP_SHAPE)
                return false;
        }
        return true;
    }

    /**
     * Returns the media type of the first frame entry whose full path matches the name, ignoring
     * case. Returns null when nothing matches.
     */
    static String findEntryValue(OdfReaderContext context, String name)
    {
        for (ManifestEntry entry : context.getFrameList())
        {
            if (MessageFormatter.equalsIgnoreCase(entry.getFullPath(), name))
                return entry.getMediaType();
        }
        return null;
    }

    static boolean isSpecialFieldChar(FieldChar fc)
    {
        return fc.getFieldType() == 8 || fc.getFieldType() == 13;
    }

    /**
     * Positions 0 to 6 of styleNames are the seven index names, from table-of-content to
     * bibliography. Any other position returns false.
     */
    static boolean isIndexStyleName(String name)
    {
        switch (styleNames.indexOf(name))
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return true;
        }
        return false;
    }

    /**
     * The cast truncates toward zero, so 7 with factor 1.5 gives 10.5 and returns 10.
     */
    static int scaleToInt(int value, double factor)
    {
        return (int) (value * factor);
    }

    /**
     * Returns 1.0 unless both values are positive and at least one is below 500000. Otherwise the
     * factor is 1000000 divided by the smaller value. Example: 2000 and 4000 give 500.0.
     */
    static double computeScaleFactor(int a, int b)
    {
        if (!isValidScaleRange(a, b))
            return 1.0;
        int min = (a < b ? a : b);
        return (min == 0 ? 1.0 : 1000000.0 / min);
    }

    private static boolean isValidScaleRange(int a, int b)
    {
        return (a > 0 && b > 0 && (a < 500000 || b < 500000));
    }

    /**
     * The value is degrees times 65536. A negative value is shifted up by 360 once, then reduced
     * modulo 360 and multiplied by 10. Example: -5898240 is -90 degrees, which becomes 270 and is
     * formatted from 2700.
     */
    static String toRotationString(int value)
    {
        double angle = value / 65536.0 + (value < 0 ? 360 : 0);
        return IntParser.format(angle % 360.0 * 10.0);
    }

    static String toDecimalString(int value)
    {
        return IntParser.format(value / 65536.0);
    }

    static int parseLength(String s)
    {
        return NodeUtils.toInt(IntParser.parseDouble(s));
    }

    /**
     * A value ending in grad is multiplied by 0.9, so 100grad gives 90. The radian branch
     * multiplies by 180/π. Every other value is used as parsed.
     */
    static int parseAngle(String s)
    {
        String t = s.replace("grad", "").replace("", "").replace("", "");
        double value = IntParser.parseDouble(t);
        if (s.endsWith("grad"))
            value *= 0.9;
        else if (s.endsWith(""))
            value = value * 180.0 / Math.PI;
        else
            value = IntParser.parseDouble(t);
        return NodeUtils.toInt(value);
    }

    /**
     * Returns the text after the first occurrence of marker, up to the next backslash (the next
     * switch) or the end, trimmed of spaces. Example: "SEQ Figure \* ARABIC" with marker "SEQ "
     * gives start 4 and backslash 11, so it returns "Figure". An empty field or a missing marker
     * returns "".
     */
    static String extractFieldArgument(String field, String marker)
    {
        if (!StringUtil2.isNotEmpty(field))
            return "";
        int index = field.indexOf(marker);
        if (index == -1)
            return "";
        int start = index + marker.length();
        int switchIndex = field.indexOf("\\", start);
        int end = (switchIndex != -1 ? switchIndex : field.length()) - start;
        String result = field.substring(start, start + end);
        result = MessageFormatter.trim(result, ' ');
        return result;
    }

    /**
     * Returns the text between the first quote after \@ and the following quote. Example: DATE \@
     * "dd.MM.yyyy" gives dd.MM.yyyy. It returns null when there is no \@ or no closing quote.
     */
    static String extractDateFormat(String field)
    {
        int index = field.indexOf("\\@");
        if (index == -1)
            return null;
        int start = field.indexOf("\"", index) + 1;
        int end = field.indexOf("\"", start);
        if (end != -1)
        {
            int count = end - start;
            return field.substring(start, start + count);
        }
        return null;
    }

    /**
     * Takes the text after "SET ", trimmed, and ends it at the first quote, else the first space,
     * else the end. Spaces and quotes are then stripped. Example: SET Name "Value" cuts at the
     * quote at 5 and yields Name. Because the quote is tried first, SET a b "c" yields "a b".
     */
    static String extractSetName(String field)
    {
        if (!StringUtil2.isNotEmpty(field))
            return "";
        int index = field.indexOf("SET ");
        if (index == -1)
            return "";
        String part = field.substring(index + 4);
        part = MessageFormatter.trim(part, ' ');
        int end = part.indexOf("\"");
        if (end == -1)
            end = part.indexOf(" ");
        String result = part.substring(0, (end != -1 ? end : part.length()) + 0);
        result = MessageFormatter.trim(result, ' ');
        result = MessageFormatter.trim(result, '"');
        return result;
    }

    /**
     * If any quote follows the marker, the value is delimited by quotes; otherwise by spaces. The
     * value starts one character past the delimiter and ends at the next quote, else the next
     * space, else the end. Example: INCLUDEPICTURE "pic.png" \d gives pos 14, quote 15, value 16
     * to 23, so it returns pic.png.
     */
    static String extractQuotedArgument(String field, String marker)
    {
        if (!StringUtil2.isNotEmpty(field))
            return "";
        int index = field.indexOf(marker);
        if (index == -1)
            return "";
        int pos = index + marker.length();
        int quote = field.indexOf("\"", pos);
        String delimiter = (quote != -1 ? "\"" : " ");
        int start = field.indexOf(delimiter, pos);
        if (start == -1)
            return "";
        int valueStart = start + 1;
        int end = field.indexOf("\"", valueStart);
        if (end == -1)
            end = field.indexOf(" ", valueStart);
        int length = (end != -1 ? end : field.length()) - valueStart;
        return field.substring(valueStart, valueStart + length);
    }

    /**
     * Returns null when there is no \* switch. The keywords are matched case-sensitively in the
     * order shown, so the first one found decides the result.
     */
    static String getNumberingFormat(String field)
    {
        if (field.indexOf("\\*") == -1)
            return null;
        if (field.indexOf("ROMAN") != -1)
            return "";
        if (field.indexOf("roman") != -1)
            return "";
        if (field.indexOf("ALPHABETIC") != -1)
            return "";
        if (field.indexOf("alphabetic") != -1)
            return "";
        return null;
    }

    /**
     * Positions 7 to 10 of styleNames map to a \* numbering switch. The leading space lets the
     * result be appended directly to field code. Other names return null.
     */
    static String toNumberingSwitch(String name)
    {
        switch (styleNames.indexOf(name))
        {
            case 7:
                return " \\* ROMAN";
            case 8:
                return " \\* roman";
            case 9:
                return " \\* ALPHABETIC";
            case 10:
                return " \\* alphabetic";
        }
        return null;
    }

    static String toFilenameMode(String text)
    {
        if (text.indexOf("") != -1)
            return "full";
        return "name-and-extension";
    }

    /**
     * Only the modes "path" and "full" produce a field with switches; every other mode, including
     * null, gives plain FILENAME.
     */
    static String buildFilenameField(String mode)
    {
        String prefix = null;
        if ("path".equals(mode) || "full".equals(mode))
            prefix = "";
        if (prefix == null)
            return "FILENAME";
        return MessageFormatter.format("FILENAME \\* \\{0} \\*", prefix);
    }

    /**
     * The value divided by 65536 is passed through percentToHalfScale, then moved from the 0..1
     * range to -1..1 by (x - 0.5) × 2. Example: a scaled 0.75 becomes 0.5 and is written as "50%".
     */
    static String toSignedPercent(int value)
    {
        double scaled = ImageData.percentToHalfScale(value / 65536.0);
        double result = (scaled - 0.5) * 2.0;
        return formatPercent(result);
    }

    /**
     * Undoes the (x - 0.5) × 2 step of toSignedPercent, halving and adding 0.5 before
     * percentToDoubleScale. Example: "50%" gives 0.5, then 0.75.
     */
    static int parseRoundedPercent(String s)
    {
        double fraction = parsePercentFraction(s);
        double normalized = fraction / 2.0 + 0.5;
        double result = ImageData.percentToDoubleScale(normalized);
        return NodeUtils.toFixed(result);
    }

    /**
     * Doubles the value before dividing by 65536, so 32768 is written as "100%". The shift wraps
     * for magnitudes of 2^30 and above.
     */
    static String toDoublePercent(int value)
    {
        return formatPercent((value << 1) / 65536.0);
    }

    /**
     * Halves the parsed fraction, so "50%" gives 0.5 and then 0.25 before toFixed.
     */
    static int parseHalfPercent(String s)
    {
        double fraction = parsePercentFraction(s);
        double result = fraction / 2.0;
        return NodeUtils.toFixed(result);
    }

    static String toPercentValue(int value)
    {
        return formatPercent(value / 65536.0);
    }

    static int parsePercent(String s)
    {
        double fraction = parsePercentFraction(s);
        return NodeUtils.toFixed(fraction);
    }

    /**
     * The fraction is multiplied by 100 and rounded by MathUtil.round before formatting. Example:
     * 0.25 gives "25%".
     */
    private static String formatPercent(double fraction)
    {
        double percent = MathUtil.round(fraction * 100.0);
        String core = IntParser.formatDecimal(percent);
        return core + "%";
    }

    /**
     * Removes every % sign before parsing, so "50%" and "50" both give 0.5.
     */
    private static double parsePercentFraction(String s)
    {
        String digits = s.replace("%", "");
        double value = IntParser.parseDouble(digits);
        return value / 100.0;
    }

    /**
     * A bare number is taken as a multiple of 12 points, so "2" gives 24 points. A percentage is a
     * fraction of 12 points, so "150%" gives 18. Anything else goes to LengthUnits.parseIntLength.
     */
    static int parseMeasure(String s)
    {
        if (IntParser.isNumeric(s))
        {
            double points = IntParser.parseDouble(s) * 12.0;
            return NodeUtils.fromPoints(points);
        }
        if (s.endsWith("%"))
        {
            double numeric = IntParser.parseDouble(s.replace("%", ""));
            double fraction = numeric / 100.0;
            double points = fraction * 12.0;
            return NodeUtils.fromPoints(points);
        }
        return LengthUnits.parseIntLength(s);
    }

    /**
     * The width is first divided by 8, then multiplied by a factor chosen by the style code.
     * Example: width 16 with style 3 gives 2 × 3 = 6. These factors mirror the divisors in
     * computeBorderWidth, and unknown styles keep the factor 1.
     */
    static double scaleByLineStyle(int style, int width)
    {
        double unit = width / 8.0;
        switch (style)
        {
            case 3:
                return unit * 3.0;
            case 10:
                return unit * 5.0;
            case 14:
            case 15:
                return unit * 2.0;
            case 17:
            case 18:
                return unit * 3.25;
            case 11:
            case 12:
                return unit * 2.5;
            case 25:
            case 24:
                return unit * 1.5;
            case 19:
                return unit * 3.0;
            case 13:
                return unit * 1.5;
            case 20:
                return unit * 3.0;
            case 21:
                return unit * 5.0;
            case 16:
                return unit * 3.0;
        }
        return unit;
    }

    /**
     * Divides the total width by a factor for multi-line and 3-D styles, so only one line's width
     * remains. Example: DOUBLE at 0.3 gives 0.1, then 2.83 points, which toEighthPoints makes 23.
     */
    static int computeBorderWidth(Border border, double width)
    {
        double adjusted;
        switch (border.getLineStyle())
        {
            case LineStyle.DOUBLE:
                adjusted = width / 3.0;
                break;
            case LineStyle.TRIPLE:
                adjusted = width / 5.0;
                break;
            case LineStyle.THIN_THICK_MEDIUM_GAP:
            case LineStyle.THICK_THIN_MEDIUM_GAP:
                adjusted = width / 2.0;
                break;
            case LineStyle.THIN_THICK_LARGE_GAP:
            case LineStyle.THICK_THIN_LARGE_GAP:
                adjusted = width / 3.25;
                break;
            case LineStyle.THIN_THICK_SMALL_GAP:
            case LineStyle.THICK_THIN_SMALL_GAP:
                adjusted = width / 2.5;
                break;
            case LineStyle.ENGRAVE_3_D:
            case LineStyle.EMBOSS_3_D:
                adjusted = width / 1.5;
                break;
            case LineStyle.THIN_THICK_THIN_LARGE_GAP:
                adjusted = width / 3.0;
                break;
            case LineStyle.THIN_THICK_THIN_SMALL_GAP:
                adjusted = width / 1.5;
                break;
            case LineStyle.WAVE:
                adjusted = width / 3.0;
                break;
            case LineStyle.DOUBLE_WAVE:
                adjusted = width / 5.0;
                break;
            case LineStyle.THIN_THICK_THIN_MEDIUM_GAP:
                adjusted = width / 3.0;
                break;
            default:
                adjusted = width;
                break;
        }
        double points = adjusted;
        // 72 / 2.54: centimetres to points
        double eighthPoints = points * 28.34645669291339;
        // The argument is in points; the multiplication by 8 happens inside toEighthPoints.
        return toEighthPoints(eighthPoints);
    }

    /**
     * Rounds to whole eighths. A positive width too small to round to 1 still returns 1, so a thin
     * border keeps a nonzero width.
     */
    private static int toEighthPoints(double points)
    {
        int value = DoubleUtil.roundToInt(points * 8.0);
        return (value == 0 && points > 0.0) ? 1 : value;
    }

    /**
     * "transparent" becomes Color2.EMPTY here, although parseColor alone would return
     * Color2.TRANSPARENT for it. A null shading is replaced by a new one, and the same object is
     * returned.
     */
    static Shading applyShadingFill(String background, Shading shading)
    {
        if (shading == null)
            shading = new Shading();
        shading.setBackgroundPatternColorData("transparent".equals(background) ? Color2.EMPTY : parseColor(background));
        return shading;
    }

    /**
     * The start end reads key 467 and the other end key 469. A missing key defaults the number to
     * 1, and a stored value must be an Integer or the cast throws. The built name is looked up in
     * styleNames. Positions 11 to 55 map, in groups of nine, to the arrow, diamond, open, oval and
     * stealth styles 1 to 9. Any unmatched name falls back to msArrowEnd 5.
     */
    static StyleNames getArrowEndStyle(PropertySource props, int index, boolean start)
    {
        int lengthValue = 1;
        int key = start ? 467 : 469;
        if (props.containsKey(key))
            lengthValue = (Integer) props.get(key);
        String name = MessageFormatter.format("{0}{1}", OdfValueMapper.arrowHeadName(index), lengthValue);
        switch (styleNames.indexOf(name))
        {
            case 11:
                return createArrowStyle("msArrowEnd_20_1", "msArrowEnd 1", "", "");
            case 12:
                return createArrowStyle("msArrowEnd_20_2", "msArrowEnd 2", "", "");
            case 13:
                return createArrowStyle("msArrowEnd_20_3", "msArrowEnd 3", "", "");
            case 14:
                return createArrowStyle("msArrowEnd_20_4", "msArrowEnd 4", "", "");
            case 15:
                return createArrowStyle("msArrowEnd_20_5", "msArrowEnd 5", "", "");
            case 16:
                return createArrowStyle("msArrowEnd_20_6", "msArrowEnd 6", "", "");
            case 17:
                return createArrowStyle("msArrowEnd_20_7", "msArrowEnd 7", "", "");
            case 18:
                return createArrowStyle("msArrowEnd_20_8", "msArrowEnd 8", "", "");
            case 19:
                return createArrowStyle("msArrowEnd_20_9", "msArrowEnd 9", "", "");
            case 20:
                return createArrowStyle("msArrowDiamondEnd_20_1", "msArrowDiamondEnd 1", "", "");
            case 21:
                return createArrowStyle("msArrowDiamondEnd_20_2", "msArrowDiamondEnd 2", "", "");
            case 22:
                return createArrowStyle("msArrowDiamondEnd_20_3", "msArrowDiamondEnd 3", "", "");
            case 23:
                return createArrowStyle("msArrowDiamondEnd_20_4", "msArrowDiamondEnd 4", "", "");
            case 24:
                return createArrowStyle("msArrowDiamondEnd_20_5", "msArrowDiamondEnd 5", "", "");
            case 25:
                return createArrowStyle("msArrowDiamondEnd_20_6", "msArrowDiamondEnd 6", "", "");
            case 26:
                return createArrowStyle("msArrowDiamondEnd_20_7", "msArrowDiamondEnd 7", "", "");
            case 27:
                return createArrowStyle("msArrowDiamondEnd_20_8", "msArrowDiamondEnd 8", "", "");
            case 28:
                return createArrowStyle("msArrowDiamondEnd_20_9", "msArrowDiamondEnd 9", "", "");
            case 29:
                return createArrowStyle("msArrowOpenEnd_20_1", "msArrowOpenEnd 1", "", "");
            case 30:
                return createArrowStyle("msArrowOpenEnd_20_2", "msArrowOpenEnd 2", "", "");
            case 31:
                return createArrowStyle("msArrowOpenEnd_20_3", "msArrowOpenEnd 3", "", "");
            case 32:
                return createArrowStyle("msArrowOpenEnd_20_4", "msArrowOpenEnd 4", "", "");
            case 33:
                return createArrowStyle("msArrowOpenEnd_20_5", "msArrowOpenEnd 5", "", "");
            case 34:
                return createArrowStyle("msArrowOpenEnd_20_6", "msArrowOpenEnd 6", "", "");
            case 35:
                return createArrowStyle("msArrowOpenEnd_20_7", "msArrowOpenEnd 7", "", "");
            case 36:
                return createArrowStyle("msArrowOpenEnd_20_8", "msArrowOpenEnd 8", "", "");
            case 37:
                return createArrowStyle("msArrowOpenEnd_20_9", "msArrowOpenEnd 9", "", "");
            case 38:
                return createArrowStyle("msArrowOvalEnd_20_1", "msArrowOvalEnd 1", "", "");
            case 39:
                return createArrowStyle("msArrowOvalEnd_20_2", "msArrowOvalEnd 2", "", "");
            case 40:
                return createArrowStyle("msArrowOvalEnd_20_3", "msArrowOvalEnd 3", "", "");
            case 41:
                return createArrowStyle("msArrowOvalEnd_20_4", "msArrowOvalEnd 4", "", "");
            case 42:
                return createArrowStyle("msArrowOvalEnd_20_5", "msArrowOvalEnd 5", "", "");
            case 43:
                return createArrowStyle("msArrowOvalEnd_20_6", "msArrowOvalEnd 6", "", "");
            case 44:
                return createArrowStyle("msArrowOvalEnd_20_7", "msArrowOvalEnd 7", "", "");
            case 45:
                return createArrowStyle("msArrowOvalEnd_20_8", "msArrowOvalEnd 8", "", "");
            case 46:
                return createArrowStyle("msArrowOvalEnd_20_9", "msArrowOvalEnd 9", "", "");
            case 47:
                return createArrowStyle("msArrowStealthEnd_20_1", "msArrowStealthEnd 1", "", "");
            case 48:
                return createArrowStyle("msArrowStealthEnd_20_2", "msArrowStealthEnd 2", "", "");
            case 49:
                return createArrowStyle("msArrowStealthEnd_20_3", "msArrowStealthEnd 3", "", "");
            case 50:
                return createArrowStyle("msArrowStealthEnd_20_4", "msArrowStealthEnd 4", "", "");
            case 51:
                return createArrowStyle("msArrowStealthEnd_20_5", "msArrowStealthEnd 5", "", "");
            case 52:
                return createArrowStyle("msArrowStealthEnd_20_6", "msArrowStealthEnd 6", "", "");
            case 53:
                return createArrowStyle("msArrowStealthEnd_20_7", "msArrowStealthEnd 7", "", "");
            case 54:
                return createArrowStyle("msArrowStealthEnd_20_8", "msArrowStealthEnd 8", "", "");
            case 55:
                return createArrowStyle("msArrowStealthEnd_20_9", "msArrowStealthEnd 9", "", "");
        }
        return createArrowStyle("msArrowEnd_20_5", "msArrowEnd 5", "", "");
    }

    /**
     * Fills a new StyleNames with the name and display name; the last two arguments go to the
     * header and footer style names.
     */
    private static StyleNames createArrowStyle(String name, String displayName, String header, String footer)
    {
        StyleNames style = new StyleNames();
        style.setName(name);
        style.setDisplayName(displayName);
        style.setHeaderStyleName(header);
        style.setFooterStyleName(footer);
        return style;
    }

    /**
     * The argument must be an Integer and is halved before formatting, so 25 becomes 12.5.
     */
    static String formatHalfValue(Object o)
    {
        return MessageFormatter.format("", IntParser.formatDecimal((((Integer) o).intValue() / 2.0)));
    }

    /**
     * Only the exact, case-sensitive value "italic" gives TRUE; any other value, such as
     * "oblique", gives FALSE.
     */
    static BoolEx parseFontStyle(String style)
    {
        if ("italic".equals(style))
            return BoolEx.TRUE;
        return BoolEx.FALSE;
    }

    /**
     * "normal" gives FALSE. Every other value gives TRUE, and any value other than "bold", such as
     * "600", first records an import warning.
     */
    static BoolEx parseFontWeight(OdfReaderContext ctx, String weight)
    {
        if ("normal".equals(weight))
            return BoolEx.FALSE;
        if (!"bold".equals(weight))
            ctx.warnImportAttributeValue(256, "style:text-properties", "fo:font-weight", weight);
        return BoolEx.TRUE;
    }


    /**
     * Computes o as a rounded percentage of o1 and clamps it to ±100; a zero total gives 0.
     * Example: 30 of 120 gives "25% 100%", and -300 of 100 is clamped to "-100% 100%".
     */
    static String computeRelativePercent(Object o, Object o1)
    {
        int total = ((Integer) o1).intValue();
        int percent = (total == 0) ? 0 : DoubleUtil.roundToInt((((Integer) o).intValue() * 100.0 / total));
        if (Math.abs(percent) > 100)
            percent = Integer.signum(percent) * 100;
        return MessageFormatter.format("{0}% 100%", IntParser.formatDecimal(percent));
    }

    /**
     * Returns 0 when the text starts with super or sub, or has no % sign. Otherwise the number
     * before the first % is rounded, then applied to the base and rounded again. Example: "33.4%"
     * with base 24 gives 33, then 7.92, then 8.
     */
    static int parsePercentOf(String text, int percentBase)
    {
        int pos = text.indexOf("%");
        if (!StringUtil2.isNotEmpty(getVerticalAlign(text)) && pos != -1)
        {
            int value = DoubleUtil.roundToInt(IntParser.parseDouble(text.substring(0, 0 + pos)));
            return DoubleUtil.roundToInt((value * percentBase) / 100.0);
        }
        return 0;
    }

    /**
     * In hex mode an empty color is still written as hex digits of Color2.EMPTY. Otherwise
     * transparent and empty colors return their fixed strings first. One particular color value is
     * matched next and returns a fixed string.
     */
    static String toColorString(Color2 color, boolean hexMode)
    {
        if (hexMode && color.isEmpty())
            color = Color2.EMPTY;
        else
        {
            if (Color2.areEqual(color, Color2.TRANSPARENT))
                return "transparent";
            if (color.isEmpty())
                return "";
        }
        if (Color2.areEqual(color, new Color2(239, 240, 2, 0)))
            return "";
        // The alpha digits are written only for a partial alpha (neither 255 nor 0), giving
        // #AARRGGBB; otherwise the output is #RRGGBB.
        String a = (color.getAlpha() != 255 && color.getAlpha() != 0) ? IntParser.toHex(color.getAlpha()) : "";
        String r = IntParser.toHex(color.getRed());
        String g = IntParser.toHex(color.getGreen());
        String b = IntParser.toHex(color.getBlue());
        return MessageFormatter.format("#{0}{1}{2}{3}", a, r, g, b);
    }

    static String toHexColor(Color2 color)
    {
        return toColorString(color, true);
    }

    /**
     * "transparent" maps to TRANSPARENT, and anything not starting with '#' maps to EMPTY. Six hex
     * digits give an RGB color, and eight are split into four pairs for the four-argument
     * constructor. Other lengths give EMPTY. An empty string throws at charAt before any check.
     */
    static Color2 parseColor(String s)
    {
        if ("transparent".equals(s))
            return Color2.TRANSPARENT;
        if (s.charAt(0) != '#')
            return Color2.EMPTY;
        String t = MessageFormatter.substringAfterLast(s, '#');
        if (t.length() == 6)
            return Color2.fromRgb(IntParser.parseHex(t.substring(0, 2)), IntParser.parseHex(t.substring(2, 4)), IntParser.parseHex(t.substring(4, 6)));
        if (t.length() == 8)
            return new Color2(IntParser.parseHex(t.substring(0, 2)), IntParser.parseHex(t.substring(2, 4)), IntParser.parseHex(t.substring(4, 6)), IntParser.parseHex(t.substring(6, 8)));
        return Color2.EMPTY;
    }

    /**
     * A value with % is divided by 100, and a bare number is used as is. For transparency the
     * result is inverted, so "30%" gives 0.7 before toFixed.
     */
    private static int parseAlphaValue(String s, boolean bTransparency)
    {
        double value;
        if (s.endsWith("%"))
            value = IntParser.parseDouble(s.replace("%", "")) / 100.0;
        else
            value = IntParser.parseDouble(s);
        return NodeUtils.toFixed(bTransparency ? (1.0 - value) : value);
    }

    static int parseOpacity(String s)
    {
        return parseAlphaValue(s, false);
    }

    static int parseTransparency(String s)
    {
        return parseAlphaValue(s, true);
    }

    /**
     * Converts a 65536-based value to a rounded percentage, optionally subtracted from 100.
     * Example: 16384 gives "25%", or "75%" when inverted.
     */
    private static String formatPercentage(int value, boolean inverse)
    {
        double percentage = MathUtil.round((value / 65536.0 * 100.0));
        return MessageFormatter.format("{0}%", IntParser.formatDecimal(inverse ? (100.0 - percentage) : percentage));
    }

    static String toPercentage(int startAngle)
    {
        return formatPercentage(startAngle, false);
    }

    static String toInvertedPercentage(int startAngle)
    {
        return formatPercentage(startAngle, true);
    }

    /**
     * Texture 0 or 65535 means a plain background. That case returns null for an empty or
     * transparent background and the background hex otherwise. Any other texture blends foreground
     * and background channel by channel using the ratio from percentFromCode. The alpha pair is
     * left out when the foreground alpha is 255 or 0.
     */
    static String toShadingColor(Shading shading)
    {
        Color2 fore = shading.getForegroundPatternColorData();
        Color2 back = shading.getBackgroundPatternColorData();
        int texture = shading.getTexture();
        if (texture == 0 || texture == 65535)
        {
            if (back.isEmpty() || Color2.areEqual(back, Color2.TRANSPARENT))
                return null;
            return toColorString(back, true);
        }

        double ratio = OdfValueMapper.percentFromCode(texture);
        boolean bUseFore = (fore.getAlpha() == 255 || fore.getAlpha() == 0);
        String alpha = bUseFore ? "" : blendChannel(fore, back, fore
                .getAlpha(), back.getAlpha(), ratio);
        String red = blendChannel(fore, back, fore.getRed(), back.getRed(), ratio);
        String green = blendChannel(fore, back, fore.getGreen(), back.getGreen(), ratio);
        String blue = blendChannel(fore, back, fore.getBlue(), back.getBlue(), ratio);
        return MessageFormatter.format("#{0}{1}{2}{3}", alpha, red, green, blue);
    }

    /**
     * A ratio of 1 takes the foreground channel, or the background channel when the foreground is
     * empty. When both channels are 0, the value is the background channel (if only the foreground
     * is empty) or 255, scaled by 1 - ratio. A foreground of 255 takes the background channel.
     * Otherwise the value is the larger channel minus the difference times the ratio. Example: 200
     * and 100 at 0.25 give 175.
     */
    private static String blendChannel(Color2 fore, Color2 back, int f, int b, double ratio)
    {
        String result;
        if (DoubleUtil.areEqual(ratio, 1.0))
        {
            result = IntParser.toHex(fore.isEmpty() ? b : f);
        }
        else if (f == 0 && b == 0)
        {
            result = fore.isEmpty() && !back.isEmpty() ?
                    IntParser.toHex((byte) ((b - (b * ratio))) & 0xFF) : IntParser.toHex((byte) ((255.0 - 255.0 * ratio)) & 0xFF);
        }
        else if (f == 255)
        {
            result = IntParser.toHex(b);
        }
        else
        {
            // The byte cast wraps values above 127 negative, and & 0xFF restores the 0 to 255
            // range, so 175 stays 175.
            result = IntParser.toHex((byte) (int) (Math.max(f, b) - Math.abs(f - b) * ratio) & 0xFF);
        }

        return result;
    }

    static String pickValue(BoolEx codes, IFormattingSource source, int key, String okValue)
    {
        return pickValueOrDefault(codes, source, key, okValue, null);
    }

    /**
     * Returns null when the source yields no value for the key. Otherwise the value must be a
     * Boolean: true gives okValue and false gives no, which is null when called through pickValue.
     */
    static String pickValueOrDefault(BoolEx codes, IFormattingSource source, int key, String okValue, String no)
    {
        Object val;
        if ((val = codes.toObject(source, key)) != null)
            return ((Boolean) val).booleanValue() ? okValue : no;

        return null;
    }

    /**
     * Passed to indexOfAny in isValidFileName.
     */
    private static char[] NO_CHARS = new char[0];

    /**
     * Each non-empty match has its underscores trimmed, and the rest is parsed as a hex character
     * code. Every occurrence of the match is then replaced by that character, so _20_ becomes a
     * space. This reverses the _{hex}_ form written by encodeSpecialChars.
     */
    static String decodeEscapedChars(String s)
    {
        if (!StringUtil2.isNotEmpty(s))
            return s;
        String result = s;
        Matcher2 matches = valueSplitter.matchAll(s);
        Iterator iterator = matches.iterator();
        while (iterator.hasNext())
        {
            RegexMatcher match = (RegexMatcher) iterator.next();
            String value;
            if (StringUtil2.isNotEmpty(value = match.getValue()))
            {
                String code = MessageFormatter.trim(value, '_');
                String decoded = Character.toString((char) IntParser.parseHex(code));
                result = result.replace(value, decoded);
            }

        }
        return result;
    }

    /**
     * listSplitter tests only the first character in encodeSpecialChars, pairSplitter scans the
     * remaining characters, and valueSplitter finds the encoded sequences in decodeEscapedChars.
     */
    private static RegexPattern listSplitter = new RegexPattern("");

    private static RegexPattern pairSplitter = new RegexPattern("");

    private static RegexPattern valueSplitter = new RegexPattern("");

    /**
     * The first character is checked on its own with listSplitter and, if it matches, replaced by
     * _hex_. Each pairSplitter match in the rest then has its first character hex-encoded. That
     * replacement is applied with replace on the whole result, so it changes every occurrence.
     */
    static String encodeSpecialChars(String s)
    {
        if (!StringUtil2.isNotEmpty(s))
            return s;
        String result = s;
        String t = s.substring(0, 1);
        Matcher2 matches = listSplitter.matchAll(t);
        if (matches.getCount() > 0)
        {
            RegexMatcher match = matches.getMatch(0);
            t = IntParser.charToHex(match.getValue().charAt(0));
            t = MessageFormatter.format("_{0}_", t);
            result = MessageFormatter.format("{0}{1}", t, s.substring(1));
        }

        t = s.substring(1);
        matches = pairSplitter.matchAll(t);
        Iterator iterator = matches.iterator();
        while (iterator.hasNext())
        {
            RegexMatcher match = (RegexMatcher) iterator.next();
            t = IntParser.charToHex(match.getValue().charAt(0));
            t = MessageFormatter.format("_{0}_", t);
            result = result.replace(match.getValue(), t);
        }

        return result;
    }

    /**
     * When bCode is false, s is parsed as field code and only its href is used. URLs are returned
     * unchanged, and an empty or rejected name gives "". A non-local path has its leading slashes
     * and backslashes stripped, is resolved against basePath and normalized. A local path is
     * converted with toFilePath. Backslashes then become forward slashes.
     */
    static String resolveImagePath(String s, String basePath, boolean bCode)
    {
        String href = s;
        if (!bCode)
        {
            HyperlinkSpec info = HyperlinkSpec.parseCode(s);
            href = info.getHRef();
        }
        if (StringUtil.isUrl(href))
            return href;
        if (!isValidFileName(href))
            return "";
        String result;
        if (!StringUtil.isLocalPath(href))
        {
            href = StringUtil.resolveUrl(basePath, MessageFormatter.trimStart(href, pathSeparators));
            result = StringUtil.normalizePath(href);
        }
        else
            result = StringUtil.toFilePath(href);
        result = result.replace("\\", "/");
        return result;
    }

    /**
     * Any value other than "none" is judged by its second space-separated token; a value with
     * fewer than two tokens throws on parts[1].
     */
    static boolean hasVisibleBorder(String value)
    {
        if ("none".equals(value))
            return false;
        String[] parts = MessageFormatter.split(value, ' ');
        return (LengthUnits.parseIntLength(parts[1]) > 0);
    }

    static String normalizeUri(String s)
    {
        return StringUtil.unescapeUri(s);
    }

    /**
     * Checks prefixes only, so "superscript" gives "super". Anything else gives "".
     */
    static String getVerticalAlign(String s)
    {
        if (s.startsWith("super"))
            return "super";
        if (s.startsWith("sub"))
            return "sub";
        return "";
    }

    static String getPathSegment(String s)
    {
        return MessageFormatter.substringAfterLast(s, '/');
    }

    /**
     * Prepends '/', which is the form isMainPartName compares against.
     */
    static String toAbsolutePath(String s)
    {
        return (new StringBuilder("/")).append(s).toString();
    }

    /**
     * Exact, case-sensitive match against the four names, each with a leading slash.
     */
    static boolean isMainPartName(String fileName)
    {
        return ("/content.xml".equals(fileName) || "/meta.xml".equals(fileName) || "/settings.xml".equals(fileName)
                || "/styles.xml".equals(fileName));
    }

    /**
     * A null list gives false. The first entry whose normalized path matches the part name,
     * ignoring case, decides the result. No match gives false.
     */
    static boolean isEncryptedEntry(ZipPackagePart targetPart, ArrayList<ManifestEntry> entries)
    {
        if (entries != null)
        {
            for (ManifestEntry entry : entries)
            {
                if (MessageFormatter.equalsIgnoreCase(entry.getNormalizedPath(), targetPart.getName()))
                    return entry.isEncrypted();
            }
        }

        return false;
    }

    private static boolean isValidFileName(String fileName)
    {
        if (StringUtil2.isNotEmpty(fileName) && MessageFormatter.indexOfAny(fileName, NO_CHARS) == -1)
            return true;
        return false;
    }

    /**
     * The leading characters stripped from relative paths in resolveImagePath.
     */
    private static char[] pathSeparators = new char[]{'\\', '/'};

    /**
     * The methods above switch on positions in this table: 0 to 6 are index names, 7 to 10 are
     * numbering names, and 11 to 55 are arrow names in five groups of nine. Inserting or
     * reordering entries shifts every later case. The Block names at 47 to 55 map to the
     * msArrowStealthEnd styles.
     */
    private static final KeywordTable styleNames = new KeywordTable(
        new String[]{"table-of-content", "alphabetical-index", "illustration-index", "table-index", "object-index",
                "user-index", "bibliography", "", "", "", "", "ArrowShortNarrow", "ArrowMediumNarrow",
                "ArrowLongNarrow", "ArrowShortMedium", "ArrowMediumMedium", "ArrowLongMedium", "ArrowShortWide",
                "ArrowMediumWide", "ArrowLongWide", "DiamondShortMedium", "DiamondMediumMedium", "DiamondLongNarrow",
                "DiamondShortNarrow", "DiamondMediumNarrow", "DiamondMediumWide", "DiamondShortWide", "DiamondLongMedium",
                "DiamondLongWide", "OpenShortMedium", "OpenMediumMedium", "OpenLongNarrow", "OpenShortNarrow", "OpenMediumNarrow",
                "OpenMediumWide", "OpenShortWide", "OpenLongMedium", "OpenLongWide", "OvalShortMedium", "OvalMediumMedium", "OvalLongNarrow",
                "OvalShortNarrow", "OvalMediumNarrow", "OvalMediumWide", "OvalShortWide", "OvalLongMedium", "OvalLongWide", "BlockShortMedium",
                "BlockMediumMedium", "BlockLongNarrow", "BlockShortNarrow", "BlockMediumNarrow", "BlockMediumWide", "BlockShortWide",
                "BlockLongMedium", "BlockLongWide"});

    /**
     * The same four type codes that insertsHyperlink and writeFieldData branch on.
     */
    static boolean isHyperlinkType(int fieldType)
	{
		boolean r;
		switch(fieldType) {
			case 3:
			case 37:
			case 72:
			case 88:
				r = true;
				break;
			default:
				r = false;
				break;
		}
		return r;
	}
	
    /**
     * A null field gives false. Types 3, 37 and 72 are cast to their classes and report their own
     * flag. Type 88 always gives true, and any other type gives false.
     */
    static boolean insertsHyperlink(Field field) throws Exception
	{
    	boolean r;
		if (field == null) {
			return false;
		}
		switch (field.getType()) {
			case 3:
				r = ((FieldRef) field).getInsertHyperlink();
				break;
			case 37:
				r = ((FieldPageRef) field).getInsertHyperlink();
				break;
			case 72:
				r = ((FieldNoteRef) field).getInsertHyperlink();
				break;
			case 88:
				r = true;
				break;
			default:
				r = false;
				break;
		}
		return r;
	}
	
    /**
     * Types 3, 37 and 72 supply only a text mark, leaving link and frame name null. Type 88
     * supplies address, sub-address and target. Any other type writes three empty strings.
     */
    static void writeFieldData(LittleEndianWriter writer, Field field) throws Exception
	{
    	field.getType();
    	insertsHyperlink(field);
    	String link = null;
    	String frameName = null;
    	String textMark;
		switch (field.getType())
		{
			case 3:
				textMark = ((FieldRef) field).getBookmarkName();
				break;
			case 37:
				textMark = ((FieldPageRef) field).getBookmarkName();
				break;
			case 72:
				textMark = ((FieldNoteRef) field).getBookmarkName();
				break;
			case 88:
				link = ((FieldHyperlink) field).getAddress();
				textMark = ((FieldHyperlink) field).getSubAddress();
				frameName = ((FieldHyperlink) field).getTarget();
				break;
			default:
				link = "";
				textMark = "";
				frameName = "";
				break;
		}
		// The record is written in a fixed order: one byte, the 16 bytes of headerBytes, then the
		// three strings.
		writer.writeByte((byte) 8);
		writer.writeBytes(headerBytes);
		FlaggedStrings strings;
		strings = new FlaggedStrings(link, textMark, frameName);
		strings.write(writer);
	}
	
	// Class id of the hyperlink object.
	private static byte[] headerBytes = new byte[] { -48, -55, -22, 121, -7, -70, -50, 17, -116, -126, 0, -86, 0, 75, -87, 11 };
}
