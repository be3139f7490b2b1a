/*
 * Converts values in both directions between the integer codes of the document model and the
 * string attribute values used on the ODF side. Names such as border, wrap, anchor, alignment and
 * underline styles, program identifiers and style names all pass through here. Lookups go through
 * the static FontTable instances, the TwoWayMap of style names, or switches on a string's position
 * in the shared knownNames KeywordTable. All of these are filled once by the static initializer at
 * the end of the class. Most methods are plain lookups that fall back to a fixed default or null
 * for unmatched input. The exceptions with side effects are applyConnectorType, which writes into
 * a PropertySource; listStyleName, which can name an unnamed style; and tabAlignmentName, which
 * may report a warning.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontTable;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.TwoWayMap;

/**
 * Declares no instance fields. All state lives in static tables that the JVM fills, through the
 * static block, before any of these static methods can run.
 */
final class OdfValueMapper {
    /**
     * Registered pitches: "fixed" is 1 and "variable" is 2. Code 0 has no name, so an unknown
     * pitch read as 0 is written back as the empty fallback of fontPitchName.
     */
    private static FontTable fontPitches;
    private static FontTable outlineModes;
    private static FontTable trackChangeTypes;
    private static FontTable tabLeaderTypes;
    private static FontTable fontFamilies;
    private static FontTable referenceScopes;
    private static FontTable scriptPositions;
    private static FontTable languageIds;
    private static FontTable textTypes;
    /**
     * Pairs of style names. styleNameOdf and styleDisplayName look up by the first string of a
     * pair (for example, "Internet link" gives "Hyperlink"); listStyleName looks up by the second.
     */
    private static TwoWayMap<String> styleNameMap;
    private static FontTable verticalRelatives;
    private static FontTable verticalAligns;
    private static FontTable pageOrientations;
    private static FontTable relativeTo;
    private static FontTable levelNumbers;
    // The switch statements below use the positions of the keywords in this table.
    private static final KeywordTable knownNames;

    /**
     * No fallback name is passed here, unlike most lookups in this class. The registered codes are
     * 2 ("nothing"), 1 ("space") and 0 ("listtab").
     */
    static String tabLeaderName(int tabLeader) {
        return OdfValueMapper.tabLeaderTypes.getName(tabLeader);
    }

    /**
     * No fallback code is passed, so only the three registered leader names have a defined result
     * here.
     */
    static int tabLeaderCode(String value) {
        return OdfValueMapper.tabLeaderTypes.getValue(value);
    }

    /**
     * Codes 0 to 4 give "Insertion" through "Moving", in the order they were added; any other code
     * gives "none".
     */
    static String trackChangeTypeName(int changeType) {
        return OdfValueMapper.trackChangeTypes.getName(changeType, "none");
    }

    /**
     * "none" gives 0, "segments" gives 1 and "rectangle" gives 3. An unregistered name also gives
     * 0, so it becomes indistinguishable from "none".
     */
    static int outlineModeCode(String outlineMode) {
        return OdfValueMapper.outlineModes.getValue(outlineMode, 0);
    }

    /**
     * Any code outside the registered set (0 to 3) is written as "none".
     */
    static String outlineModeName(int outlineMode) {
        return OdfValueMapper.outlineModes.getName(outlineMode, "none");
    }

    /**
     * Many codes collapse onto a few ODF border names, so the mapping loses detail. For example,
     * 7, 8, 9 and 22 all give "dashed", and borderStyleCode turns "dashed" back into 7, so a
     * border of 22 reads back as 7. Every code not listed, including 1, gives "solid".
     */
    static String borderStyleName(int borderType) {
        switch (borderType) {
            case 0: {
                return "none";
            }
            case 6: {
                return "dotted";
            }
            case 7:
            case 8:
            case 9:
            case 22: {
                return "dashed";
            }
            case 3:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21: {
                return "double";
            }
            case 24: {
                return "groove";
            }
            case 25: {
                return "ridge";
            }
            case 26: {
                return "outset";
            }
            case 27: {
                return "inset";
            }
            default: {
                return "solid";
            }
        }
    }

    /**
     * Matches the keyword positions 102 to 109 ("dotted" through "none"). Each named style maps
     * back to one code of its group in borderStyleName, such as "double" to 3. Anything else,
     * "solid" included, gives 1.
     */
    static int borderStyleCode(String value) {
        switch (OdfValueMapper.knownNames.indexOf(value)) {
            case 109: {
                return 0;
            }
            case 104: {
                return 3;
            }
            case 102: {
                return 6;
            }
            case 103: {
                return 7;
            }
            case 105: {
                return 24;
            }
            case 106: {
                return 25;
            }
            case 107: {
                return 26;
            }
            case 108: {
                return 27;
            }
            default: {
                return 1;
            }
        }
    }

    /**
     * Returns a fraction between 0 and 1. For example, 8 gives 0.5, and every code from 14 to 25
     * gives 0.33. Codes 0 and 65535 give 0.0. Any unlisted code, such as 1, 26 or 34, gives 1.0,
     * so a value outside the table reads as full strength rather than as zero.
     */
    static double percentFromCode(int code) {
        switch (code) {
            case 61: {
                return 0.975;
            }
            case 0:
            case 65535: {
                return 0.0;
            }
            case 2: {
                return 0.05;
            }
            case 3: {
                return 0.1;
            }
            case 4: {
                return 0.2;
            }
            case 5: {
                return 0.25;
            }
            case 6: {
                return 0.3;
            }
            case 7: {
                return 0.4;
            }
            case 8: {
                return 0.5;
            }
            case 9: {
                return 0.6;
            }
            case 10: {
                return 0.7;
            }
            case 11: {
                return 0.75;
            }
            case 12: {
                return 0.8;
            }
            case 13: {
                return 0.9;
            }
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25: {
                return 0.33;
            }
            case 35: {
                return 0.025;
            }
            case 36: {
                return 0.075;
            }
            case 37: {
                return 0.125;
            }
            case 38: {
                return 0.15;
            }
            case 39: {
                return 0.175;
            }
            case 40: {
                return 0.225;
            }
            case 41: {
                return 0.275;
            }
            case 42: {
                return 0.325;
            }
            case 43: {
                return 0.35;
            }
            case 44: {
                return 0.375;
            }
            case 45: {
                return 0.425;
            }
            case 46: {
                return 0.45;
            }
            case 47: {
                return 0.475;
            }
            case 48: {
                return 0.525;
            }
            case 49: {
                return 0.55;
            }
            case 50: {
                return 0.575;
            }
            case 51: {
                return 0.625;
            }
            case 52: {
                return 0.65;
            }
            case 53: {
                return 0.675;
            }
            case 54: {
                return 0.725;
            }
            case 55: {
                return 0.775;
            }
            case 56: {
                return 0.825;
            }
            case 57: {
                return 0.85;
            }
            case 58: {
                return 0.875;
            }
            case 59: {
                return 0.925;
            }
            case 60: {
                return 0.95;
            }
            default: {
                return 1.0;
            }
        }
    }

