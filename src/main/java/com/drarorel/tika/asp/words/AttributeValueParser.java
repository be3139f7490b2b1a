/*
 * Converts between the keyword strings of drawing, text and layout attributes and the integer
 * codes stored for them, and recognizes a fill pattern from its image. Most parse and format pairs
 * are thin wrappers over one FontTable each. A parse looks up a name with its own default code,
 * and a format looks up a code with "" as the default. Limit and fill types instead switch on
 * positions in one KeywordTable. patternIdOfBytes decodes an image to ARGB bytes, hashes them and
 * maps the hash back through a name to a pattern id. All state is static, and it is written only
 * while the class initializes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.FontTable;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Two-way mappings between attribute keywords and integer codes. Each parse method returns the
 * code for a name, or a per-table default when the name is unknown. Each format method returns the
 * name for a code, or "" when none is registered. The tables are filled once in the static block.
 */
final class AttributeValueParser {
    /**
     * The default -1 is not a registered code, so an unknown name can be told apart from
     * "JavaScript" (4).
     */
    static int parseScriptLanguage(String value) {
        return scriptLanguageTable.getValue(value, -1);
    }

    /**
     * Only code 4 has a name, so every other code formats as "".
     */
    private static String formatScriptLanguage(int code) {
        return scriptLanguageTable.getName(code, "");
    }

    /**
     * A null value stands for "JavaScript", code 4. A non-Integer throws, and an Integer with no
     * registered name gives "".
     */
    static String scriptLanguageOf(Object value) {
        // Null skips the table and gives the same name that code 4 would.
        if (value == null) {
            return "JavaScript";
        }

        if (!(value instanceof Integer)) {
            throw new IllegalStateException("Invalid value for script language attribute.");
        }

        return formatScriptLanguage((Integer) value);
    }

    /**
     * Unknown function names fall back to 0, the code for "sum", so they cannot be told apart from
     * a real "sum".
     */
    static int parseFormulaFunction(String value) {
        return formulaFunctionTable.getValue(value, 0);
    }

    /**
     * Codes 0 to 16 each have exactly one name; 17 and above give "".
     */
    static String formatFormulaFunction(int code) {
        return formulaFunctionTable.getName(code, "");
    }

    /**
     * Unknown values default to 1, the code for "auto".
     */
    static int parseImageColor(String value) {
        return imageColorTable.getValue(value, 1);
    }

    static String formatImageColor(int code) {
        return imageColorTable.getName(code, "");
    }

    /**
     * Unknown names give 0, the code registered for "Picture", even though "Picture" is added
     * third.
     */
    static int parseObjectType(String value) {
        return objectTypeTable.getValue(value, 0);
    }

    static String formatObjectType(int code) {
        return objectTypeTable.getName(code, "");
    }

    /**
     * Unknown names give 0, which is "left" here, while textAlignTable has "left" at 2, so the two
     * tables' codes cannot be swapped for each other.
     */
    static int parseParagraphAlign(String value) {
        return paragraphAlignTable.getValue(value, 0);
    }

    static String formatParagraphAlign(int code) {
        return paragraphAlignTable.getName(code, "");
    }

    /**
     * The default 2 is the code for "left", not 0, which is "stretch-justify".
     */
    static int parseTextAlign(String value) {
        return textAlignTable.getValue(value, 2);
    }

    static String formatTextAlign(int code) {
        return textAlignTable.getName(code, "");
    }

    /**
     * Unknown names give 0, "none". "rect" is 3, after "segments" at 1 and "custom" at 2.
     */
    static int parseShapeGeometry(String value) {
        return shapeGeometryTable.getValue(value, 0);
    }

    static String formatShapeGeometry(int code) {
        return shapeGeometryTable.getName(code, "");
    }

    /**
     * Unknown names give 0, "none". Code 4 has no name, so formatBorderStyle(4) gives "" even
     * though 3 and 5 are registered.
     */
    static int parseBorderStyle(String value) {
        return borderStyleTable.getValue(value, 0);
    }

    static String formatBorderStyle(int code) {
        return borderStyleTable.getName(code, "");
    }

