package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Converts between the OOXML (DrawingML) enumeration values and the codes of the model. The names
 * are those of ECMA-376; the codes are the public constants (RelativeHorizontalPosition,
 * RelativeVerticalPosition, HorizontalAlignment, VerticalAlignment, WrapSide, ArrowType,
 * ArrowLength, ArrowWidth). An empty or unknown name reads as the default of the attribute; a
 * missing (null) code writes as the default name.
 */
final class ValueParser
{
    private ValueParser()
    {
    }

    // ---- wp:positionH / wp:positionV (ST_RelFromH, ST_RelFromV, ST_AlignH, ST_AlignV) ----

    /** ST_RelFromH, indexed by RelativeHorizontalPosition code (MARGIN .. OUTSIDE_MARGIN). */
    private static final String[] REL_FROM_H = { "margin", "page", "column", "character", "leftMargin",
            "rightMargin", "insideMargin", "outsideMargin" };

    /** ST_RelFromV, indexed by RelativeVerticalPosition code (MARGIN .. OUTSIDE_MARGIN). */
    private static final String[] REL_FROM_V = { "margin", "page", "paragraph", "line", "topMargin",
            "bottomMargin", "insideMargin", "outsideMargin" };

    /** ST_AlignH, indexed by HorizontalAlignment code; NONE (0) has no name. */
    private static final String[] ALIGN_H = { null, "left", "center", "right", "inside", "outside" };

    /** ST_AlignV, indexed by VerticalAlignment code; NONE (0) has no name. */
    private static final String[] ALIGN_V = { null, "top", "center", "bottom", "inside", "outside" };

    /** ST_WrapText, indexed by WrapSide code. */
    private static final String[] WRAP_TEXT = { "bothSides", "left", "right", "largest" };

    /** ST_SizeRelFromH (wp14:sizeRelH), indexed by relative size code. */
    private static final String[] SIZE_REL_H = { "margin", "page", "leftMargin", "rightMargin", "insideMargin",
            "outsideMargin" };

    /** ST_SizeRelFromV (wp14:sizeRelV), indexed by relative size code. */
    private static final String[] SIZE_REL_V = { "margin", "page", "topMargin", "bottomMargin", "insideMargin",
            "outsideMargin" };

    private static final KeywordTable REL_FROM_H_TABLE = new KeywordTable(REL_FROM_H);
    private static final KeywordTable REL_FROM_V_TABLE = new KeywordTable(REL_FROM_V);
    private static final KeywordTable ALIGN_H_TABLE = new KeywordTable(ALIGN_H);
    private static final KeywordTable ALIGN_V_TABLE = new KeywordTable(ALIGN_V);
    private static final KeywordTable WRAP_TEXT_TABLE = new KeywordTable(WRAP_TEXT);
    private static final KeywordTable SIZE_REL_H_TABLE = new KeywordTable(SIZE_REL_H);
    private static final KeywordTable SIZE_REL_V_TABLE = new KeywordTable(SIZE_REL_V);

    static int parseHorizontalRelativeFrom(String value)
    {
        return lookup(REL_FROM_H_TABLE, value, RelativeHorizontalPosition.DEFAULT);
    }

    static String horizontalRelativeFrom(Object code)
    {
        return nameOf(REL_FROM_H, code, RelativeHorizontalPosition.DEFAULT);
    }

    static int parseVerticalRelativeFrom(String value)
    {
        return lookup(REL_FROM_V_TABLE, value, RelativeVerticalPosition.PARAGRAPH);
    }

    static String verticalRelativeFrom(Object code)
    {
        return nameOf(REL_FROM_V, code, RelativeVerticalPosition.PARAGRAPH);
    }

    static int parseHorizontalAlignment(String value)
    {
        return lookup(ALIGN_H_TABLE, value, HorizontalAlignment.NONE);
    }

    /**
     * The name of a horizontal alignment; NONE, which is written as an offset instead, gives
     * "left".
     */
    static String horizontalAlignName(Object code)
    {
        return nameOf(ALIGN_H, code, HorizontalAlignment.LEFT);
    }

    static int parseVerticalAlignment(String value)
    {
        return lookup(ALIGN_V_TABLE, value, VerticalAlignment.NONE);
    }

    /**
     * The name of a vertical alignment; NONE, which is written as an offset instead, gives "top".
     */
    static String verticalAlignName(Object code)
    {
        return nameOf(ALIGN_V, code, VerticalAlignment.TOP);
    }