    /**
     * Keyword positions 110 to 112 are "tb-rl", "lr-tb-v" and "tb-rl-v". They give 1, 4 and 5,
     * which writingModeName turns back into the same strings; any other value gives 0.
     */
    static int writingModeCode(String value) {
        switch (OdfValueMapper.knownNames.indexOf(value)) {
            case 111: {
                return 4;
            }
            case 112: {
                return 5;
            }
            case 110: {
                return 1;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Exact, case-sensitive matches against five wrap names. Because each comparison calls equals
     * on the constant, a null argument simply gives false.
     */
    private static boolean isParallelWrap(String wrapType) {
        return "parallel".equals(wrapType) || "dynamic".equals(wrapType) || "left".equals(wrapType) || "right".equals(wrapType) || "biggest".equals(wrapType);
    }

    /**
     * The parallel-style names give 2 and "none" gives 1. Every other value, including null and
     * "run-through", gives 3.
     */
    static int wrapRunCode(String wrapType) {
        if (isParallelWrap(wrapType)) {
            return 2;
        }
        if ("none".equals(wrapType)) {
            return 1;
        }
        return 3;
    }

    /**
     * Returns true in three cases: the first argument is 5; the first argument is 3 and the second
     * is 0; or the shape has no own value for property 4097, sits in a paragraph inside a table
     * cell, and the second argument is 0. The null check on the parent paragraph lets shapes
     * without one reach the other tests.
     */
    private static boolean isRunThrough(int xRel, int yRel, ShapeBase shape) {
        boolean isPage = shape.getShapeAttrs().getOwn(4097) == null;
        boolean isMargin = xRel == 3 && (yRel == 0 || yRel == 0);
        boolean isFrame = shape.getParentParagraph() != null && shape.getParentParagraph().isInCell();
        boolean isPageFrame = isPage && isFrame && yRel == 0;
        if (isPageFrame || isMargin || xRel == 5) {
            return true;
        }
        return false;
    }

    /**
     * The order of the tests decides the result. Code 1 always wins with "none". Next, the
     * run-through test receives this method's wrapType and xRel as its first and second arguments.
     * Then xRel 1, 2 or 3 gives "left", "right" or "biggest". Only after that do wrapType 2 or 4
     * give "parallel"; anything left gives null. For example, wrapType 3 with xRel 0 gives
     * "run-through". wrapType 2 with xRel 0, on a shape that has property 4097 set, gives
     * "parallel".
     */
    static String wrapModeName(int wrapType, int xRel, ShapeBase shape) {
        if (wrapType == 1) {
            return "none";
        }
        if (OdfValueMapper.isRunThrough(wrapType, xRel, shape)) {
            return "run-through";
        }
        if (xRel == 1) {
            return "left";
        }
        if (xRel == 2) {
            return "right";
        }
        if (xRel == 3) {
            return "biggest";
        }
        if (wrapType == 2 || wrapType == 4) {
            return "parallel";
        }
        return null;
    }

    /**
     * "text" is 2, "page" is 1, "section" is 0 and "document" is 3. An unknown name falls back to
     * 1, the same code as "page".
     */
    static int referenceScopeCode(String refersTo) {
        return OdfValueMapper.referenceScopes.getValue(refersTo, 1);
    }

    /**
     * A code outside 0 to 3 gives the empty string rather than null.
     */
    static String referenceScopeName(int refersTo) {
        return OdfValueMapper.referenceScopes.getName(refersTo, "");
    }

    static int fontPitchCode(String fontFamily) {
        return OdfValueMapper.fontPitches.getValue(fontFamily, 0);
    }

    static String fontPitchName(int fontFamily) {
        return OdfValueMapper.fontPitches.getName(fontFamily, "");
    }

    /**
     * An unknown family name gives 0, the same code the static block registers for the empty
     * family name. fontFamilyName(0) therefore returns that empty name.
     */
    static int fontFamilyCode(String fontFamily) {
        return OdfValueMapper.fontFamilies.getValue(fontFamily, 0);
    }

    static String fontFamilyName(int fontFamily) {
        return OdfValueMapper.fontFamilies.getName(fontFamily, "");
    }

    /**
     * Only code 2 is distinguished; every other value, including unexpected ones, is written as
     * "document".
     */
    static String scopeName(int scope) {
        if (scope == 2) {
            return "page";
        }
        return "document";
    }

    /**
     * The mirror of scopeName: only "page" gives 2, and anything else, including null, gives 0.
     * The round trip therefore keeps just the page/document distinction.
     */
    static int scopeCode(String scope) {
        if ("page".equals(scope)) {
            return 2;
        }
        return 0;
    }

    /**
     * Code 3 gives "bitmap", 4 to 8 give "gradient" and 0 gives "solid". Any other code, such as 1
     * or 2, gives null, so callers must expect no fill style name.
     */
    static String fillStyleName(int fillMode) {
        switch (fillMode) {
            case 3: {
                return "bitmap";
            }
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                return "gradient";
            }
            case 0: {
                return "solid";
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Only the codes 4 to 8, which fillStyleName reports as "gradient", get a name here. For
     * example, 7 and 8 both give "linear", and anything outside 4 to 8 gives null.
     */
    static String gradientStyleName(int shadeType) {
        switch (shadeType) {
            case 7:
            case 8: {
                return "linear";
            }
            case 4:
            case 6: {
                return "rectangular";
            }
            case 5: {
                return "square";
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Keyword 91 ("bitmap") gives 3. Keyword 92 ("gradient") derives its code from the color
     * settings. Every other fill name, "solid" included, gives 0.
     */
    static int valueTypeCode(String valueType, ColorSettings colors) {
        switch (OdfValueMapper.knownNames.indexOf(valueType)) {
            case 91: {
                return 3;
            }
            case 92: {
                return OdfValueMapper.valueTypeCodeOf(colors);
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Without color settings a gradient gets 4. Otherwise, the top color string is treated as a
     * gradient shape keyword.
     */
    private static int valueTypeCodeOf(ColorSettings colors) {
        return colors == null ? 4 : OdfValueMapper.valueTypeCodeFromContrast(colors.getTopColor());
    }

    /**
     * Positions 98 to 100 ("ellipsoid", "radial", "square") give 5; 97 ("rectangular") gives 6; 95
     * and 96 ("axial", "linear") give 7. Anything else gives 4. gradientStyleName maps 5, 6 and 7
     * back to "square", "rectangular" and "linear", so "radial" reads back as "square".
     */
    private static int valueTypeCodeFromContrast(String style) {
        switch (OdfValueMapper.knownNames.indexOf(style)) {
            case 98:
            case 99:
            case 100: {
                return 5;
            }
            case 97: {
                return 6;
            }
            case 95:
            case 96: {
                return 7;
            }
            default: {
                return 4;
            }
        }
    }

    /**
     * Codes 2 and 3 both give "float", 0 gives "boolean" and 1 gives "date". Any other code gives
     * null.
     */
    static String valueTypeName(int fillMode) {
        switch (fillMode) {
            case 2:
            case 3: {
                return "float";
            }
            case 0: {
                return "boolean";
            }
            case 1: {
                return "date";
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Looks up the style entry for the shape and stores a connector mode of 1 to 5 under property
     * 464 (start) or 465 (end). The key is the header style name immediately followed by the
     * footer style name, matched against keyword positions 79 to 90. A key that matches nothing
     * keeps the initial mode of 1.
     */
    static void applyConnectorType(OdfReaderContext context, String shapeId, PropertySource props, boolean onStart) {
        // The id is decoded before the lookup, so an escaped id still finds its entry. A miss
        // returns at once and leaves props unchanged.
        StyleNames names = (StyleNames) context.getStyleTable().find(FieldUtils.decodeEscapedChars(shapeId), null, false, false);
        if (names == null) {
            return;
        }
        int connectorMode = 1;
        // The format "{0}{1}" joins the two names with no separator, so the joined string must
        // equal one keyword exactly.
        switch (OdfValueMapper.knownNames.indexOf(MessageFormatter.format("{0}{1}", names.getHeaderStyleName(), names.getFooterStyleName()))) {
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84: {
                connectorMode = 1;
                break;
            }
            case 90: {
                connectorMode = 2;
                break;
            }
            case 85:
            case 86: {
                connectorMode = 3;
                break;
            }
            case 87: {
                connectorMode = 4;
                // Only position 87 sets two extra properties: with onStart true it writes 467 = 0
                // and 466 = 2, otherwise 469 = 0 and 468 = 2. After that, 464 or 465 receives mode
                // 4.
                props.set(onStart ? 467 : 469, 0);
                props.set(onStart ? 466 : 468, 2);
                break;
            }
            case 88: {
                connectorMode = 4;
                break;
            }
            case 89: {
                connectorMode = 5;
            }
        }
        // Written for every matched or unmatched key, so a found style always leaves a mode for
        // the chosen end.
        props.set(onStart ? 464 : 465, connectorMode);
    }

    /**
     * Adds one trailing space so that parts can be joined into a space-separated key. A part that
     * StringUtil2.isNotEmpty rejects adds nothing, which keeps the key free of double spaces.
     */
    private static String spacedPrefix(String value) {
        if (!StringUtil2.isNotEmpty(value)) {
            return "";
        }
        return MessageFormatter.format("{0} ", value);
    }

    /**
     * "solid" gives 0. "dash" with a list style builds a key from that style's five fields and
     * matches it against keyword positions 63 to 78. Any other style, a null list style, or an
     * unmatched key gives 0. Styles built by buildDashStyle map back to the code that produced
     * them. For example, code 9 stores "1", "2.007cm", "10", null and "0.057cm", which forms "1
     * 2.007cm 10 0.057cm" (position 67) and returns 9.
     */
    static int strokeStyleCode(String style, ListStyle paraStyle) {
        if ("solid".equals(style)) {
            return 0;
        }
        if ("dash".equals(style) && paraStyle != null) {
            // Empty fields drop out entirely, so the Fine Dotted preset, with only the level "1"
            // and suffix "0.457cm" set, yields "1 0.457cm". trimEnd removes the space added after
            // the suffix, the last part of the key.
            String dashStr = MessageFormatter.format("{0}{1}{2}{3}{4}", OdfValueMapper.spacedPrefix(paraStyle.getLevelName()), OdfValueMapper.spacedPrefix(paraStyle.getBulletName()), OdfValueMapper.spacedPrefix(paraStyle.getNumberFormat()), OdfValueMapper.spacedPrefix(paraStyle.getPrefix()), MessageFormatter.trimEnd(OdfValueMapper.spacedPrefix(paraStyle.getSuffix())));
            switch (OdfValueMapper.knownNames.indexOf(dashStr)) {
                case 74:
                case 75: {
                    return 1;
                }
                case 72:
                case 73:
                case 76: {
                    return 2;
                }
                case 63:
                case 65: {
                    return 4;
                }
                case 68:
                case 69:
                case 77:
                case 78: {
                    return 6;
                }
                case 64: {
                    return 7;
                }
                case 66: {
                    return 5;
                }
                case 67: {
                    return 9;
                }
                case 70:
                case 71: {
                    return 4;
                }
            }
        }
        return 0;
    }

    /**
     * The name is the prefix with dashSpace appended, so "Fine_20_Dotted" with spacing 3 becomes
     * "Fine_20_Dotted3" and each spacing gets its own style name. The last five arguments fill the
     * fields that strokeStyleCode later joins into its lookup key.
     */
    private static ListStyle createDashStyle(String prefix, int dashSpace, String displayName, String levelName, String bullet, String numberFormat, String prefixChar, String suffix) {
        ListStyle dashStyle = new ListStyle();
        dashStyle.setName(MessageFormatter.format("{0}{1}", prefix, dashSpace));
        dashStyle.setDisplayName(displayName);
        dashStyle.setLevelName(levelName);
        dashStyle.setBulletName(bullet);
        dashStyle.setNumberFormat(numberFormat);
        dashStyle.setPrefix(prefixChar);
        dashStyle.setSuffix(suffix);
        return dashStyle;
    }

    /**
     * A shape without its own value for property 462 gets a blank ListStyle with no fields set.
     * Otherwise the stored value picks one of the fixed presets, and several codes share a preset:
     * 3 and 7; 4, 8 and 10.
     */
    static ListStyle buildDashStyle(ShapeBase shape, int dashSpace) {
        if (!shape.getShapeAttrs().hasLocal(462)) {
            return new ListStyle();
        }
        // The stored attribute is cast to Integer and unboxed for the switch.
        switch ((Integer)shape.getShapeAttrs().getOwn(462)) {
            case 1: {
                return OdfValueMapper.createDashStyle("Line_20_Style_20_9", dashSpace, "Line Style 9", "1", "197%", null, null, "120%");
            }
            case 2: {
                return OdfValueMapper.createDashStyle("_32__20_Dots_20_1_20_Dash", dashSpace, "2 Dots 1 Dash", "2", null, "1", "0.203cm", "0.203cm");
            }
            case 3:
            case 7: {
                return OdfValueMapper.createDashStyle("Fine_20_Dashed", dashSpace, "Fine Dashed", "1", "0.508cm", "1", "0.508cm", "0.508cm");
            }
            case 6: {
                return OdfValueMapper.createDashStyle("Fine_20_Dashed_20__28_var_29_", dashSpace, "Fine Dashed (var)", "1", "197%", null, null, "197%");
            }
            case 4:
            case 8: 
            case 10: {
                return OdfValueMapper.createDashStyle("Ultrafine_20_2_20_Dots_20_3_20_Dashes", dashSpace, "Ultrafine 2 Dots 3 Dashes", "2", "0.051cm", "3", "0.254cm", "0.127cm");
            }
            case 5: {
                // Code 5 leaves the switch and reaches the Fine Dotted preset below, the same
                // result the default branch returns.
                break;
            }
            case 9: {
                return OdfValueMapper.createDashStyle("Line_20_with_20_Fine_20_Dots", dashSpace, "Line with Fine Dots", "1", "2.007cm", "10", null, "0.057cm");
            }
            default: {
                return OdfValueMapper.createDashStyle("Fine_20_Dotted", dashSpace, "Fine Dotted", "1", null, null, null, "0.457cm");
            }
        }
        return OdfValueMapper.createDashStyle("Fine_20_Dotted", dashSpace, "Fine Dotted", "1", null, null, null, "0.457cm");
    }

    /**
     * When ptr is not 3, zOrder alone decides: 0 gives "top", 1 "middle" and 2 "bottom". When ptr
     * is 3, anchorMode 0, 1 and 2 override this with "bottom", "middle" and "top" whatever zOrder
     * is, and other modes keep zOrder's own answer. Example: zOrder 0, ptr 3 and anchorMode 0 give
     * "bottom". A zOrder outside 0 to 2 gives null.
     */
    static String verticalAnchor(int zOrder, int ptr, int anchorMode) {
        switch (zOrder) {
            case 0: {
                if (ptr == 3) {
                    if (anchorMode == 0) {
                        return "bottom";
                    }
                    if (anchorMode == 1) {
                        return "middle";
                    }
                }
                return "top";
            }
            case 1: {
                if (ptr == 3) {
                    if (anchorMode == 0) {
                        return "bottom";
                    }
                    if (anchorMode == 2) {
                        return "top";
                    }
                }
                return "middle";
            }
            case 2: {
                if (ptr == 3) {
                    if (anchorMode == 2) {
                        return "top";
                    }
                    if (anchorMode == 1) {
                        return "middle";
                    }
                    return "bottom";
                }
                return "bottom";
            }
        }
        return null;
    }

    /**
     * textAlign 3 and 4 always give "justify". For 0, 1 and 2, a yPosition of 3 lets bufferMode 1
     * force "center", while bufferMode 2 turns 0 and 1 into "right". Null is returned for
     * textAlign 2 with yPosition 3 and bufferMode 0, and for textAlign 1 with yPosition 3 and any
     * other bufferMode. It is also returned for textAlign 0 outside a cell when no override
     * applies, and for any textAlign beyond 0 to 4. Example: textAlign 0, yPosition 3 and
     * bufferMode 2 give "right".
     */
    static String paragraphAlignment(boolean isCell, int textAlign, int yPosition, int bufferMode) {
        boolean aboveParagraph = isCell;
        switch (textAlign) {
            case 3: 
            case 4: {
                return "justify";
            }
            case 2: {
                if (yPosition == 3) {
                    if (bufferMode == 0) return null;
                    if (bufferMode == 1) {
                        return "center";
                    }
                }
                return "right";
            }
            case 1: {
                if (yPosition == 3) {
                    if (bufferMode == 2) {
                        return "right";
                    }
                    if (bufferMode == 1) {
                        return "center";
                    }
                    // Leaves the switch and returns null, unlike the other branches for code 1,
                    // which name an alignment.
                    break;
                }
                return "center";
            }
            case 0: {
                if (yPosition == 3) {
                    if (bufferMode == 2) {
                        return "right";
                    }
                    if (bufferMode == 1) {
                        return "center";
                    }
                }
                // With no override, code 0 names "left" only inside a cell; outside a cell it
                // yields null.
                if (aboveParagraph) {
                    return "left";
                }
                break;
            }
        }
        return null;
    }

    /**
     * Codes 0 and 3 deliberately give null, while any unlisted code, such as 2 or 6, falls through
     * to "page". A null result therefore marks only those two codes.
     */
    static String writingModeName(int textFlow) {
        switch (textFlow) {
            case 1: {
                return "tb-rl";
            }
            case 0:
            case 3: {
                return null;
            }
            case 4: {
                return "lr-tb-v";
            }
            case 5: {
                return "tb-rl-v";
            }
            case 7: {
                return "tb-lr-v";
            }
        }
        return "page";
    }

    /**
     * The parsed angle is reduced modulo 360. 315 to 359 and 0 to 44 give 4, 45 to 134 give 3, and
     * 135 to 314 give 5. Example: "400" reduces to 40 and gives 4. Java's % keeps the sign, so
     * "-90" stays -90, matches no range, and gives 0.
     */
    static int directionCode(String direction) {
        int angle = IntParser.parseInt(direction) % 360;
        if (angle >= 315 && angle < 360 || angle >= 0 && angle < 45) {
            return 4;
        }
        if (angle >= 45 && angle < 135) {
            return 3;
        }
        if (angle >= 135 && angle < 315) {
            return 5;
        }
        return 0;
    }

    /**
     * Reverses directionCode coarsely: 3 gives "90", 4 gives "0" and 5 gives "270". An input of
     * "100" is therefore written back as "90", and any other code gives null.
     */
    static String rotationAngleName(int textFlow) {
        switch (textFlow) {
            case 3: {
                return "90";
            }
            case 4: {
                return "0";
            }
            case 5: {
                return "270";
            }
        }
        return null;
    }

    /**
     * The underline shape is checked first through keyword positions 102 and 119 to 123, and a
     * bold weight picks a second code for each shape. For "wave", bold is tested before the double
     * emphasis, so a bold double wave gives 27, not 43. Only when the shape matches none of these
     * are word mode, the "thick" weight, double or single emphasis and "solid" tried, in that
     * order; otherwise the result is 0. Example: "dash" with weight "bold" gives 23.
     */
    static int textDecorationCode(String shadowStyle, String fontWeight, String wordMode, String textEmphasis) {
        boolean bold = "bold".equals(fontWeight);
        switch (OdfValueMapper.knownNames.indexOf(shadowStyle)) {
            case 102: {
                if (bold) {
                    return 20;
                }
                return 4;
            }
            case 119: {
                if (bold) {
                    return 27;
                }
                if ("double".equals(textEmphasis)) {
                    return 43;
                }
                return 11;
            }
            case 120: {
                if (bold) {
                    return 23;
                }
                return 7;
            }
            case 121: {
                if (bold) {
                    return 55;
                }
                return 39;
            }
            case 122: {
                if (bold) {
                    return 25;
                }
                return 9;
            }
            case 123: {
                if (bold) {
                    return 26;
                }
                return 10;
            }
        }
        if ("skip-white-space".equals(wordMode)) {
            return 2;
        }
        if ("thick".equals(fontWeight)) {
            return 6;
        }
        if ("double".equals(textEmphasis)) {
            return 3;
        }
        if ("solid".equals(shadowStyle) || "single".equals(textEmphasis)) {
            return 1;
        }
        return 0;
    }

    /**
     * Splits a code from textDecorationCode back into a line style. For example, 20 gives "dotted"
     * and 27 gives "wave". Codes 2, 3 and 6 all give "solid", since those came from word mode,
     * double emphasis or thick weight rather than from a shape. Unlisted codes give null.
     */
    static String textLineStyleName(int textFlow) {
        switch (textFlow) {
            case 1:
            case 2:
            case 3:
            case 6: {
                return "solid";
            }
            case 4:
            case 20: {
                return "dotted";
            }
            case 7:
            case 23: {
                return "dash";
            }
            case 9:
            case 25: {
                return "dot-dash";
            }
            case 10:
            case 26: {
                return "dot-dot-dash";
            }
            case 11:
            case 27:
            case 43: {
                return "wave";
            }
            case 39:
            case 55: {
                return "long-dash";
            }
            case 0: {
                return "none";
            }
        }
        return null;
    }

    /**
     * Completes the split begun by textLineStyleName. For example, code 20 gives "bold" here and
     * "dotted" there, which re-creates the pair that textDecorationCode turned into 20.
     */
    static String fontWeightName(int textFlow) {
        if (textFlow == 6) {
            return "thick";
        }
        if (OdfValueMapper.isBoldWeight(textFlow)) {
            return "bold";
        }
        return null;
    }

    /**
     * Exactly the six codes that textDecorationCode returns when the font weight is "bold".
     */
    private static boolean isBoldWeight(int textFlow) {
        return textFlow == 20 || textFlow == 23 || textFlow == 25 || textFlow == 26 || textFlow == 27 || textFlow == 55;
    }

    /**
     * Matches the codes of connectorTypeCode for "line" (0) and "curve" (2). Code 1 from
     * "standard" and code 3 give null.
     */
    static String pathTypeName(int formulaIndex) {
        if (formulaIndex == 0) {
            return "line";
        }
        if (formulaIndex == 2) {
            return "curve";
        }
        return null;
    }

    /**
     * "center" gives 1; "end" and "right" both give 2; everything else, including null, gives 0. A
     * "right" anchor is written back by textAnchorName as "end".
     */
    static int textAnchorCode(String wrapType) {
        if ("center".equals(wrapType)) {
            return 1;
        }
        if (!"end".equals(wrapType) && !"right".equals(wrapType)) {
            return 0;
        }
        return 2;
    }

    static String textAnchorName(int textFlow) {
        switch (textFlow) {
            case 1: {
                return "center";
            }
            case 2: {
                return "end";
            }
            case 0: {
                return "start";
            }
        }
        return null;
    }

    /**
     * The names are capitalised, unlike the other ODF values in this class. Indexes outside 0 to 5
     * give null.
     */
    static String arrowHeadName(int index) {
        switch (index) {
            case 0: {
                return "None";
            }
            case 1: {
                return "Arrow";
            }
            case 2: {
                return "Stealth";
            }
            case 3: {
                return "Diamond";
            }
            case 4: {
                return "Oval";
            }
            case 5: {
                return "Open";
            }
        }
        return null;
    }

    /**
     * Symmetric with paragraphAlignCode for 0, 1 and 2. Any other code is written as "left".
     */
    static String paragraphAlignName(int alignment) {
        if (alignment == 1) {
            return "center";
        }
        if (alignment == 2) {
            return "right";
        }
        return "left";
    }

    /**
     * Any name other than "right" or "center", such as "justify" or null, gives 0 and so reads
     * back as "left".
     */
    static int paragraphAlignCode(String alignment) {
        if ("right".equals(alignment)) {
            return 2;
        }
        if ("center".equals(alignment)) {
            return 1;
        }
        return 0;
    }

    /**
     * "middle" gives 1 and "bottom" gives 2; "top", any unknown value and null give 0.
     */
    static int cellVerticalCode(String alignment) {
        if ("middle".equals(alignment)) {
            return 1;
        }
        if ("bottom".equals(alignment)) {
            return 2;
        }
        return 0;
    }

    /**
     * "left", "right", "center", "inside" and "outside" give 1, 3, 2, 4 and 5, which
     * horizontalPositionName reverses. Every other value gives 0, which that method writes as
     * "from-left".
     */
    static int horizontalPositionCode(String position) {
        switch (OdfValueMapper.knownNames.indexOf(position)) {
            case 2: {
                return 1;
            }
            case 3: {
                return 3;
            }
            case 115: {
                return 2;
            }
            case 116: {
                return 4;
            }
            case 117: {
                return 5;
            }
        }
        return 0;
    }

    static String horizontalPositionName(int index) {
        switch (index) {
            case 1: {
                return "left";
            }
            case 3: {
                return "right";
            }
            case 2: {
                return "center";
            }
            case 4: {
                return "inside";
            }
            case 5: {
                return "outside";
            }
            case 0: {
                return "from-left";
            }
        }
        return null;
    }

    /**
     * No name is registered for code 2, so this fallback covers it. "paragraph" thus survives the
     * round trip through relativeToCode's default of 2.
     */
    static String relativeToName(int relativeTo) {
        return OdfValueMapper.relativeTo.getName(relativeTo, "paragraph");
    }

    static int relativeToCode(String relativeTo) {
        return OdfValueMapper.relativeTo.getValue(relativeTo, 2);
    }

    /**
     * The code 2 given to unknown names by verticalAlignCode has no registered name, so it is
     * written as the empty string.
     */
    static String verticalAlignName(int verticalAlign) {
        return OdfValueMapper.verticalAligns.getName(verticalAlign, "");
    }

    static int verticalAlignCode(String verticalAlign) {
        return OdfValueMapper.verticalAligns.getValue(verticalAlign, 2);
    }

    /**
     * "from-top" is registered under -1. Unregistered codes, including the 0 that
     * verticalRelativeCode gives for unknown names, are also written as "from-top".
     */
    static String verticalRelativeName(int verticalRelative) {
        return OdfValueMapper.verticalRelatives.getName(verticalRelative, "from-top");
    }

    static int verticalRelativeCode(String verticalRelative) {
        return OdfValueMapper.verticalRelatives.getValue(verticalRelative, 0);
    }

    /**
     * The result starts as 2 and is only changed for "page-content", "page" and "line" (positions
     * 113, 114 and 60). Any other name, such as "paragraph", therefore stays 2. The byte widens to
     * int on return.
     */
    static int anchorTypeCode(String anchorType) {
        byte anchorCode = 2;
        switch (OdfValueMapper.knownNames.indexOf(anchorType)) {
            case 113: {
                anchorCode = 0;
                break;
            }
            case 114: {
                anchorCode = 1;
                break;
            }
            case 60: {
                anchorCode = 3;
            }
        }
        return anchorCode;
    }

    /**
     * Reverses anchorTypeCode; code 2 and any unexpected code give "paragraph".
     */
    static String anchorTypeName(int anchorType) {
        switch (anchorType) {
            case 0: {
                return "page-content";
            }
            case 1: {
                return "page";
            }
            case 3: {
                return "line";
            }
        }
        return "paragraph";
    }

    /**
     * "right" and "end" share code 2; "center" gives 1 and "justify" gives 3. Any other value,
     * such as "left" or "start", gives 0.
     */
    static int textAlignCode(String textAlign) {
        switch (OdfValueMapper.knownNames.indexOf(textAlign)) {
            case 3:
            case 124: {
                return 2;
            }
            case 115: {
                return 1;
            }
            case 125: {
                return 3;
            }
        }
        return 0;
    }

    /**
     * LEFT and LIST both give "left", and DECIMAL gives "char". tabAlignmentCode turns "left" back
     * into LEFT, so LIST does not survive a round trip. Any other alignment triggers the warning
     * and returns null.
     */
    static String tabAlignmentName(int tabAlignment, IWarningCallback callback) {
        switch (tabAlignment) {
            case TabAlignment.LEFT:
            case TabAlignment.LIST: {
                return "left";
            }
            case TabAlignment.CENTER: {
                return "center";
            }
            case TabAlignment.RIGHT: {
                return "right";
            }
            case TabAlignment.DECIMAL: {
                return "char";
            }
        }
        OdfValueMapper.warnUnsupportedTabAlignmentName(tabAlignment, callback);
        return null;
    }

    /**
     * Without a callback the unsupported alignment is dropped silently. The message carries the
     * numeric alignment value.
     */
    private static void warnUnsupportedTabAlignmentName(int tabAlignment, IWarningCallback callback) {
        if (callback != null) {
            String text = MessageFormatter.format("Tab alignment '{0}' is not supported by ODT.", tabAlignment);
            callback.warning(new WarningInfo(WarningType.MINOR_FORMATTING_LOSS, WarningSource.ODT, text));
        }
    }

    /**
     * "left", "right" and "biggest" give 1, 2 and 3, the same xRel values that wrapModeName turns
     * back into those names. Anything else gives 0.
     */
    static int wrapSideCode(String wrapSide) {
        switch (OdfValueMapper.knownNames.indexOf(wrapSide)) {
            case 2: {
                return 1;
            }
            case 3: {
                return 2;
            }
            case 101: {
                return 3;
            }
        }
        return 0;
    }

    /**
     * "right", "center" and "char" give RIGHT, CENTER and DECIMAL; every other value falls back to
     * LEFT.
     */
    static int tabAlignmentCode(String tabAlignment) {
        switch (OdfValueMapper.knownNames.indexOf(tabAlignment)) {
            case 3: {
                return TabAlignment.RIGHT;
            }
            case 115: {
                return TabAlignment.CENTER;
            }
            case 118: {
                return TabAlignment.DECIMAL;
            }
        }
        return TabAlignment.LEFT;
    }

    /**
     * ext is matched against keyword positions 4 to 15 in groups of three. Each group gives one
     * Office Open XML MIME type: document, sheet, presentation or slide. Any other value gives the
     * oleObject MIME type.
     */
    static String ooxmlMimeType(String ext) {
        switch (OdfValueMapper.knownNames.indexOf(ext)) {
            case 4: 
            case 5: 
            case 6: {
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            }
            case 7: 
            case 8: 
            case 9: {
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            }
            case 10: 
            case 11: 
            case 12: {
                return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            }
            case 13:
            case 14:
            case 15: {
                return "application/vnd.openxmlformats-officedocument.presentationml.slide";
            }
        }
        return "application/vnd.openxmlformats-officedocument.oleObject";
    }

    /**
     * ext must be non-null because it is upper-cased directly. The identifiers at positions 16 to
     * 24 are stored in upper case, so lower-case input still matches them. They fall into groups
     * of 2, 3, 2 and 2, and unmatched input gives the oleObject MIME type.
     */
    static String ooxmlMimeTypeUpper(String ext) {
        switch (OdfValueMapper.knownNames.indexOf(ext.toUpperCase())) {
            case 16: 
            case 17: {
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            }
            case 18: 
            case 19: 
            case 20: {
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            }
            case 21: 
            case 22: {
                return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            }
            case 23: 
            case 24: {
                return "application/vnd.openxmlformats-officedocument.presentationml.slide";
            }
        }
        return "application/vnd.openxmlformats-officedocument.oleObject";
    }

    /**
     * ext is matched against the MIME type keywords at positions 25 to 31. Positions 28, 29 and 30
     * all give the same text program identifier, so the oleObject and wordprocessing MIME types
     * are treated like an OpenDocument text. Anything else gives "Unknown".
     */
    static String openDocProgId(String ext) {
        switch (OdfValueMapper.knownNames.indexOf(ext)) {
            case 27: {
                return "Excel.OpenDocumentSpreadsheet.12";
            }
            case 28: 
            case 29: 
            case 30: {
                return "Word.OpenDocumentText.12";
            }
            case 25: {
                return "PowerPoint.OpenDocumentPresentation.12";
            }
            case 31: {
                return "opendocument.ChartDocument.1";
            }
            case 26: {
                return "opendocument.DrawDocument.1";
            }
        }
        return "Unknown";
    }

    /**
     * Upper-cases ext, which must therefore be non-null, then matches positions 16 to 58.
     * Positions 16 to 24 are the same identifiers ooxmlMimeTypeUpper accepts, so each of them gets
     * both a MIME type there and a program identifier here. Anything else gives "Unknown".
     */
    static String officeProgId(String ext) {
        switch (OdfValueMapper.knownNames.indexOf(ext.toUpperCase())) {
            case 33: {
                return "Word.Document.8";
            }
            case 47: {
                return "Word.Document.6";
            }
            case 16: {
                return "Word.Document.12";
            }
            case 17: {
                return "Word.DocumentMacroEnabled.12";
            }
            case 48: {
                return "Word.OpenDocumentText.12";
            }
            case 49: {
                return "Word.Picture.6";
            }
            case 50: {
                return "Word.Picture.8";
            }
            case 41: {
                return "MPlayer";
            }
            case 40: {
                return "SoundRec";
            }
            case 58: {
                return "Equation.DSMT4";
            }
            case 38: {
                return "Equation";
            }
            case 43: {
                return "PowerPoint.Show.7";
            }
            case 35: {
                return "PowerPoint.Slide.8";
            }
            case 23: {
                return "PowerPoint.Slide.12";
            }
            case 44: {
                return "PowerPoint.Slide.7";
            }
            case 24: {
                return "PowerPoint.SlideMacroEnabled.12";
            }
            case 34: {
                return "PowerPoint.SlideShow.8";
            }
            case 21: {
                return "PowerPoint.SlideShow.12";
            }
            case 22: {
                return "PowerPoint.SlideShowMacroEnabled.12";
            }
            case 46: {
                return "PowerPoint.TemplateMacroEnabled.12";
            }
            case 45: {
                return "PowerPoint.Template.12";
            }
            case 37: {
                return "PBrush";
            }
            case 57: {
                return "Paint.Picture";
            }
            case 39: {
                return "Package";
            }
            case 36: {
                return "MSDraw";
            }
            case 42: {
                return "WPGraphic21";
            }
            case 51: {
                return "Word.Template.12";
            }
            case 18: {
                return "Excel.SheetMacroEnabled.12";
            }
            case 19: {
                return "Excel.Sheet.12";
            }
            case 56: {
                return "Excel.Sheet.5";
            }
            case 32: {
                return "Excel.Sheet.8";
            }
            case 52: {
                return "Excel.Application.12";
            }
            case 20: {
                return "Excel.SheetBinaryMacroEnabled.12";
            }
            case 54: {
                return "Excel.Chart.8";
            }
            case 53: {
                return "Excel.Chart.5";
            }
            case 55: {
                return "Excel.OpenDocumentSpreadsheet.12";
            }
        }
        return "Unknown";
    }

    /**
     * Positions 0 to 3 give codes 1 to 4. Every other value gives 0, which alignmentName writes as
     * "center", so "center" survives the round trip through the default.
     */
    static int alignmentCode(String alignment) {
        switch (OdfValueMapper.knownNames.indexOf(alignment)) {
            case 0: {
                return 1;
            }
            case 1: {
                return 2;
            }
            case 2: {
                return 3;
            }
            case 3: {
                return 4;
            }
            default: {
                return 0;
            }
        }
    }

    static String alignmentName(int alignment) {
        switch (alignment) {
            case 0: {
                return "center";
            }
            case 1: {
                return "distribute-letter";
            }
            case 2: {
                return "distribute-space";
            }
            case 3: {
                return "left";
            }
            case 4: {
                return "right";
            }
        }
        return null;
    }

    /**
     * Returns one more than the number of character codes in 0 to ch-1 that occur in levelText. It
     * returns null when none occur, since the count then stays 1. Example: levelText containing
     * chars 0 and 1 with ch 3 starts at 4, drops to 3 for the missing char 2, and returns "3". ch
     * 0 gives null, and a negative ch skips the loop.
     */
    static String countOfChars(String levelText, int ch) {
        int count = ch + 1;
        for (int i = 0; i < ch; ++i) {
            // Each character code tested is the loop index itself, not a character taken from
            // levelText.
            if (levelText.indexOf((char)i) != -1) continue;
            --count;
        }
        if (count == 1) {
            return null;
        }
        return Integer.toString(count);
    }

    /**
     * Returns the text after the first occurrence of ch, for example "x-y" with '-' gives "y". It
     * returns null when ch is absent or is the final character, so an empty remainder is never
     * returned.
     */
    static String textAfterChar(String levelText, int ch) {
        int prevIndex = levelText.indexOf((char)ch);
        if (prevIndex != -1 && prevIndex < levelText.length() - 1) {
            return levelText.substring(prevIndex + 1);
        }
        return null;
    }

    static String firstHyphenPart(String code) {
        return OdfValueMapper.hyphenPart(code, 0);
    }

    static String secondHyphenPart(String code) {
        return OdfValueMapper.hyphenPart(code, 1);
    }

    /**
     * Splits on '-' and accepts only one or two parts. "en-US" gives "en" for index 0 and "US" for
     * index 1, and "en" gives "en" for index 0 and null for index 1. A value with three parts,
     * such as "a-b-c", gives null for both, as does one that StringUtil2.isNotEmpty rejects.
     */
    private static String hyphenPart(String code, int partIndex) {
        String[] parts;
        if (StringUtil2.isNotEmpty(code)) {
            parts = MessageFormatter.split(code, '-');
            if (parts.length == 2) {
                return parts[partIndex];
            }
            if (parts.length == 1 && partIndex == 0) {
                return parts[0];
            }
        }
        return null;
    }

    /**
     * -1 marks a language missing from the table; only those go to BooleanParser.parseLocaleId.
     */
    static int languageCode(String language) {
        // For example, "az-AZ" is found in the table as 1068 and returned without calling the
        // parser.
        int code = OdfValueMapper.languageIds.getValue(language, -1);
        if (code == -1) {
            return BooleanParser.parseLocaleId(language, true);
        }
        return code;
    }

    /**
     * An empty name means the code is not in the table, so it is passed on to
     * BooleanParser.formatLocaleId.
     */
    static String languageTagName(int code) {
        // For example, 127 gives "zxx-none" straight from the table.
        String language = OdfValueMapper.languageIds.getName(code, "");
        if ("".equals(language)) {
            return BooleanParser.formatLocaleId(code, true);
        }
        return language;
    }

    /**
     * Decoding happens first, so the pair lookup sees plain names. A decoded "Internet link"
     * becomes "Hyperlink"; a name with no pair is returned decoded but otherwise unchanged.
     */
    static String styleNameOdf(String styleName) {
        styleName = FieldUtils.decodeEscapedChars(styleName);
        styleName = OdfValueMapper.styleNameMap.getValueOrDefault(styleName, styleName);
        return styleName;
    }

    /**
     * A null style gives "No_20_List". A style with a built-in name is renamed through the
     * second-to-first lookup of styleNameMap (for example "Hyperlink" to "Internet link") and then
     * normalized. Other styles keep their own name, except that an unnamed style with identifier
     * 4094 is first given one. The result always passes through styleDisplayName.
     */
    static String listStyleName(Style style) {
        if (style == null) {
            return "No_20_List";
        }
        int styleIdentifier = style.getStyleIdentifier();
        String name = ValueParser.getBuiltInName(styleIdentifier, "");
        if (StringUtil2.isNotEmpty(name)) {
            name = OdfValueMapper.styleNameMap.getKeyOrDefault(name, name);
            name = MessageFormatter.normalize(name);
            return OdfValueMapper.styleDisplayName(name, styleIdentifier);
        }
        // The generated name is stored on the style, so repeated calls return the same name and no
        // second name is generated for it.
        if (styleIdentifier == 4094 && !StringUtil2.isNotEmpty(style.getName())) {
            name = MessageFormatter.format("UnnamedUserStyle{0}", style.getIndex());
            style.setNameInternal(name, false);
        }
        return OdfValueMapper.styleDisplayName(style.getName(), styleIdentifier);
    }

    /**
     * The suffix is decided by the mapped name but appended to the original name. A style with
     * identifier 4094 gets " (user)" when its mapped name parses to a different identifier. The
     * final name is escaped whether or not a suffix was added.
     */
    private static String styleDisplayName(String name, int identifier) {
        String mappedName = OdfValueMapper.styleNameMap.getValueOrDefault(name, name);
        int mappedIdentifier = ValueParser.parseStyleId(mappedName);
        if (identifier == 4094 && mappedIdentifier != 4094) {
            name = MessageFormatter.format("{0}{1}", name, " (user)");
        }
        return FieldUtils.encodeSpecialChars(name);
    }

    /**
     * Case-sensitive. L, C, M, Z and N give 0 to 4, and the other listed letters give 161 to 171.
     * Any other char, including lower case, gives -1.
     */
    static int letterStyleCode(char styleLetter) {
        switch (styleLetter) {
            case 'L': {
                return 0;
            }
            case 'C': {
                return 1;
            }
            case 'M': {
                return 2;
            }
            case 'Z': {
                return 3;
            }
            case 'N': {
                return 4;
            }
            case 'T': {
                return 161;
            }
            case 'U': {
                return 162;
            }
            case 'A': {
                return 163;
            }
            case 'B': {
                return 164;
            }
            case 'W': {
                return 165;
            }
            case 'V': {
                return 166;
            }
            case 'X': {
                return 167;
            }
            case 'Y': {
                return 168;
            }
            case 'Q': {
                return 169;
            }
            case 'F': {
                return 170;
            }
            case 'S': {
                return 171;
            }
        }
        return -1;
    }

    /**
     * Case-insensitive, and it adds aliases: V and H join L at 0, S joins C at 1, and T joins Q at
     * 169. The same letter can therefore differ from letterStyleCode; for example, 'V' gives 0
     * here but 166 there.
     */
    static int letterStyleCodeUpper(char styleLetter) {
        switch (Character.toUpperCase(styleLetter)) {
            case 'L': 
            case 'V': 
            case 'H': {
                return 0;
            }
            case 'C': 
            case 'S': {
                return 1;
            }
            case 'M': {
                return 2;
            }
            case 'Z': {
                return 3;
            }
            case 'A': {
                return 163;
            }
            case 'T': 
            case 'Q': {
                return 169;
            }
        }
        return -1;
    }

    /**
     * Both -1 and 0 give "L", so a letter that letterStyleCode rejects is written back as "L".
     * Other unlisted codes give the empty string.
     */
    static String letterStyleLetter(int styleLetter) {
        switch (styleLetter) {
            case -1:
            case 0: {
                return "L";
            }
            case 1: {
                return "C";
            }
            case 2: {
                return "M";
            }
            case 3: {
                return "Z";
            }
            case 4: {
                return "N";
            }
            case 161: {
                return "T";
            }
            case 162: {
                return "U";
            }
            case 163: {
                return "A";
            }
            case 164: {
                return "B";
            }
            case 165: {
                return "W";
            }
            case 166: {
                return "V";
            }
            case 167: {
                return "X";
            }
            case 168: {
                return "Y";
            }
            case 169: {
                return "Q";
            }
            case 170: {
                return "F";
            }
            case 171: {
                return "S";
            }
        }
        return "";
    }

    /**
     * "lines" and "line" both give 0, "standard" gives 1 and "curve" gives 2. Anything else gives
     * 3.
     */
    static int connectorTypeCode(String connectorType) {
        switch (OdfValueMapper.knownNames.indexOf(connectorType)) {
            case 59:
            case 60: {
                return 0;
            }
            case 61: {
                return 1;
            }
            case 62: {
                return 2;
            }
        }
        return 3;
    }

    /**
     * Codes 3 and 4 both give "solid", and 1 and 5 both give "dotted". Any code beyond 0 to 5
     * gives null.
     */
    static String lineStyleName(int borderType) {
        switch (borderType) {
            case 2: {
                return "dash";
            }
            case 3:
            case 4: {
                return "solid";
            }
            case 1:
            case 5: {
                return "dotted";
            }
            case 0: {
                return "none";
            }
        }
        return null;
    }

    /**
     * Codes 0 and any unlisted value give null; 1 and 5 share ".", and 3 and 4 share "_".
     */
    static String numberSeparatorName(int separator) {
        switch (separator) {
            case 1:
            case 5: {
                return ".";
            }
            case 2: {
                return "-";
            }
            case 4:
            case 3: {
                return "_";
            }
            case 0: {
                return null;
            }
        }
        return null;
    }

    /**
     * A separator given as prefix wins over the suffix. For example, prefix "-" gives 2 whatever
     * the suffix is. Otherwise the suffix keyword decides: "solid" and "wave" give 3; the dash
     * shapes at positions 120 to 123 give 2; "dotted" gives 1. Anything else gives 0. Each code
     * returned maps back through numberSeparatorName to the matching separator.
     */
    static int numberSeparatorCode(String suffix, String prefix) {
        if ("-".equals(prefix)) {
            return 2;
        }
        if (".".equals(prefix)) {
            return 1;
        }
        if ("_".equals(prefix)) {
            return 3;
        }
        switch (OdfValueMapper.knownNames.indexOf(suffix)) {
            case 93: {
                return 3;
            }
            case 120: 
            case 121: 
            case 122: 
            case 123: {
                return 2;
            }
            case 102: {
                return 1;
            }
            case 119: {
                return 3;
            }
        }
        return 0;
    }

    /**
     * Symmetric with pageOrientationCode: unknown codes are written as "portrait", and unknown
     * names read as 1, the portrait code.
     */
    static String pageOrientationName(int orientation) {
        return OdfValueMapper.pageOrientations.getName(orientation, "portrait");
    }

    static int pageOrientationCode(String orientation) {
        return OdfValueMapper.pageOrientations.getValue(orientation, 1);
    }

    /**
     * Tries character codes 0 to firstChar in ascending order, and the lowest code that occurs in
     * the number format decides the cut. The prefix is the text before that char, even if a higher
     * code appears earlier. The number format must be non-null whenever firstChar is 0 or more.
     */
    static String levelPrefix(ListLevel level, int firstChar) {
        int count;
        String prefix = null;
        for (count = 0; count <= firstChar; ++count) {
            int index = level.getNumberFormat().indexOf((char)count);
            if (index == -1) continue;
            prefix = level.getNumberFormat().substring(0, 0 + index);
            break;
        }
        // When no such char occurs, a number style of 255 with a non-empty format uses the whole
        // format as the prefix; otherwise null is returned.
        if (prefix == null && level.getNumberStyle() == 255 && StringUtil2.isNotEmpty(level.getNumberFormat())) {
            prefix = level.getNumberFormat();
        }
        return prefix;
    }

    /**
     * Code 1 gives "super" and 2 gives "sub". Code 0 and any unregistered code give the empty
     * string.
     */
    static String scriptPositionName(int superGroup) {
        return OdfValueMapper.scriptPositions.getName(superGroup, "");
    }

    static int scriptPositionCode(String verticalPosition) {
        // The raw value is first normalized by FieldUtils.getVerticalAlign; the table is then
        // consulted, and unknown results give 0.
        verticalPosition = FieldUtils.getVerticalAlign(verticalPosition);
        return OdfValueMapper.scriptPositions.getValue(verticalPosition, 0);
    }

    /**
     * Code 1 gives "paragraph" and 2 gives "text"; every other code also falls back to
     * "paragraph".
     */
    static String textTypeName(int sectionId) {
        return OdfValueMapper.textTypes.getName(sectionId, "paragraph");
    }

    static {
        // Every table is created before any add call. Within each table every name and every code
        // is registered only once, so lookups in both directions are unambiguous.
        OdfValueMapper.fontPitches = new FontTable();
        OdfValueMapper.outlineModes = new FontTable();
        OdfValueMapper.trackChangeTypes = new FontTable();
        OdfValueMapper.tabLeaderTypes = new FontTable();
        OdfValueMapper.fontFamilies = new FontTable();
        OdfValueMapper.referenceScopes = new FontTable();
        OdfValueMapper.scriptPositions = new FontTable();
        OdfValueMapper.languageIds = new FontTable();
        OdfValueMapper.textTypes = new FontTable();
        OdfValueMapper.styleNameMap = new TwoWayMap<String>();
        OdfValueMapper.verticalRelatives = new FontTable();
        OdfValueMapper.verticalAligns = new FontTable();
        OdfValueMapper.pageOrientations = new FontTable();
        OdfValueMapper.relativeTo = new FontTable();
        OdfValueMapper.levelNumbers = new FontTable();
        // No name is registered for code 2; relativeToName and relativeToCode cover "paragraph"
        // through their defaults.
        OdfValueMapper.relativeTo.add("char", 3);
        OdfValueMapper.relativeTo.add("page", 1);
        OdfValueMapper.relativeTo.add("page-start-margin", 4);
        OdfValueMapper.relativeTo.add("page-end-margin", 5);
        OdfValueMapper.pageOrientations.add("portrait", 1);
        OdfValueMapper.pageOrientations.add("landscape", 2);
        OdfValueMapper.verticalAligns.add("bottom", 3);
        OdfValueMapper.verticalAligns.add("middle", 1);
        OdfValueMapper.verticalAligns.add("top", 0);
        OdfValueMapper.verticalAligns.add("auto", 4);
        OdfValueMapper.verticalRelatives.add("bottom", 3);
        OdfValueMapper.verticalRelatives.add("middle", 2);
        OdfValueMapper.verticalRelatives.add("top", 1);
        // "from-top" alone has a negative code.
        OdfValueMapper.verticalRelatives.add("from-top", -1);
        OdfValueMapper.fontPitches.add("fixed", 1);
        OdfValueMapper.fontPitches.add("variable", 2);
        OdfValueMapper.fontFamilies.add("", 0);
        OdfValueMapper.fontFamilies.add("roman", 1);
        OdfValueMapper.fontFamilies.add("swiss", 2);
        OdfValueMapper.fontFamilies.add("modern", 3);
        OdfValueMapper.fontFamilies.add("script", 4);
        OdfValueMapper.fontFamilies.add("decorative", 5);
        OdfValueMapper.referenceScopes.add("text", 2);
        OdfValueMapper.referenceScopes.add("page", 1);
        OdfValueMapper.referenceScopes.add("section", 0);
        OdfValueMapper.referenceScopes.add("document", 3);
        OdfValueMapper.scriptPositions.add("", 0);
        OdfValueMapper.scriptPositions.add("super", 1);
        OdfValueMapper.scriptPositions.add("sub", 2);
        OdfValueMapper.languageIds.add("az-cyrillic", 2092);
        OdfValueMapper.languageIds.add("az-AZ", 1068);
        OdfValueMapper.languageIds.add("iu-CA", 2141);
        OdfValueMapper.languageIds.add("om-ET", 1138);
        OdfValueMapper.languageIds.add("tg-TJ", 1064);
        OdfValueMapper.languageIds.add("none", 1024);
        OdfValueMapper.languageIds.add("zxx-none", 127);
        OdfValueMapper.textTypes.add("paragraph", 1);
        OdfValueMapper.textTypes.add("text", 2);
        // The first string of each pair is what styleNameOdf accepts; the second is what
        // listStyleName looks up.
        OdfValueMapper.styleNameMap.add("Heading 1", "heading 1");
        OdfValueMapper.styleNameMap.add("Heading 2", "heading 2");
        OdfValueMapper.styleNameMap.add("Heading 3", "heading 3");
        OdfValueMapper.styleNameMap.add("Heading 4", "heading 4");
        OdfValueMapper.styleNameMap.add("Heading 5", "heading 5");
        OdfValueMapper.styleNameMap.add("Heading 6", "heading 6");
        OdfValueMapper.styleNameMap.add("Heading 7", "heading 7");
        OdfValueMapper.styleNameMap.add("Heading 8", "heading 8");
        OdfValueMapper.styleNameMap.add("Heading 9", "heading 9");
        OdfValueMapper.styleNameMap.add("Caption", "caption");
        OdfValueMapper.styleNameMap.add("Footer", "footer");
        OdfValueMapper.styleNameMap.add("Header", "header");
        OdfValueMapper.styleNameMap.add("Standard", "Standard");
        OdfValueMapper.styleNameMap.add("Internet link", "Hyperlink");
        OdfValueMapper.styleNameMap.add("Endnote text", "endnote text");
        OdfValueMapper.styleNameMap.add("Footnote text", "footnote text");
        OdfValueMapper.styleNameMap.add("Endnote reference", "endnote reference");
        OdfValueMapper.styleNameMap.add("Footnote reference", "footnote reference");
        OdfValueMapper.levelNumbers.add("1", 0);
        OdfValueMapper.levelNumbers.add("2", 1);
        OdfValueMapper.levelNumbers.add("3", 2);
        OdfValueMapper.levelNumbers.add("4", 3);
        OdfValueMapper.levelNumbers.add("5", 4);
        OdfValueMapper.levelNumbers.add("6", 5);
        OdfValueMapper.levelNumbers.add("7", 6);
        OdfValueMapper.levelNumbers.add("8", 7);
        OdfValueMapper.levelNumbers.add("9", 8);
        OdfValueMapper.outlineModes.add("", 2);
        OdfValueMapper.outlineModes.add("none", 0);
        OdfValueMapper.outlineModes.add("segments", 1);
        OdfValueMapper.outlineModes.add("rectangle", 3);
        OdfValueMapper.trackChangeTypes.add("Insertion", 0);
        OdfValueMapper.trackChangeTypes.add("Deletion", 1);
        OdfValueMapper.trackChangeTypes.add("FormatChange", 2);
        OdfValueMapper.trackChangeTypes.add("StyleDefinitionChange", 3);
        OdfValueMapper.trackChangeTypes.add("Moving", 4);
        OdfValueMapper.tabLeaderTypes.add("nothing", 2);
        OdfValueMapper.tabLeaderTypes.add("space", 1);
        OdfValueMapper.tabLeaderTypes.add("listtab", 0);
        // Assigned last. Its argument order defines every index used in the switches above, for
        // example 2 is "left", 102 is "dotted" and 125 is "justify". Inserting or removing a
        // keyword shifts all later positions and silently changes those mappings.
        knownNames = new KeywordTable("distribute-letter", "distribute-space", "left", "right", "Word.Document.12", "Word.DocumentMacroEnabled.12", "Word.DocumentBinaryMacroEnabled.12", "Excel.Sheet.12", "Excel.SheetMacroEnabled.12", "Excel.SheetBinaryMacroEnabled.12", "PowerPoint.SlideShow.12", "PowerPoint.SlideShowMacroEnabled.12", "PowerPoint.SlideShowBinaryMacroEnabled.12", "PowerPoint.Slide.12", "PowerPoint.SlideMacroEnabled.12", "PowerPoint.SlideBinaryMacroEnabled.12", "F4754C9B-64F5-4B40-8AF4-679732AC0607", "18A06B6B-2F3F-4E2B-A611-52BE631B2D22", "00020832-0000-0000-C000-000000000046", "00020830-0000-0000-C000-000000000046", "00020833-0000-0000-C000-000000000046", "CF4F55F4-8F87-4D47-80BB-5808164BB3F8", "DC020317-E6E2-4A62-B9FA-B3EFE16626F4", "048EB43E-2059-422F-95E0-557DA96038AF", "3C18EAE4-BC25-4134-B7DF-1ECA1337DDDC", "application/vnd.oasis.opendocument.presentation", "application/vnd.oasis.opendocument.graphics", "application/vnd.oasis.opendocument.spreadsheet", "application/vnd.oasis.opendocument.text", "application/vnd.openxmlformats-officedocument.oleObject", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.oasis.opendocument.chart", "00020820-0000-0000-C000-000000000046", "00020906-0000-0000-C000-000000000046", "64818D10-4F9B-11CF-86EA-00AA00B929E8", "64818D11-4F9B-11CF-86EA-00AA00B929E8", "00030007-0000-0000-C000-000000000046", "0003000A-0000-0000-C000-000000000046", "0003000B-0000-0000-C000-000000000046", "0003000C-0000-0000-C000-000000000046", "0003000D-0000-0000-C000-000000000046", "0003000E-0000-0000-C000-000000000046", "0004C8D8-0000-0000-C000-000000000046", "EA7BAE70-FB3B-11CD-A903-00AA00510EA3", "EA7BAE71-FB3B-11CD-A903-00AA00510EA3", "75D01070-1234-44E9-82F6-DB5B39A47C13", "AA14F9C9-62B5-4637-8AC4-8F25BF29D5A7", "00020900-0000-0000-C000-000000000046", "1B261B22-AC6A-4E68-A870-AB5080E8687B", "00020901-0000-0000-C000-000000000046", "00020907-0000-0000-C000-000000000046", "912ABC52-36E2-4714-8E62-A8B73CA5E390", "00024500-0000-0000-C000-000000000046", "00020811-0000-0000-C000-000000000046", "00020821-0000-0000-C000-000000000046", "EABCECDB-CC1C-4A6F-B4E3-7F888A5ADFC8", "00020810-0000-0000-C000-000000000046", "D3E34B21-9D75-101A-8C3D-00AA001A1652", "0002CE03-0000-0000-C000-000000000046", "lines", "line", "standard", "curve", "3 5 0.028cm 0.057cm", "1 0.508cm 1 0.508cm 0.508cm", "2 0.051cm 3 0.254cm 0.127cm", "1 0.457cm", "1 2.007cm 10 0.057cm", "1 0.0197cm 0.0197cm", "1 197% 197%", "3 0.0197cm 3 0.01cm", "3 197% 3 100%", "1 0.005cm", "1 50%", "1 0.0197cm 0.012cm", "1 197% 120%", "2 1 0.203cm 0.203cm", "1 0.0197cm 0.0127cm", "1 197% 127%", "0 0 20 30m10 0-10 30h20z", "0 0 1321 3493m1321 3493h-1321l702-3493z", "0 0 1131 1918m737 1131h394l-564-1131-567 1131h398l-398 787h1131z", "0 0 1013 1130m1009 1050-449-1008-22-30-29-12-34 12-21 26-449 1012-5 13v8l5 21 12 21 17 13 21 4h903l21-4 21-13 9-21 4-21v-8z", "0 0 1131 902m564 0-564 902h1131z", "0 0 1131 2256m1127 2120-449-2006-9-42-25-39-38-25-38-8-43 8-38 25-25 39-9 42-449 2006v13l-4 9 9 42 25 38 38 25 42 9h903l42-9 38-25 26-38 8-42v-9z", "0 0 10 10m0 0h10v10h-10z", "0 0 1131 1131m0 564 564 567 567-567-567-564z", "0 0 836 110m0 0h278 278 280v36 36 38h-278-278-280v-36-36z", "0 0 1131 1131m462 1118-102-29-102-51-93-72-72-93-51-102-29-102-13-105 13-102 29-106 51-102 72-89 93-72 102-50 102-34 106-9 101 9 106 34 98 50 93 72 72 89 51 102 29 106 13 102-13 105-29 102-51 102-72 93-93 72-98 51-106 29-101 13z", "0 0 1122 2243m0 2108v17 17l12 42 30 34 38 21 43 4 29-8 30-21 25-26 13-34 343-1532 339 1520 13 42 29 34 39 21 42 4 42-12 34-30 21-42v-39-12l-4 4-440-1998-9-42-25-39-38-25-43-8-42 8-38 25-26 39-8 42z", "0 0 1131 1580m1013 1491 118 89-567-1580-564 1580 114-85 136-68 148-46 161-17 161 13 153 46z", "bitmap", "gradient", "solid", "hatch", "axial", "linear", "rectangular", "ellipsoid", "radial", "square", "biggest", "dotted", "dashed", "double", "groove", "ridge", "outset", "inset", "none", "tb-rl", "lr-tb-v", "tb-rl-v", "page-content", "page", "center", "inside", "outside", "char", "wave", "dash", "long-dash", "dot-dash", "dot-dot-dash", "end", "justify");
    }
}