    /**
     * The default 3 has no registered name (only 0 to 2 exist), so an unrecognized value formats
     * back as "".
     */
    static int parseVerticalAlign(String value) {
        return verticalAlignTable.getValue(value, 3);
    }

    static String formatVerticalAlign(int code) {
        return verticalAlignTable.getName(code, "");
    }

    /**
     * Unknown names give 0, "auto". The other names are the angles 30, 45, 60 and 90 written as
     * strings, so a value such as "15" also falls back to 0.
     */
    static int parseRotation(String value) {
        return rotationTable.getValue(value, 0);
    }

    static String formatRotation(int code) {
        return rotationTable.getName(code, "");
    }

    /**
     * Unknown names give 0, "solid". Code 2 is registered under the spaced pair "1 1", not under a
     * keyword.
     */
    static int parseDashStyle(String value) {
        return dashStyleTable.getValue(value, 0);
    }

    static String formatDashStyle(int code) {
        return dashStyleTable.getName(code, "");
    }

    /**
     * The default 2 is the code for "round".
     */
    static int parseLineJoin(String value) {
        return lineJoinTable.getValue(value, 2);
    }

    static String formatLineJoin(int code) {
        return lineJoinTable.getName(code, "");
    }

    /**
     * Unknown names give 0, "single". "thinThick" is 3 and "thickThin" is 2, the reverse of the
     * order in which they are added.
     */
    static int parseCompoundLine(String value) {
        return compoundLineTable.getValue(value, 0);
    }

    static String formatCompoundLine(int code) {
        return compoundLineTable.getName(code, "");
    }

    /**
     * The default 2 is the code for "flat".
     */
    static int parseLineCap(String value) {
        return lineCapTable.getValue(value, 2);
    }

    static String formatLineCap(int code) {
        return lineCapTable.getName(code, "");
    }

    /**
     * Unknown names give 1, "medium", the middle of narrow 0, medium 1 and wide 2.
     */
    static int parseLineWidth(String value) {
        return lineWidthTable.getValue(value, 1);
    }

    static String formatLineWidth(int code) {
        return lineWidthTable.getName(code, "");
    }

    /**
     * Unknown names give 1, "medium", as for line width; lengths run short 0, medium 1, long 2.
     */
    static int parseArrowLength(String value) {
        return arrowLengthTable.getValue(value, 1);
    }

    static String formatArrowLength(int code) {
        return arrowLengthTable.getName(code, "");
    }

    /**
     * Unknown names give 0, so an unrecognized arrow type reads the same as "none".
     */
    static int parseArrowType(String value) {
        return arrowTypeTable.getValue(value, 0);
    }

    static String formatArrowType(int code) {
        return arrowTypeTable.getName(code, "");
    }

    /**
     * Unknown names give 0, "solid". "solid", "pattern", "tile" and "frame" have the same codes
     * here as in parseFillType, which adds the gradient codes 6 and 7.
     */
    static int parseFillPattern(String value) {
        return fillPatternTable.getValue(value, 0);
    }

    static String formatFillPattern(int code) {
        return fillPatternTable.getName(code, "");
    }

    static int parseAxis(String value) {
        return axisTable.getValue(value, 0);
    }

    static String formatAxis(int code) {
        return axisTable.getName(code, "");
    }

    static int parseShading(String value) {
        return shadingTable.getValue(value, 0);
    }

    static String formatShading(int code) {
        return shadingTable.getName(code, "");
    }

    static int parseEffect(String value) {
        return effectTable.getValue(value, 0);
    }

    static String formatEffect(int code) {
        return effectTable.getName(code, "");
    }

    /**
     * The default 2 is the code for "oneSegment".
     */
    static int parseConnector(String value) {
        return connectorTable.getValue(value, 2);
    }

    /**
     * Only codes 1 to 4 have names, so 0 formats as "".
     */
    static String formatConnector(int code) {
        return connectorTable.getName(code, "");
    }

    /**
     * Unknown names give 0, "horizontal". "vertical" is 3 while "vertical-ideographic" is 1, so
     * the codes do not follow the order in which the names are added.
     */
    static int parseTextDirection(String value) {
        return textDirectionTable.getValue(value, 0);
    }