    static int parseWrapText(String value)
    {
        return lookup(WRAP_TEXT_TABLE, value, WrapSide.DEFAULT);
    }

    static String wrapTextName(int code)
    {
        return nameOf(WRAP_TEXT, Integer.valueOf(code), WrapSide.DEFAULT);
    }

    static int parseWidthRelativeFrom(String value)
    {
        // The attribute is required; "margin" (0) stands in for a missing one.
        return lookup(SIZE_REL_H_TABLE, value, 0);
    }

    static String relativeWidthFrom(Object code)
    {
        return nameOf(SIZE_REL_H, code, 0);
    }

    static int parseHeightRelativeFrom(String value)
    {
        return lookup(SIZE_REL_V_TABLE, value, 0);
    }

    static String relativeHeightFrom(Object code)
    {
        return nameOf(SIZE_REL_V, code, 0);
    }

    // ---- a:headEnd / a:tailEnd (ST_LineEndType, ST_LineEndLength, ST_LineEndWidth) ----

    /** ST_LineEndType, indexed by ArrowType code: "triangle" is ARROW and "arrow" is OPEN. */
    private static final KeywordTable ARROW_TYPE_TABLE = new KeywordTable("none", "triangle", "stealth", "diamond",
            "oval", "arrow");

    /** ST_LineEndLength and ST_LineEndWidth share the names sm, med, lg (codes 0, 1, 2). */
    private static final KeywordTable ARROW_SIZE_TABLE = new KeywordTable("sm", "med", "lg");

    static int parseArrowType(String value)
    {
        return lookup(ARROW_TYPE_TABLE, value, ArrowType.NONE);
    }

    /** An absent len is "med", the schema default. */
    static int parseArrowLength(String value)
    {
        return lookup(ARROW_SIZE_TABLE, value, ArrowLength.MEDIUM);
    }

    /** An absent w is "med", the schema default. */
    static int parseArrowWidth(String value)
    {
        return lookup(ARROW_SIZE_TABLE, value, ArrowWidth.MEDIUM);
    }

    // ---- a:ln (ST_PresetLineDashVal, ST_LineCap, ST_CompoundLine) ----

    /** ST_PresetLineDashVal, indexed by DashStyle code (SOLID .. LONG_DASH_DOT_DOT). */
    private static final KeywordTable DASH_TABLE = new KeywordTable("solid", "sysDash", "sysDot", "sysDashDot",
            "sysDashDotDot", "dot", "dash", "lgDash", "dashDot", "lgDashDot", "lgDashDotDot");

    /** ST_LineCap, by line cap code: round 0, square 1, flat 2 (as the VML names read). */
    private static final KeywordTable LINE_CAP_TABLE = new KeywordTable("rnd", "sq", "flat");

    /** ST_CompoundLine, indexed by ShapeLineStyle code (SINGLE .. TRIPLE). */
    private static final KeywordTable COMPOUND_TABLE = new KeywordTable("sng", "dbl", "thickThin", "thinThick", "tri");

    static int parseDashType(String value)
    {
        return lookup(DASH_TABLE, value, DashStyle.SOLID);
    }

    static int parseLineCap(String value)
    {
        return lookup(LINE_CAP_TABLE, value, 2);
    }

    static int parseCompoundType(String value)
    {
        return lookup(COMPOUND_TABLE, value, ShapeLineStyle.SINGLE);
    }

    // ---- w:tblW, w:tcW ... (ST_TblWidth) ----

    /** ST_TblWidth by width type code: 0 nil, 1 auto, 2 pct, 3 dxa (PreferredWidthType for 1..3). */
    private static final String[] WIDTH_TYPE = { "nil", "auto", "pct", "dxa" };

    static String widthTypeToString(int type)
    {
        return nameOf(WIDTH_TYPE, Integer.valueOf(type), PreferredWidthType.POINTS);
    }

    // ---- helpers ----

    private static int lookup(KeywordTable table, String value, int defaultCode)
    {
        if (value == null || value.length() == 0)
            return defaultCode;
        int code = table.indexOf(value);
        return code < 0 ? defaultCode : code;
    }

    private static String nameOf(String[] names, Object code, int defaultCode)
    {
        int index = code instanceof Integer ? ((Integer)code).intValue() : defaultCode;
        if (index < 0 || index >= names.length || names[index] == null)
            index = defaultCode;
        return names[index];
    }
}
