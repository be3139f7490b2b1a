/*
 * Converts attribute text of DrawingML diagram parts into int codes, keys or arrays, and turns a
 * few codes back into names. Each single-token parser hands one static KeywordTable to parse,
 * which turns a negative index into an IllegalStateException naming the enumeration. The list
 * parsers first split on whitespace, then parse every token the same way. The reverse lookups read
 * the same String arrays that some tables are built from, so both directions use one source list.
 * All tables are built once, during class initialisation.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Codes of the string enumerations of DrawingML diagrams (layout definitions, data models, colour
 * definitions and the diagram variables). Each enumeration is numbered by its tokens in
 * alphabetical order, ignoring case; the constraint types put "none" first. For example the
 * algorithm types run composite 0, conn 1, ... tx 9, and the constraint types give h 16 and w 61.
 * A token outside its enumeration throws IllegalStateException.
 */
final class Alignments {
    private Alignments() {
    }

    /**
     * Any non-negative index is returned unchanged. The what text serves only the exception
     * message, so parsePtType and parseRefPtType, which share a table and a label, report the same
     * failure.
     */
    private static int parse(KeywordTable table, String value, String what) {
        int code = table.indexOf(value);
        if (code < 0) {
            throw new IllegalStateException("Unexpected " + what + " value.");
        }
        return code;
    }

    /**
     * An out-of-range code comes back as its decimal text instead of throwing, so
     * borderTypeName(6) gives "6" and a negative code gives, for example, "-1".
     */
    private static String nameOf(String[] names, int code) {
        return code >= 0 && code < names.length ? names[code] : Integer.toString(code);
    }

    // ---- text parameters of the text algorithm ----

    static int parseAlign(String value) {
        return parse(TEXT_ALIGN, value, "text alignment");
    }

    static int parseAnchorHorz(String value) {
        // Going by the listed order, ctr gives 0 and none gives 1; any other token, such as l,
        // throws.
        return parse(ANCHOR_HORZ, value, "horizontal text anchor");
    }

    static int parseAnchorVert(String value) {
        // b gives 0, mid 1 and t 2. Unlike parseVerticalAlignment this table has no none, so t is
        // 2 here but 3 there.
        return parse(ANCHOR_VERT, value, "vertical text anchor");
    }

    static int parseAutoRotation(String value) {
        return parse(AUTO_ROTATION, value, "text rotation");
    }

    static int parseBlockDirection(String value) {
        return parse(BLOCK_DIRECTION, value, "text block direction");
    }

    // ---- layout parameters ----

    static int parseBreakpoint(String value) {
        return parse(BREAKPOINT, value, "breakpoint");
    }

    static int parseOffset(String value) {
        return parse(OFFSET, value, "offset");
    }

    static int parseContainerDirection(String value) {
        // Reads the CONTINUE_DIRECTION table, so revDir gives 0 and sameDir gives 1.
        return parse(CONTINUE_DIRECTION, value, "continue direction");
    }

    /**
     * ctr 0, l 1, none 2, r 3.
     */
    static int parseHorizontalAlignment(String value) {
        return parse(HORIZONTAL_ALIGNMENT, value, "horizontal alignment");
    }

    /**
     * b 0, mid 1, none 2, t 3.
     */
    static int parseVerticalAlignment(String value) {
        return parse(VERTICAL_ALIGNMENT, value, "vertical alignment");
    }

    static int parseArrowStyle(String value) {
        return parse(ARROW_STYLE, value, "arrowhead style");
    }

    static int parseDimension(String value) {
        // The tokens 1D, 2D and cust give 0, 1 and 2; they are matched as text, not as numbers.
        return parse(CONNECTOR_DIMENSION, value, "connector dimension");
    }

    static int parseConnectorRouting(String value) {
        return parse(CONNECTOR_ROUTING, value, "connector routing");
    }

    static int parseConnectionPoint(String value) {
        // For example, auto gives 0, radial 7 and tR 10.
        return parse(CONNECTION_POINT, value, "connection point");
    }

    // ---- diagram variables ----