    /**
     * Code 2 has no name and formats as "", unlike its neighbours 1 and 3.
     */
    static String formatTextDirection(int code) {
        return textDirectionTable.getName(code, "");
    }

    /**
     * Unknown names give 0, "top". The ten anchors take codes 0 to 9 in the order they are
     * registered.
     */
    static int parseTextAnchor(String value) {
        return textAnchorTable.getValue(value, 0);
    }

    static String formatTextAnchor(int code) {
        return textAnchorTable.getName(code, "");
    }

    /**
     * Unknown names give 0, the code of "square" and not of "none", which is 2. No other code has
     * a name.
     */
    static int parseBlockType(String value) {
        return blockTypeTable.getValue(value, 0);
    }

    static String formatBlockType(int code) {
        return blockTypeTable.getName(code, "");
    }

    /**
     * Unknown names give 0, the code registered under the empty name, so they format back to that
     * same empty string.
     */
    static int parseTabAlign(String value) {
        return tabAlignTable.getValue(value, 0);
    }

    static String formatTabAlign(int code) {
        return tabAlignTable.getName(code, "");
    }

    /**
     * The default 3 is the code for "none", so unknown values read as no connector shape.
     */
    static int parseConnectorShape(String value) {
        return connectorShapeTable.getValue(value, 3);
    }

    static String formatConnectorShape(int code) {
        return connectorShapeTable.getName(code, "");
    }

    /**
     * Codes match parseLimitType, so 8 and 4 round-trip to the same keyword. Any other code gives
     * "".
     */
    static String formatLimitType(int code) {
        switch (code) {
            case 4:
                return "atMost";
            case 8:
                return "atLeast";
            default:
                return "";
        }
    }

    /**
     * Every table is declared above the static block so it exists before the block fills it. A
     * table declared below the block would still be null there, and the block would throw
     * NullPointerException.
     */
    private static final FontTable scriptLanguageTable = new FontTable();
    private static final FontTable formulaFunctionTable = new FontTable();
    private static final FontTable imageColorTable = new FontTable();
    private static final FontTable objectTypeTable = new FontTable();
    private static final FontTable paragraphAlignTable = new FontTable();
    private static final FontTable textAlignTable = new FontTable();
    private static final FontTable shapeGeometryTable = new FontTable();
    private static final FontTable borderStyleTable = new FontTable();
    private static final FontTable verticalAlignTable = new FontTable();
    private static final FontTable rotationTable = new FontTable();
    private static final FontTable dashStyleTable = new FontTable(false);
    private static final FontTable lineJoinTable = new FontTable();
    private static final FontTable compoundLineTable = new FontTable();
    private static final FontTable lineCapTable = new FontTable();
    private static final FontTable lineWidthTable = new FontTable();
    private static final FontTable arrowLengthTable = new FontTable();
    private static final FontTable arrowTypeTable = new FontTable();
    private static final FontTable fillPatternTable = new FontTable();
    private static final FontTable axisTable = new FontTable();
    private static final FontTable shadingTable = new FontTable();
    private static final FontTable effectTable = new FontTable();
    private static final FontTable connectorTable = new FontTable();
    private static final FontTable textDirectionTable = new FontTable();
    private static final FontTable textAnchorTable = new FontTable();
    private static final FontTable blockTypeTable = new FontTable();
    private static final FontTable tabAlignTable = new FontTable();
    private static final FontTable connectorShapeTable = new FontTable();
    private static final FontTable smartArtLayoutTable = new FontTable();
    private static final FontTable wrapSideTable = new FontTable();
    private static final FontTable floatingWrapTable = new FontTable();
    private static final FontTable shortCodeTable = new FontTable();
    /**
     * patternIdTable maps a pattern name to its id. patternNameHashTable maps a name to an image
     * hash and is read in reverse, from hash to name, by patternIdOfBytes.
     */
    private static final FontTable patternIdTable = new FontTable();
    private static final FontTable patternNameHashTable = new FontTable();

