/*
 * Translates DrawingML, WordprocessingML and related enumeration names into the model's integer
 * codes and back. Parsing goes through lookup, which asks a KeywordTable for the name's position
 * and uses the caller's default for null, empty or unlisted names; formatting goes through nameOf,
 * which indexes a String array and uses the default's entry for a non-Integer, out-of-range or
 * null-named code. Because a code is simply a position, every list must keep the order of the
 * constants it stands for, and a table and its array come from the same list so both directions
 * agree. Further sections map built-in style names to identifiers, range-check shape types and
 * read theme font indexes and target screen sizes.
 */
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

    /**
     * Each table is built from the array nameOf reads, so a name's position in the table equals
     * its index there and parsing a written name gives back its code.
     */
    private static final KeywordTable REL_FROM_H_TABLE = new KeywordTable(REL_FROM_H);
    private static final KeywordTable REL_FROM_V_TABLE = new KeywordTable(REL_FROM_V);
    private static final KeywordTable ALIGN_H_TABLE = new KeywordTable(ALIGN_H);
    private static final KeywordTable ALIGN_V_TABLE = new KeywordTable(ALIGN_V);
    private static final KeywordTable WRAP_TEXT_TABLE = new KeywordTable(WRAP_TEXT);
    private static final KeywordTable SIZE_REL_H_TABLE = new KeywordTable(SIZE_REL_H);
    private static final KeywordTable SIZE_REL_V_TABLE = new KeywordTable(SIZE_REL_V);

    /**
     * An empty or unlisted relativeFrom reads as RelativeHorizontalPosition.DEFAULT, the same code
     * horizontalRelativeFrom falls back to.
     */
    static int parseHorizontalRelativeFrom(String value)
    {
        return lookup(REL_FROM_H_TABLE, value, RelativeHorizontalPosition.DEFAULT);
    }

    /**
     * Takes Object so a caller can pass a boxed code that may be absent; nameOf turns anything
     * that is not an Integer into DEFAULT's index.
     */
    static String horizontalRelativeFrom(Object code)
    {
        return nameOf(REL_FROM_H, code, RelativeHorizontalPosition.DEFAULT);
    }

    static int parseVerticalRelativeFrom(String value)
    {
        // The vertical fallback is PARAGRAPH, not a DEFAULT constant, and verticalRelativeFrom
        // falls back the same way, so an empty relativeFrom and an unknown code both mean
        // paragraph.
        return lookup(REL_FROM_V_TABLE, value, RelativeVerticalPosition.PARAGRAPH);
    }

    static String verticalRelativeFrom(Object code)
    {
        return nameOf(REL_FROM_V, code, RelativeVerticalPosition.PARAGRAPH);
    }

    static int parseHorizontalAlignment(String value)
    {
        // Parsing falls back to NONE while horizontalAlignName falls back to LEFT: ALIGN_H holds
        // null at NONE's index, so nameOf replaces code 0 with LEFT's index.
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
        // Same split as horizontally: parsing falls back to NONE, and verticalAlignName replaces
        // NONE's null entry with TOP.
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
        // Boxes the int for nameOf; an out-of-range code such as 7 or -1 writes the name at
        // WrapSide.DEFAULT's index.
        return nameOf(WRAP_TEXT, Integer.valueOf(code), WrapSide.DEFAULT);
    }

    static int parseWidthRelativeFrom(String value)
    {
        // The attribute is required; "margin" (0) stands in for a missing one.
        return lookup(SIZE_REL_H_TABLE, value, 0);
    }

    static String relativeWidthFrom(Object code)
    {
        // Codes outside 0 to 5 write margin, matching the parse fallback of 0.
        return nameOf(SIZE_REL_H, code, 0);
    }

    static int parseHeightRelativeFrom(String value)
    {
        // An empty or unlisted sizeRelV reads as margin (0), as the width does; relativeHeightFrom
        // writes margin for codes outside 0 to 5.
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
        // Codes are positions in ARROW_TYPE_TABLE, e.g. stealth 2 and oval 4; an empty or unknown
        // type reads as ArrowType.NONE.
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
        // e.g. dash reads as 6 and lgDashDotDot, the last, as 10; an unknown preset reads as
        // DashStyle.SOLID.
        return lookup(DASH_TABLE, value, DashStyle.SOLID);
    }

    static int parseLineCap(String value)
    {
        // The fallback 2 is the position of flat, so an absent cap reads as flat; sq reads as 1.
        return lookup(LINE_CAP_TABLE, value, 2);
    }

    static int parseCompoundType(String value)
    {
        // e.g. thinThick reads as 3 and tri as 4; an unknown compound type reads as
        // ShapeLineStyle.SINGLE.
        return lookup(COMPOUND_TABLE, value, ShapeLineStyle.SINGLE);
    }

    // ---- w:tblW, w:tcW ... (ST_TblWidth) ----

    /** ST_TblWidth by width type code: 0 nil, 1 auto, 2 pct, 3 dxa (PreferredWidthType for 1..3). */
    private static final String[] WIDTH_TYPE = { "nil", "auto", "pct", "dxa" };

    static String widthTypeToString(int type)
    {
        // A code outside 0 to 3, such as 7, writes the name at PreferredWidthType.POINTS's index;
        // 2 writes pct.
        return nameOf(WIDTH_TYPE, Integer.valueOf(type), PreferredWidthType.POINTS);
    }

    // ---- w:tblStylePr w:type (ST_TblStyleOverrideType) ----

    /**
     * By ConditionalStyle's internal key: 0 the whole table, then 1 to 12 in ConditionalStyleType's
     * order plus one (first row, first column, last row, last column, odd and even row and column
     * banding, the four corner cells).
     */
    private static final String[] CONDITION_TYPE = { "wholeTable", "firstRow", "firstCol", "lastRow", "lastCol",
            "band1Horz", "band1Vert", "band2Horz", "band2Vert", "nwCell", "neCell", "swCell", "seCell" };
    private static final KeywordTable CONDITION_TYPE_TABLE = new KeywordTable(CONDITION_TYPE);

    static int parseConditionalType(String value)
    {
        // Names read as their positions, e.g. lastCol 4 and seCell 12; an empty or unknown type
        // reads as 0, the whole table.
        return lookup(CONDITION_TYPE_TABLE, value, 0);
    }

    static String formatConditionType(int overrideType)
    {
        // A key outside 0 to 12 writes wholeTable, the parse fallback, so no name outside the list
        // is produced.
        return nameOf(CONDITION_TYPE, Integer.valueOf(overrideType), 0);
    }

    // ---- DrawingML enumerations: codes are the positions of the names in the schema's lists ----

    /** ST_BlackWhiteMode (bwMode), default auto. */
    private static final String[] BW_MODE = { "clr", "auto", "gray", "ltGray", "invGray", "grayWhite", "blackGray",
            "blackWhite", "black", "white", "hidden" };
    private static final KeywordTable BW_MODE_TABLE = new KeywordTable(BW_MODE);

    static int parseBlackWhiteMode(String value)
    {
        // The fallback 1 is the position of auto, the attribute's default, and formatBwMode writes
        // auto for any code outside 0 to 10, e.g. 11.
        return lookup(BW_MODE_TABLE, value, 1);
    }

    static String formatBwMode(int code)
    {
        return nameOf(BW_MODE, Integer.valueOf(code), 1);
    }

    /** ST_BlendMode (blend of fillOverlay and blend effects), default over. */
    private static final KeywordTable BLEND_MODE_TABLE = new KeywordTable("over", "mult", "screen", "darken", "lighten");

    static int parseBlendMode(String value)
    {
        // e.g. darken reads as 3; an unknown blend reads as 0 (over).
        return lookup(BLEND_MODE_TABLE, value, 0);
    }

    /** ST_PathShadeType (path of a:path and w14:path gradients), default shape. */
    private static final String[] PATH_SHADE = { "shape", "circle", "rect" };
    private static final KeywordTable PATH_SHADE_TABLE = new KeywordTable(PATH_SHADE);

    static int parsePathShadeType(String value)
    {
        // circle reads as 1 and rect as 2; toPathTypeString writes shape for any code outside 0 to
        // 2, matching this fallback.
        return lookup(PATH_SHADE_TABLE, value, 0);
    }

    static String toPathTypeString(int code)
    {
        return nameOf(PATH_SHADE, Integer.valueOf(code), 0);
    }

    /** ST_TileFlipMode (flip of a:tile), default none. */
    private static final String[] TILE_FLIP = { "none", "x", "y", "xy" };
    private static final KeywordTable TILE_FLIP_TABLE = new KeywordTable(TILE_FLIP);

    static int parseTileFlip(String value)
    {
        // xy reads as 3; unknown names read, and out-of-range codes write, as none (0).
        return lookup(TILE_FLIP_TABLE, value, 0);
    }

    static String formatFlip(int code)
    {
        return nameOf(TILE_FLIP, Integer.valueOf(code), 0);
    }

    /** ST_RectAlignment (algn of a:tile), default top left. */
    private static final String[] RECT_ALIGN = { "tl", "t", "tr", "l", "ctr", "r", "bl", "b", "br" };
    private static final KeywordTable RECT_ALIGN_TABLE = new KeywordTable(RECT_ALIGN);

    static int parseRectAlignment(String value)
    {
        // e.g. ctr reads as 4 and br as 8; an unknown alignment reads as tl, and formatAlignment
        // writes tl for codes outside 0 to 8.
        return lookup(RECT_ALIGN_TABLE, value, 0);
    }

    static String formatAlignment(int code)
    {
        return nameOf(RECT_ALIGN, Integer.valueOf(code), 0);
    }

    /** ST_BlipCompression (cstate of a:blip), default none. */
    private static final KeywordTable COMPRESSION_TABLE = new KeywordTable("email", "screen", "print", "hqprint", "none");

    static int parseCompressionState(String value)
    {
        // The fallback 4 is the position of none, the last entry, so an absent cstate reads as no
        // compression while print reads as 2.
        return lookup(COMPRESSION_TABLE, value, 4);
    }

    /** ST_PathFillMode (fill of a:path), default norm. */
    private static final KeywordTable FILL_MODE_TABLE = new KeywordTable("none", "norm", "lighten", "lightenLess",
            "darken", "darkenLess");

    static int parseFillMode(String value)
    {
        // The fallback 1 is the position of norm; none reads as 0 and darkenLess as 5.
        return lookup(FILL_MODE_TABLE, value, 1);
    }

    /** ST_EffectContainerType (type of a:effectDag), default sib. */
    private static final KeywordTable EFFECT_CONTAINER_TABLE = new KeywordTable("sib", "tree");

    static int parsePriority(String value)
    {
        // Reads the effect container type: tree gives 1, and sib or any unknown name gives 0.
        return lookup(EFFECT_CONTAINER_TABLE, value, 0);
    }

    /** ST_PresetShadowVal (prst of a:prstShdw): shdw1 to shdw20 give 0 to 19. */
    private static final KeywordTable PRESET_SHADOW_TABLE = new KeywordTable("shdw1", "shdw2", "shdw3", "shdw4",
            "shdw5", "shdw6", "shdw7", "shdw8", "shdw9", "shdw10", "shdw11", "shdw12", "shdw13", "shdw14", "shdw15",
            "shdw16", "shdw17", "shdw18", "shdw19", "shdw20");

    static int parseStyle(String value)
    {
        // shdwN reads as N minus 1, e.g. shdw20 as 19; an unknown preset also reads as 0, the same
        // code as shdw1.
        return lookup(PRESET_SHADOW_TABLE, value, 0);
    }

    /** ST_PresetPatternVal (prst of a:pattFill). */
    private static final KeywordTable PRESET_PATTERN_TABLE = new KeywordTable("pct5", "pct10", "pct20", "pct25",
            "pct30", "pct40", "pct50", "pct60", "pct70", "pct75", "pct80", "pct90", "horz", "vert", "ltHorz", "ltVert",
            "dkHorz", "dkVert", "narHorz", "narVert", "dashHorz", "dashVert", "cross", "dnDiag", "upDiag", "ltDnDiag",
            "ltUpDiag", "dkDnDiag", "dkUpDiag", "wdDnDiag", "wdUpDiag", "dashDnDiag", "dashUpDiag", "diagCross",
            "smCheck", "lgCheck", "smGrid", "lgGrid", "dotGrid", "smConfetti", "lgConfetti", "horzBrick", "diagBrick",
            "solidDmnd", "openDmnd", "dotDmnd", "plaid", "sphere", "weave", "divot", "shingle", "wave", "trellis",
            "zigZag");

    static int parsePresetPattern(String value)
    {
        // An unknown pattern reads as 0, the same code as pct5, so the two cannot be told apart
        // afterwards; zigZag, the last, reads as 53.
        return lookup(PRESET_PATTERN_TABLE, value, 0);
    }

    /** ST_PresetMaterialType (prstMaterial of a:sp3d), default warmMatte. */
    private static final KeywordTable MATERIAL_TABLE = new KeywordTable("legacyMatte", "legacyPlastic", "legacyMetal",
            "legacyWireframe", "matte", "plastic", "metal", "warmMatte", "translucentPowder", "powder", "dkEdge",
            "softEdge", "clear", "flat", "softmetal");

    static int parsePresetMaterial(String value)
    {
        // The fallback 7 is the position of warmMatte, after the four legacy materials and matte,
        // plastic and metal.
        return lookup(MATERIAL_TABLE, value, 7);
    }

    /** ST_LightRigDirection (dir of a:lightRig). */
    private static final KeywordTable LIGHT_DIRECTION_TABLE = new KeywordTable("tl", "t", "tr", "l", "r", "bl", "b", "br");

    static int parseLightDirection(String value)
    {
        // The fallback 1 is the position of t, so an absent dir reads as t; br, the last, reads as
        // 7.
        return lookup(LIGHT_DIRECTION_TABLE, value, 1);
    }

    /** ST_LightRigType (rig of a:lightRig). */
    private static final KeywordTable LIGHT_RIG_TABLE = new KeywordTable("legacyFlat1", "legacyFlat2", "legacyFlat3",
            "legacyFlat4", "legacyNormal1", "legacyNormal2", "legacyNormal3", "legacyNormal4", "legacyHarsh1",
            "legacyHarsh2", "legacyHarsh3", "legacyHarsh4", "threePt", "balanced", "soft", "harsh", "flood",
            "contrasting", "morning", "sunrise", "sunset", "chilly", "freezing", "flat", "twoPt", "glow", "brightRoom");

    static int parseLightRigType(String value)
    {
        // The fallback 12 is threePt, the first name after the twelve legacy rigs; brightRoom, the
        // last, reads as 26.
        return lookup(LIGHT_RIG_TABLE, value, 12);
    }

    /** ST_PresetCameraType (prst of a:camera). */
    private static final KeywordTable CAMERA_TABLE = new KeywordTable("legacyObliqueTopLeft", "legacyObliqueTop",
            "legacyObliqueTopRight", "legacyObliqueLeft", "legacyObliqueFront", "legacyObliqueRight",
            "legacyObliqueBottomLeft", "legacyObliqueBottom", "legacyObliqueBottomRight", "legacyPerspectiveTopLeft",
            "legacyPerspectiveTop", "legacyPerspectiveTopRight", "legacyPerspectiveLeft", "legacyPerspectiveFront",
            "legacyPerspectiveRight", "legacyPerspectiveBottomLeft", "legacyPerspectiveBottom",
            "legacyPerspectiveBottomRight", "orthographicFront", "isometricTopUp", "isometricTopDown",
            "isometricBottomUp", "isometricBottomDown", "isometricLeftUp", "isometricLeftDown", "isometricRightUp",
            "isometricRightDown", "isometricOffAxis1Left", "isometricOffAxis1Right", "isometricOffAxis1Top",
            "isometricOffAxis2Left", "isometricOffAxis2Right", "isometricOffAxis2Top", "isometricOffAxis3Left",
            "isometricOffAxis3Right", "isometricOffAxis3Bottom", "isometricOffAxis4Left", "isometricOffAxis4Right",
            "isometricOffAxis4Bottom", "obliqueTopLeft", "obliqueTop", "obliqueTopRight", "obliqueLeft",
            "obliqueRight", "obliqueBottomLeft", "obliqueBottom", "obliqueBottomRight", "perspectiveFront",
            "perspectiveLeft", "perspectiveRight", "perspectiveAbove", "perspectiveBelow",
            "perspectiveAboveLeftFacing", "perspectiveAboveRightFacing", "perspectiveContrastingLeftFacing",
            "perspectiveContrastingRightFacing", "perspectiveHeroicLeftFacing", "perspectiveHeroicRightFacing",
            "perspectiveHeroicExtremeLeftFacing", "perspectiveHeroicExtremeRightFacing", "perspectiveRelaxed",
            "perspectiveRelaxedModerately");

    static int parseCameraPreset(String value)
    {
        // The fallback 18 is orthographicFront, the first name after the eighteen legacy presets.
        return lookup(CAMERA_TABLE, value, 18);
    }

    /** ST_BevelPresetType (prst of a:bevelT, a:bevelB), default circle. */
    private static final KeywordTable BEVEL_TABLE = new KeywordTable("relaxedInset", "circle", "slope", "cross",
            "angle", "softRound", "convex", "coolSlant", "divot", "riblet", "hardEdge", "artDeco");

    static int parseBevelPreset(String value)
    {
        // The fallback 1 is circle; relaxedInset reads as 0 and artDeco, the last, as 11.
        return lookup(BEVEL_TABLE, value, 1);
    }

    // ---- helpers ----

    /**
     * The style pane sort method written as a number ("0004" in transitional documents): the
     * numbers 0 to 5 are the codes of name, priority, default, font, basedOn and type; any other
     * number gives 2, the code of "default".
     */
    static int toStyleIndex(int value)
    {
        // e.g. 4 stays 4 (basedOn), while 6, 9 or -1 become 2.
        return value >= 0 && value <= 5 ? value : 2;
    }

    private static final KeywordTable FRAME_LAYOUT_TABLE = new KeywordTable("rows", "cols", "none");

    /**
     * w:frameLayout: 0 rows, 1 columns, 2 not split; a missing or unknown value gives rows.
     */
    static int parseFrameLayout(String value)
    {
        return lookup(FRAME_LAYOUT_TABLE, value, 0);
    }

    /**
     * The frame border a set flatBorders or noBorder element of a frameset splitter gives: 1 shows
     * the border (flat), 0 hides it.
     */
    static int parseBorderOption(String name)
    {
        // equals is called on the literal, so a null name gives 0 without an exception, as does
        // noBorder or any other name.
        return "flatBorders".equals(name) ? 1 : 0;
    }

    /**
     * Null and empty names return before the table is asked; a negative indexOf result, meaning
     * the name is not listed, is replaced by the default, so the result is either a table position
     * or defaultCode.
     */
    private static int lookup(KeywordTable table, String value, int defaultCode)
    {
        if (value == null || value.length() == 0)
            return defaultCode;
        int code = table.indexOf(value);
        return code < 0 ? defaultCode : code;
    }

    private static String nameOf(String[] names, Object code, int defaultCode)
    {
        // instanceof is false for null, so an absent code takes the default index before the range
        // test.
        int index = code instanceof Integer ? ((Integer)code).intValue() : defaultCode;
        // Out-of-range indexes and null entries (NONE in the alignment arrays) both fall back; the
        // default index itself is not checked, so it must be in range and name a non-null entry.
        // Trace: WRAP_TEXT with code 9 gives the entry at the default index.
        if (index < 0 || index >= names.length || names[index] == null)
            index = defaultCode;
        return names[index];
    }

    // ------------------------------------------------------------------------------------------
    // Built-in styles: the identifier of a built-in style is its number in the list of standard
    // style names (0 Normal, 1 to 9 the headings, 65 Default Paragraph Font, 105 Table Normal...);
    // a style of any other name has the user identifier 4094.
    // ------------------------------------------------------------------------------------------

    /**
     * The identifier of a built-in style name, compared ignoring case; 4094 for any other name.
     */
    static int parseStyleId(String name)
    {
        // Null is taken as a user style instead of being lowercased.
        if (name == null)
            return 4094;
        // The map keys were lowercased the same way with Locale.ROOT, which keeps the result
        // independent of the default locale; e.g. HEADING 1 and Heading 1 both give 1.
        Integer identifier = BUILT_IN_STYLE_IDS.get(name.toLowerCase(java.util.Locale.ROOT));
        return identifier != null ? identifier : 4094;
    }

    /**
     * The standard name of a built-in style, or the given name for a user style.
     */
    static String getBuiltInName(int identifier, String name)
    {
        // e.g. 85 gives Hyperlink and 31 gives header; 4094, -1 and any other number outside the
        // array give back the name passed in.
        return identifier >= 0 && identifier < BUILT_IN_STYLE_NAMES.length ? BUILT_IN_STYLE_NAMES[identifier] : name;
    }

    /**
     * A style identifier as OOXML styleIds are formed: the words of the name with their first letters
     * capitalized and everything but letters and digits left out ("heading 1" gives "Heading1").
     */
    static String toStyleId(String name)
    {
        // Letters and digits are copied, any other character only marks the start of a new word,
        // and only a word's first character is uppercased: Normal (Web) gives NormalWeb, E-mail
        // Signature gives EMailSignature and toc 1 gives Toc1; a null name throws
        // NullPointerException at length.
        StringBuilder id = new StringBuilder(name.length());
        boolean wordStart = true;
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c))
            {
                wordStart = true;
                continue;
            }
            id.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = false;
        }
        return id.toString();
    }

    /**
     * An entry's position is its built-in identifier, so entries must not be moved or removed;
     * e.g. Title is 62 and Hyperlink 85.
     */
    private static final String[] BUILT_IN_STYLE_NAMES = {
        "Normal", "heading 1", "heading 2", "heading 3", "heading 4", "heading 5", "heading 6", "heading 7",
        "heading 8", "heading 9", "index 1", "index 2", "index 3", "index 4", "index 5", "index 6",
        "index 7", "index 8", "index 9", "toc 1", "toc 2", "toc 3", "toc 4", "toc 5", "toc 6", "toc 7",
        "toc 8", "toc 9", "Normal Indent", "footnote text", "annotation text", "header", "footer",
        "index heading", "caption", "table of figures", "envelope address", "envelope return",
        "footnote reference", "annotation reference", "line number", "page number", "endnote reference",
        "endnote text", "table of authorities", "macro", "toa heading", "List", "List Bullet", "List Number",
        "List 2", "List 3", "List 4", "List 5", "List Bullet 2", "List Bullet 3", "List Bullet 4",
        "List Bullet 5", "List Number 2", "List Number 3", "List Number 4", "List Number 5", "Title",
        "Closing", "Signature", "Default Paragraph Font", "Body Text", "Body Text Indent", "List Continue",
        "List Continue 2", "List Continue 3", "List Continue 4", "List Continue 5", "Message Header",
        "Subtitle", "Salutation", "Date", "Body Text First Indent", "Body Text First Indent 2",
        "Note Heading", "Body Text 2", "Body Text 3", "Body Text Indent 2", "Body Text Indent 3",
        "Block Text", "Hyperlink", "FollowedHyperlink", "Strong", "Emphasis", "Document Map", "Plain Text",
        "E-mail Signature", "HTML Top of Form", "HTML Bottom of Form", "Normal (Web)", "HTML Acronym",
        "HTML Address", "HTML Cite", "HTML Code", "HTML Definition", "HTML Keyboard", "HTML Preformatted",
        "HTML Sample", "HTML Typewriter", "HTML Variable", "Table Normal", "annotation subject", "No List",
        "Outline List 1", "Outline List 2", "Outline List 3", "Table Simple 1", "Table Simple 2", "Table Simple 3",
        "Table Classic 1", "Table Classic 2", "Table Classic 3", "Table Classic 4", "Table Colorful 1",
        "Table Colorful 2", "Table Colorful 3", "Table Columns 1", "Table Columns 2", "Table Columns 3",
        "Table Columns 4", "Table Columns 5", "Table Grid 1", "Table Grid 2", "Table Grid 3", "Table Grid 4",
        "Table Grid 5", "Table Grid 6", "Table Grid 7", "Table Grid 8", "Table List 1", "Table List 2",
        "Table List 3", "Table List 4", "Table List 5", "Table List 6", "Table List 7", "Table List 8",
        "Table 3D effects 1", "Table 3D effects 2", "Table 3D effects 3", "Table Contemporary", "Table Elegant",
        "Table Professional", "Table Subtle 1", "Table Subtle 2", "Table Web 1", "Table Web 2", "Table Web 3",
        "Balloon Text", "Table Grid", "Table Theme"};

    /**
     * Filled once in the static block below from BUILT_IN_STYLE_NAMES and afterwards only read by
     * parseStyleId.
     */
    private static final java.util.HashMap<String, Integer> BUILT_IN_STYLE_IDS = new java.util.HashMap<String, Integer>();

    static
    {
        // Each name is stored under its lowercase form with its array position; if two names
        // lowercased the same, the later position would win.
        for (int i = 0; i < BUILT_IN_STYLE_NAMES.length; i++)
            BUILT_IN_STYLE_IDS.put(BUILT_IN_STYLE_NAMES[i].toLowerCase(java.util.Locale.ROOT), i);
    }

    // ------------------------------------------------------------------------------------------
    // Shape types and DrawingML preset geometries
    // ------------------------------------------------------------------------------------------

    /**
     * Whether a shape type is one of those defined: OLE object (-2), group (-1) and the presets up
     * to the text box (202).
     */
    static boolean isKnownType(int shapeType)
    {
        // Every int between the bounds counts as known, e.g. 0 and 150, while -3 and 203 do not.
        return shapeType >= ShapeType.OLE_OBJECT && shapeType <= ShapeType.TEXT_BOX;
    }

    static void checkValue(int shapeType)
    {
        // Throws IllegalArgumentException for anything isKnownType rejects and returns quietly
        // otherwise.
        if (!isKnownType(shapeType))
            throw new IllegalArgumentException("Unknown shape type.");
    }

    /**
     * The shape type a DrawingML preset geometry stands for; 0 (non-primitive) when it has none.
     */
    static int parseShapeType(String presetName)
    {
        // Null returns NON_PRIMITIVE without consulting AutoShapeTypes; any other name is resolved
        // there.
        return presetName == null ? ShapeType.NON_PRIMITIVE : AutoShapeTypes.getShapeTypeCode(presetName);
    }

    /**
     * Whether a shape type has a preset geometry of its own, so no custom geometry is needed.
     */
    static boolean isKnownPreset(int shapeType)
    {
        // NON_PRIMITIVE lies inside the known range but has no preset, so it is excluded
        // explicitly; other known types give true.
        return shapeType != ShapeType.NON_PRIMITIVE && isKnownType(shapeType);
    }

    /**
     * The DrawingML preset geometry of a shape type, or null when it has none.
     */
    static String toPresetName(int shapeType)
    {
        // The reverse of parseShapeType, resolved entirely by AutoShapeTypes.
        return AutoShapeTypes.getPresetName(shapeType);
    }

    // ------------------------------------------------------------------------------------------
    // Theme font references (ST_FontCollectionIndex) and web settings
    // ------------------------------------------------------------------------------------------

    /**
     * The idx of a:fontRef: 0 none, 1 major, 2 minor; another value gives 0.
     */
    static int parseIndex(String value)
    {
        // Math.max turns the negative result for an unlisted name into 0, so major gives 1 and an
        // unlisted name gives 0 (none).
        return Math.max(0, FONT_INDEX_NAMES.indexOf(value));
    }

    static String fontIndexValue(int index)
    {
        // Any code other than 1 or 2, such as 0 or 5, writes none, matching the parse fallback.
        return index == 1 ? "major" : index == 2 ? "minor" : "none";
    }

    /**
     * w:targetScreenSz: the position of the size in ST_TargetScreenSz, 544x376 being 0; another
     * value gives -1.
     */
    static int parseTargetScreenSize(String value)
    {
        // Unlike parseIndex, the result is not clamped: e.g. 1024x768 gives 4 and 1920x1200, the
        // last, gives 10.
        return TARGET_SCREEN_SIZES.indexOf(value);
    }

    /**
     * Positions 0, 1 and 2 are the idx codes that fontIndexValue writes back as none, major and
     * minor.
     */
    private static final KeywordTable FONT_INDEX_NAMES = new KeywordTable("none", "major", "minor");

    /**
     * Listed from the smallest size up, so a larger position means a larger target screen.
     */
    private static final KeywordTable TARGET_SCREEN_SIZES = new KeywordTable("544x376", "640x480", "720x512",
            "800x600", "1024x768", "1152x882", "1152x900", "1280x1024", "1600x1200", "1800x1440", "1920x1200");
}