    static int parseDirection(String value) {
        return parse(DIRECTION, value, "direction");
    }

    static int parseHierarchyBranch(String value) {
        return parse(HIERARCHY_BRANCH, value, "hierarchy branch style");
    }

    static int parseAnimationOne(String value) {
        return parse(ANIMATION_ONE, value, "animate as one");
    }

    static int parseAnimationLevel(String value) {
        return parse(ANIMATION_LEVEL, value, "animation level");
    }

    static int parseResizeHandles(String value) {
        return parse(RESIZE_HANDLES, value, "resize handles");
    }

    // ---- colour definitions ----

    static int parseColorMethod(String value) {
        return parse(COLOR_METHOD, value, "colour application method");
    }

    static int parseHueDirection(String value) {
        return parse(HUE_DIRECTION, value, "hue direction");
    }

    // ---- data model ----

    /**
     * A model id is an integer or any other text, such as a GUID.
     */
    static Key parseId(String value) {
        // Trimming turns " 12 " into IntKey 12. Text that Integer.parseInt rejects, including an
        // integer beyond int range, becomes an ObjectKey that holds the trimmed text.
        String text = value.trim();
        try {
            return new IntKey(Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return new ObjectKey(text);
        }
    }

    static int parseConnectionType(String value) {
        return parse(CONNECTION_TYPE, value, "connection type");
    }

    /**
     * asst 0, doc 1, node 2, parTrans 3, pres 4, sibTrans 5.
     */
    static int parsePointType(String value) {
        return parse(POINT_TYPE, value, "point type");
    }

    static String borderTypeName(int code) {
        // Reverses parsePointType, since both use POINT_TYPE_NAMES: 3 gives parTrans.
        return nameOf(POINT_TYPE_NAMES, code);
    }

    // ---- layout definition ----

    static int parseChildOrder(String value) {
        return parse(CHILD_ORDER, value, "child order");
    }

    /**
     * composite 0, conn 1, cycle 2, hierChild 3, hierRoot 4, lin 5, pyra 6, snake 7, sp 8, tx 9.
     */
    static int parseElementType(String value) {
        return parse(ALGORITHM_TYPE, value, "algorithm type");
    }

    /**
     * A space separated list of axis types.
     */
    static int[] parseAxis(String value) {
        // For " ch  des " the tokens are ch and des, giving [2, 3]. An empty or blank value gives
        // an empty array, and a single unknown token fails the whole call.
        String[] tokens = split(value);
        int[] codes = new int[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            codes[i] = parse(AXIS_TYPE, tokens[i], "axis type");
        }
        return codes;
    }

    /**
     * A space separated list of element types.
     */
    static int[] parsePtType(String value) {
        // For "all nonAsst" the result is [0, 4]. The same table serves parseRefPtType for a
        // single token.
        String[] tokens = split(value);
        int[] codes = new int[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            codes[i] = parse(ELEMENT_TYPE, tokens[i], "element type");
        }
        return codes;
    }

    /**
     * A space separated list of xsd:boolean values.
     */
    static boolean[] parseBoolArray(String value) {
        String[] tokens = split(value);
        boolean[] values = new boolean[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            // Tokens are compared exactly, so TRUE, True or yes throw IllegalStateException, while
            // 1 and 0 are accepted.
            if ("true".equals(token) || "1".equals(token)) {
                values[i] = true;
            } else if ("false".equals(token) || "0".equals(token)) {
                values[i] = false;
            } else {
                throw new IllegalStateException("Unexpected boolean value.");
            }
        }
        return values;
    }

    /**
     * A space separated list of integers.
     */
    static int[] parseIntArray(String value) {
        String[] tokens = split(value);
        int[] values = new int[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            // A bad token throws NumberFormatException rather than the IllegalStateException the
            // other parsers use, so "1 x" fails on x.
            values[i] = Integer.parseInt(tokens[i]);
        }
        return values;
    }

    private static String[] split(String value) {
        String trimmed = value.trim();
        // Trimming first matters. Splitting on \s+ gives a leading empty token for text that
        // starts with whitespace, and a blank string would give one empty token instead of none.
        return trimmed.length() == 0 ? new String[0] : trimmed.split("\\s+");
    }

    static int parseOperator(String value) {
        return parse(BOOL_OPERATOR, value, "constraint operator");
    }

    /**
     * Constraint types: none 0, then alignOff 1 through wOff 63 in alphabetical order.
     */
    static int parseRefType(String value) {
        // Following constraintTypes, userA gives 35, userZ 60 and wOff 63.
        return parse(CONSTRAINT_TYPE, value, "constraint type");
    }

    static String typeName(int code) {
        // typeName(16) gives h, and typeName(64), one past the end, gives "64".
        return nameOf(CONSTRAINT_TYPE_NAMES, code);
    }

    /**
     * ch 0, des 1, self 2.
     */
    static int parseRefFor(String value) {
        return parse(RELATIONSHIP, value, "constraint relationship");
    }

    static String scopeName(int code) {
        // Reverses parseRefFor through RELATIONSHIP_NAMES: 1 gives des.
        return nameOf(RELATIONSHIP_NAMES, code);
    }

    static int parseRefPtType(String value) {
        return parse(ELEMENT_TYPE, value, "element type");
    }

    static String modifierName(int code) {
        // Reverses parseRefPtType and parsePtType through ELEMENT_TYPE_NAMES, so 4 gives nonAsst.
        return nameOf(ELEMENT_TYPE_NAMES, code);
    }

    static int parseFunction(String value) {
        // cnt gives 0 and var gives 7.
        return parse(FUNCTION_TYPE, value, "function");
    }

    static int parseArgument(String value) {
        // For example, chMax gives 3 and resizeHandles gives 9.
        return parse(FUNCTION_ARGUMENT, value, "function argument");
    }

    static int parseConditionOperator(String value) {
        // These codes differ from parseOperator's table: gte is 2 here but 1 there, so codes from
        // the two cannot be swapped.
        return parse(FUNCTION_OPERATOR, value, "function operator");
    }

    private static String[] constraintTypes() {
        // Builds the 64 constraint names. The 35 head entries take codes 0 to 34, userA to userZ
        // fill 35 to 60, and the tail takes 61 to 63. Inserting a name shifts every later code.
        String[] head = { "none", "alignOff", "b", "begMarg", "begPad", "bendDist", "bMarg", "bOff", "connDist",
                "ctrX", "ctrXOff", "ctrY", "ctrYOff", "diam", "endMarg", "endPad", "h", "hArH", "hOff", "l", "lMarg",
                "lOff", "primFontSz", "pyraAcctRatio", "r", "rMarg", "rOff", "secFontSz", "secSibSp", "sibSp", "sp",
                "stemThick", "t", "tMarg", "tOff" };
        String[] tail = { "w", "wArH", "wOff" };
        String[] names = new String[head.length + 26 + tail.length];
        System.arraycopy(head, 0, names, 0, head.length);
        for (int i = 0; i < 26; i++) {
            // (char) ('A' + i) runs from A at i = 0 to Z at i = 25.
            names[head.length + i] = "user" + (char) ('A' + i);
        }
        System.arraycopy(tail, 0, names, head.length + 26, tail.length);
        return names;
    }

    private static final KeywordTable TEXT_ALIGN = new KeywordTable("ctr", "l", "r");
    private static final KeywordTable ANCHOR_HORZ = new KeywordTable("ctr", "none");
    private static final KeywordTable ANCHOR_VERT = new KeywordTable("b", "mid", "t");
    private static final KeywordTable AUTO_ROTATION = new KeywordTable("grav", "none", "upr");
    private static final KeywordTable BLOCK_DIRECTION = new KeywordTable("horz", "vert");
    private static final KeywordTable BREAKPOINT = new KeywordTable("bal", "endCnv", "fixed");
    private static final KeywordTable OFFSET = new KeywordTable("ctr", "off");
    private static final KeywordTable CONTINUE_DIRECTION = new KeywordTable("revDir", "sameDir");
    /**
     * Unlike TEXT_ALIGN this table includes none, so r is 3 here but 2 in parseAlign.
     */
    private static final KeywordTable HORIZONTAL_ALIGNMENT = new KeywordTable("ctr", "l", "none", "r");
    private static final KeywordTable VERTICAL_ALIGNMENT = new KeywordTable("b", "mid", "none", "t");
    private static final KeywordTable ARROW_STYLE = new KeywordTable("arr", "auto", "noArr");
    private static final KeywordTable CONNECTOR_DIMENSION = new KeywordTable("1D", "2D", "cust");
    private static final KeywordTable CONNECTOR_ROUTING = new KeywordTable("bend", "curve", "longCurve", "stra");
    private static final KeywordTable CONNECTION_POINT = new KeywordTable("auto", "bCtr", "bL", "bR", "ctr", "midL",
            "midR", "radial", "tCtr", "tL", "tR");
    private static final KeywordTable DIRECTION = new KeywordTable("norm", "rev");
    private static final KeywordTable HIERARCHY_BRANCH = new KeywordTable("hang", "init", "l", "r", "std");
    private static final KeywordTable ANIMATION_ONE = new KeywordTable("branch", "none", "one");
    private static final KeywordTable ANIMATION_LEVEL = new KeywordTable("ctr", "lvl", "none");
    private static final KeywordTable RESIZE_HANDLES = new KeywordTable("exact", "rel");
    private static final KeywordTable COLOR_METHOD = new KeywordTable("cycle", "repeat", "span");
    private static final KeywordTable HUE_DIRECTION = new KeywordTable("ccw", "cw");
    private static final KeywordTable CONNECTION_TYPE = new KeywordTable("parOf", "presOf", "presParOf",
            "unknownRelationship");
    /**
     * Declared before POINT_TYPE because static fields initialise in text order; if the two were
     * swapped, the table would be built from null.
     */
    private static final String[] POINT_TYPE_NAMES = { "asst", "doc", "node", "parTrans", "pres", "sibTrans" };
    private static final KeywordTable POINT_TYPE = new KeywordTable(POINT_TYPE_NAMES);
    private static final KeywordTable CHILD_ORDER = new KeywordTable("b", "t");
    private static final KeywordTable ALGORITHM_TYPE = new KeywordTable("composite", "conn", "cycle", "hierChild",
            "hierRoot", "lin", "pyra", "snake", "sp", "tx");
    private static final KeywordTable AXIS_TYPE = new KeywordTable("ancst", "ancstOrSelf", "ch", "des", "desOrSelf",
            "follow", "followSib", "none", "par", "preced", "precedSib", "root", "self");
    private static final String[] ELEMENT_TYPE_NAMES = { "all", "asst", "doc", "node", "nonAsst", "nonNorm", "norm",
            "parTrans", "pres", "sibTrans" };
    private static final KeywordTable ELEMENT_TYPE = new KeywordTable(ELEMENT_TYPE_NAMES);
    private static final KeywordTable BOOL_OPERATOR = new KeywordTable("equ", "gte", "lte", "none");
    /**
     * Must stay above CONSTRAINT_TYPE for the same text-order reason; constraintTypes runs here,
     * during class initialisation.
     */
    private static final String[] CONSTRAINT_TYPE_NAMES = constraintTypes();
    private static final KeywordTable CONSTRAINT_TYPE = new KeywordTable(CONSTRAINT_TYPE_NAMES);
    private static final String[] RELATIONSHIP_NAMES = { "ch", "des", "self" };
    private static final KeywordTable RELATIONSHIP = new KeywordTable(RELATIONSHIP_NAMES);
    private static final KeywordTable FUNCTION_TYPE = new KeywordTable("cnt", "depth", "maxDepth", "pos", "posEven",
            "posOdd", "revPos", "var");
    private static final KeywordTable FUNCTION_ARGUMENT = new KeywordTable("animLvl", "animOne", "bulEnabled",
            "chMax", "chPref", "dir", "hierBranch", "none", "orgChart", "resizeHandles");
    private static final KeywordTable FUNCTION_OPERATOR = new KeywordTable("equ", "gt", "gte", "lt", "lte", "neq");
}