    // Must be initialized before the static block below, which uses it while registering patterns.
    private static String largeGridName = "large grid";

    static {
        // Codes are given explicitly, so the order of adds within a table need not follow the
        // codes; floating wrap, for example, adds 0, 2, 4, 1, 5 in that order.
        floatingWrapTable.add("none", 0);
        floatingWrapTable.add("square", 2);
        floatingWrapTable.add("tight", 4);
        floatingWrapTable.add("topAndBottom", 1);
        floatingWrapTable.add("through", 5);
        // Code 3 for "x y" equals 1 | 2, the codes of "x" and "y" together.
        wrapSideTable.add("x", 1);
        wrapSideTable.add("y", 2);
        wrapSideTable.add("x y", 3);
        // Layouts take codes 0 to 6 in the order added.
        smartArtLayoutTable.add("canvas", 0);
        smartArtLayoutTable.add("orgchart", 1);
        smartArtLayoutTable.add("radial", 2);
        smartArtLayoutTable.add("cycle", 3);
        smartArtLayoutTable.add("stacked", 4);
        smartArtLayoutTable.add("venn", 5);
        smartArtLayoutTable.add("bullseye", 6);
        connectorShapeTable.add("none", 3);
        connectorShapeTable.add("straight", 0);
        connectorShapeTable.add("elbow", 1);
        connectorShapeTable.add("curved", 2);
        tabAlignTable.add("", 0);
        tabAlignTable.add("left", 1);
        tabAlignTable.add("right", 2);
        tabAlignTable.add("largest", 3);
        blockTypeTable.add("none", 2);
        blockTypeTable.add("square", 0);
        textAnchorTable.add("top", 0);
        textAnchorTable.add("middle", 1);
        textAnchorTable.add("bottom", 2);
        textAnchorTable.add("top-center", 3);
        textAnchorTable.add("middle-center", 4);
        textAnchorTable.add("bottom-center", 5);
        textAnchorTable.add("top-baseline", 6);
        textAnchorTable.add("bottom-baseline", 7);
        textAnchorTable.add("top-center-baseline", 8);
        textAnchorTable.add("bottom-center-baseline", 9);
        textDirectionTable.add("horizontal", 0);
        textDirectionTable.add("vertical", 3);
        textDirectionTable.add("vertical-ideographic", 1);
        textDirectionTable.add("horizontal-ideographic", 4);
        connectorTable.add("oneSegment", 2);
        connectorTable.add("twoSegment", 3);
        connectorTable.add("threeSegment", 4);
        connectorTable.add("rightAngle", 1);
        effectTable.add("single", 0);
        effectTable.add("double", 1);
        effectTable.add("perspective", 2);
        effectTable.add("shapeRelative", 3);
        effectTable.add("drawingRelative", 4);
        effectTable.add("emboss", 5);
        shadingTable.add("solid", 0);
        shadingTable.add("wireFrame", 1);
        shadingTable.add("boundingCube", 2);
        axisTable.add("XY", 0);
        axisTable.add("ZX", 1);
        axisTable.add("YZ", 2);
        fillPatternTable.add("solid", 0);
        fillPatternTable.add("tile", 2);
        fillPatternTable.add("pattern", 1);
        fillPatternTable.add("frame", 3);
        arrowTypeTable.add("none", 0);
        arrowTypeTable.add("classic", 2);
        arrowTypeTable.add("block", 1);
        arrowTypeTable.add("diamond", 3);
        arrowTypeTable.add("oval", 4);
        arrowTypeTable.add("open", 5);
        arrowLengthTable.add("short", 0);
        arrowLengthTable.add("medium", 1);
        arrowLengthTable.add("long", 2);
        lineWidthTable.add("narrow", 0);
        lineWidthTable.add("medium", 1);
        lineWidthTable.add("wide", 2);
        lineCapTable.add("flat", 2);
        lineCapTable.add("square", 1);
        lineCapTable.add("round", 0);
        compoundLineTable.add("single", 0);
        compoundLineTable.add("thinThin", 1);
        compoundLineTable.add("thinThick", 3);
        compoundLineTable.add("thickThin", 2);
        compoundLineTable.add("thickBetweenThin", 4);
        lineJoinTable.add("round", 2);
        lineJoinTable.add("bevel", 0);
        lineJoinTable.add("miter", 1);
        dashStyleTable.add("solid", 0);
        dashStyleTable.add("shortDash", 1);
        dashStyleTable.add("1 1", 2);
        dashStyleTable.add("shortDashDot", 3);
        dashStyleTable.add("shortDashDotDot", 4);
        dashStyleTable.add("dot", 5);
        dashStyleTable.add("dash", 6);
        dashStyleTable.add("longDash", 7);
        dashStyleTable.add("dashDot", 8);
        dashStyleTable.add("longDashDot", 9);
        dashStyleTable.add("longDashDotDot", 10);
        rotationTable.add("auto", 0);
        rotationTable.add("30", 1);
        rotationTable.add("45", 2);
        rotationTable.add("60", 3);
        rotationTable.add("90", 4);
        verticalAlignTable.add("top", 0);
        verticalAlignTable.add("center", 1);
        verticalAlignTable.add("bottom", 2);
        // Border style codes run from 0 to 27 with only 4 unused; from "hairline" at 5 onward they
        // continue without gaps.
        borderStyleTable.add("none", 0);
        borderStyleTable.add("single", 1);
        borderStyleTable.add("thick", 2);
        borderStyleTable.add("double", 3);
        borderStyleTable.add("hairline", 5);
        borderStyleTable.add("dot", 6);
        borderStyleTable.add("dash", 7);
        borderStyleTable.add("dotDash", 8);
        borderStyleTable.add("dashDotDot", 9);
        borderStyleTable.add("triple", 10);
        borderStyleTable.add("thinThickSmall", 11);
        borderStyleTable.add("thickThinSmall", 12);
        borderStyleTable.add("thickBetweenThinSmall", 13);
        borderStyleTable.add("thinThick", 14);
        borderStyleTable.add("thickThin", 15);
        borderStyleTable.add("thickBetweenThin", 16);
        borderStyleTable.add("thinThickLarge", 17);
        borderStyleTable.add("thickThinLarge", 18);
        borderStyleTable.add("thickBetweenThinLarge", 19);
        borderStyleTable.add("wave", 20);
        borderStyleTable.add("doubleWave", 21);
        borderStyleTable.add("dashedSmall", 22);
        borderStyleTable.add("dashDotStroked", 23);
        borderStyleTable.add("threeDEmboss", 24);
        borderStyleTable.add("threeDEngrave", 25);
        borderStyleTable.add("HTMLOutset", 26);
        borderStyleTable.add("HTMLInset", 27);
        shapeGeometryTable.add("none", 0);
        shapeGeometryTable.add("rect", 3);
        shapeGeometryTable.add("segments", 1);
        shapeGeometryTable.add("custom", 2);
        textAlignTable.add("left", 2);
        textAlignTable.add("right", 3);
        textAlignTable.add("center", 1);
        textAlignTable.add("justify", 5);
        textAlignTable.add("letter-justify", 4);
        textAlignTable.add("stretch-justify", 0);
        paragraphAlignTable.add("left", 0);
        paragraphAlignTable.add("center", 1);
        paragraphAlignTable.add("right", 2);
        objectTypeTable.add("Bitmap", 1);
        objectTypeTable.add("Html", 2);
        objectTypeTable.add("Picture", 0);
        objectTypeTable.add("Rtf", 3);
        objectTypeTable.add("Text", 4);
        objectTypeTable.add("Unicode", 5);
        imageColorTable.add("auto", 1);
        imageColorTable.add("black", 8);
        imageColorTable.add("blackTextAndLines", 6);
        imageColorTable.add("highContrast", 7);
        imageColorTable.add("color", 0);
        imageColorTable.add("grayScale", 2);
        imageColorTable.add("grayOutline", 5);
        imageColorTable.add("undrawn", 10);
        imageColorTable.add("inverseGray", 4);
        imageColorTable.add("lightGrayScale", 3);
        imageColorTable.add("white", 9);
        // The functions are added alphabetically, but their codes are not in that order: "sum" is
        // 0 and "tan" is 16.
        formulaFunctionTable.add("abs", 3);
        formulaFunctionTable.add("atan2", 8);
        formulaFunctionTable.add("cos", 10);
        formulaFunctionTable.add("cosatan2", 11);
        formulaFunctionTable.add("ellipse", 15);
        formulaFunctionTable.add("if", 6);
        formulaFunctionTable.add("max", 5);
        formulaFunctionTable.add("mid", 2);
        formulaFunctionTable.add("min", 4);
        formulaFunctionTable.add("mod", 7);
        formulaFunctionTable.add("prod", 1);
        formulaFunctionTable.add("sin", 9);
        formulaFunctionTable.add("sinatan2", 12);
        formulaFunctionTable.add("sqrt", 13);
        formulaFunctionTable.add("sum", 0);
        formulaFunctionTable.add("sumangle", 14);
        formulaFunctionTable.add("tan", 16);
        scriptLanguageTable.add("JavaScript", 4);
        // Short codes fall in two ranges: 0 to 4 for the one-letter names and 161 to 182 for all
        // the two-letter names, with "nf" and "ns" at 170 and 171 inside the second range.
        shortCodeTable.add("m", 2);
        shortCodeTable.add("l", 0);
        shortCodeTable.add("c", 1);
        shortCodeTable.add("x", 3);
        shortCodeTable.add("e", 4);
        shortCodeTable.add("nf", 170);
        shortCodeTable.add("ns", 171);
        shortCodeTable.add("ae", 161);
        shortCodeTable.add("al", 162);
        shortCodeTable.add("at", 163);
        shortCodeTable.add("ar", 164);
        shortCodeTable.add("wa", 165);
        shortCodeTable.add("wr", 166);
        shortCodeTable.add("qx", 167);
        shortCodeTable.add("qy", 168);
        shortCodeTable.add("qb", 169);
        shortCodeTable.add("ha", 172);
        shortCodeTable.add("hb", 173);
        shortCodeTable.add("hc", 174);
        shortCodeTable.add("hd", 175);
        shortCodeTable.add("he", 176);
        shortCodeTable.add("hf", 177);
        shortCodeTable.add("hg", 178);
        shortCodeTable.add("hh", 179);
        shortCodeTable.add("hi", 180);
        shortCodeTable.add("hj", 181);
        shortCodeTable.add("hk", 182);
        // Patterns registered with hash 0 (cross, diagonal cross, downward diagonal, horizontal,
        // upward diagonal, vertical) can be found by name but are never recognized from image
        // bytes.
        registerPattern("cross", 4, 0);
        // Across all registrations the ids cover 0 to 52 once each, except 4, which "large grid"
        // shares with "cross".
        registerPattern("dashed downward diagonal", 30, 708767958);
        registerPattern("dashed horizontal", 32, -902166618);
        registerPattern("dashed upward diagonal", 31, 1943013054);
        registerPattern("dashed vertical", 33, 907995120);
        registerPattern("diagonal brick", 38, 1442594541);
        registerPattern("diagonal cross", 5, 0);
        registerPattern("divot", 42, 584574198);
        registerPattern("dark downward diagonal", 20, 703509273);
        registerPattern("dark horizontal", 29, -1645040544);
        registerPattern("dark upward diagonal", 21, 1516936182);
        registerPattern("dark vertical", 28, -1484066896);
        registerPattern("downward diagonal", 3, 0);
        registerPattern("dotted diamond", 44, -738923971);
        registerPattern("dotted grid", 43, 1695561988);
        registerPattern("horizontal", 0, 0);
        registerPattern("horizontal brick", 39, 1723978230);
        registerPattern("large checker board", 50, 577586775);
        registerPattern("large confetti", 35, 400097116);
        registerPattern("light downward diagonal", 18, -233870241);
        registerPattern("light horizontal", 25, -2144098250);
        registerPattern("light upward diagonal", 19, -516687836);
        registerPattern("light vertical", 24, -1060290979);
        registerPattern("narrow horizontal", 27, 811627745);
        registerPattern("narrow vertical", 26, 971821860);
        registerPattern("open diamond", 51, -1273002823);
        // The percentage patterns take ids 6 to 17, rising with the percentage.
        registerPattern("5%", 6, -612221790);
        registerPattern("10%", 7, -120615383);
        registerPattern("20%", 8, -1500494643);
        registerPattern("25%", 9, 2062819310);
        registerPattern("30%", 10, -1266175546);
        registerPattern("40%", 11, 1597532706);
        registerPattern("50%", 12, 146870144);
        registerPattern("60%", 13, -1074143645);
        registerPattern("70%", 14, 1811227497);
        registerPattern("75%", 15, -69754362);
        registerPattern("80%", 16, 732808692);
        registerPattern("90%", 17, -679324745);
        registerPattern("plaid", 41, -842645683);
        registerPattern("shingle", 45, 1346777725);
        registerPattern("small checker board", 49, -1374783248);
        registerPattern("small confetti", 34, 1379582820);
        registerPattern("small grid", 48, -1324759092);
        registerPattern("solid diamond", 52, 1673964194);
        registerPattern("sphere", 47, -1815305409);
        registerPattern("trellis", 46, 1984576894);
        registerPattern("upward diagonal", 2, 0);
        registerPattern("vertical", 1, 0);
        registerPattern("wave", 37, 652020124);
        registerPattern("wide downward diagonal", 22, 136926604);
        registerPattern("wide upward diagonal", 23, 1944184317);
        registerPattern("weave", 40, -1278091726);
        registerPattern("zig zag", 36, -1753090367);
        // Shares id 4 with "cross". registerPattern records only its hash, so patternIdOfBytes has
        // to return 4 for it explicitly.
        registerPattern("large grid", 4, -550909115);
    }

    /**
     * Inverse of formatLimitType: "atLeast" gives 8 and "atMost" gives 4. Any other value,
     * including the fill-type keywords in the same list, gives 0, which formatLimitType renders as
     * "".
     */
    static int parseLimitType(String value) {
        switch (limitKeywords.indexOf(value)) {
            case 0:
                return 8;
            case 1:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * -1 is never registered, so it marks an unknown layout name.
     */
    static int parseSmartArtLayout(String value) {
        return smartArtLayoutTable.getValue(value, -1);
    }

    static String formatSmartArtLayout(int code) {
        return smartArtLayoutTable.getName(code, "");
    }

    /**
     * Several codes share a name: 4, 7 and 10 give "gradient", and 5 and 6 give "gradientRadial".
     * parseFillType returns 7 and 6 for those names, so codes 4, 10 and 5 do not survive a
     * format-then-parse round trip.
     */
    static String formatFillType(int code) {
        switch (code) {
            case 0:
                return "solid";
            case 1:
                return "pattern";
            case 2:
                return "tile";
            case 3:
                return "frame";
            case 4:
            case 7:
            case 10:
                return "gradient";
            case 5:
            case 6:
                return "gradientRadial";
            default:
                return "";
        }
    }

    /**
     * Uses limitKeywords indices 2 to 7. Unknown values, and "atLeast" or "atMost", give 0, the
     * same code as "solid".
     */
    static int parseFillType(String value) {
        switch (limitKeywords.indexOf(value)) {
            case 2:
                return 0;
            case 3:
                return 6;
            case 4:
                return 7;
            case 5:
                return 1;
            case 6:
                return 3;
            case 7:
                return 2;
            default:
                return 0;
        }
    }

    static int parseWrapSide(String value) {
        return wrapSideTable.getValue(value, 0);
    }

    /**
     * Code 0, which parseWrapSide returns for unknown sides, has no name and formats as "".
     */
    static String formatWrapSide(int code) {
        return wrapSideTable.getName(code, "");
    }

    /**
     * "inline" is accepted for code 0, but formatting 0 yields "none", so "inline" does not
     * round-trip. Other unknown values give 3, which has no registered name, so
     * formatFloatingWrap(3) returns "".
     */
    static int parseFloatingWrap(String value) {
        // The "inline" check comes before the table because the table has no "inline" entry and
        // would give 3.
        if ("inline".equals(value)) {
            return 0;
        }

        return floatingWrapTable.getValue(value, 3);
    }

    static String formatFloatingWrap(int code) {
        return floatingWrapTable.getName(code, "");
    }

    /**
     * -1 is never registered, so it marks an unknown code name.
     */
    static int parseShortCode(String value) {
        return shortCodeTable.getValue(value, -1);
    }

    static String formatShortCode(int code) {
        return shortCodeTable.getName(code, "");
    }

    // Identifies a fill pattern from image data by the hash of its content.
    static int patternIdOfBytes(byte[] data) throws Exception {
        // Null data gives 0. That is the same id as "horizontal" and as any unrecognized image.
        if (data == null) {
            return 0;
        }

        // The Bitmap is built before the try, so if its construction throws there is nothing to
        // dispose and the exception goes straight to the caller.
        Bitmap imageWrapper = new Bitmap(data);
        byte[] pixels;

        // dispose runs in finally, so the bitmap is released even when reading the pixels throws;
        // the exception still reaches the caller.
        try {
            pixels = decodePixels(imageWrapper);
        } finally {
            imageWrapper.dispose();
        }

        // The registered nameHash values must equal this exact hash of the decoded data. Any
        // change to how the key is built or hashed stops every pattern from matching.
        int hash = NodeUtils.toKey(pixels).hashCode();
        String name;

        // The hash maps back to a registered name, lower-cased before comparing. "large grid" is
        // tested here because patternIdTable has no entry for it.
        if (MessageFormatter.areEqual(name = patternNameHashTable.getName(hash, "").toLowerCase(), largeGridName)) {
            // For example, an image whose hash matches the one registered for "large grid" gives 4
            // here, the same id as "cross", while an image matching the "plaid" hash goes on and
            // gives 41 below.
            return 4;
        }

        // Names were registered in lower case, which matches the lower-cased lookup. A hash with
        // no registered name falls back to a name no pattern has, so the result is 0.
        return patternIdTable.getValue(name, 0);
    }

    /**
     * The decoded pixels, row by row, each as its alpha, red, green and blue bytes.
     */
    private static byte[] decodePixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Four bytes per pixel: a 3 by 2 image gives 24 bytes, and pixel (x, y) starts at (y *
        // width + x) * 4.
        byte[] pixels = new byte[width * height * 4];
        int offset = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = bitmap.getPixel(x, y);
                // Unsigned shifts move each channel into the low byte before the cast, so an alpha
                // of 255 is stored as the byte -1.
                pixels[offset++] = (byte) (argb >>> 24);
                pixels[offset++] = (byte) (argb >>> 16);
                pixels[offset++] = (byte) (argb >>> 8);
                pixels[offset++] = (byte) argb;
            }
        }
        return pixels;
    }

    /**
     * Fills two lookups: name to id, and name to content hash for recognizing images. "large grid"
     * is kept out of the id table, and patternIdOfBytes returns its id 4 directly instead. A
     * nameHash of 0 means no hash is recorded.
     */
    private static void registerPattern(String name, int patternId, int nameHash) {
        // The name is lower-cased before the test, so "large grid" in any casing stays out of the
        // id table.
        if (!MessageFormatter.areEqual(name.toLowerCase(), largeGridName)) {
            patternIdTable.add(name, patternId);
        }

        // Patterns with hash 0 get no reverse entry, so the hash lookup in patternIdOfBytes never
        // returns their names.
        if (nameHash != 0) {
            patternNameHashTable.add(name, nameHash);
        }
    }

    /**
     * Declared after the static block, so this field is still null while that block runs, and
     * nothing in the block may call parseLimitType or parseFillType. Both methods switch on
     * positions in this list: indices 0 and 1 serve limits and 2 to 7 serve fill types. Reordering
     * or inserting keywords changes what both return.
     */
    private static final KeywordTable limitKeywords =
        new KeywordTable("atLeast", "atMost", "solid", "gradientRadial", "gradient", "pattern", "frame", "tile");

}
