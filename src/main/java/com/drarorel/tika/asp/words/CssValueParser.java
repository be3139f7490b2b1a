/*
 * Static helpers that translate between numeric layout codes and CSS keywords, parse CSS colors
 * and integers, filter whitespace and control characters, and answer structural questions about
 * paragraphs and nodes. The keyword parsers normalize their input, look up its position in the
 * shared keyword table, and write a code to a RefInt. When the keyword is unknown they return
 * false and store a fallback code. The matching ...ToCss method turns a code back into its
 * keyword. Colors are tried against a hex and rgb() regex, then a named-color table, then system
 * colors.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ColorDefaults;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MatchGroup;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NamedColorTable;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.UriReference;
import com.drarorel.tika.asp.words.ref.RefInt;

import java.awt.Color;
import java.awt.SystemColor;
import java.net.URISyntaxException;

final class CssValueParser {

    /**
     * Removes characters 1 to 31 other than tab and newline, so carriage return and form feed are
     * dropped; whitespace runs are not collapsed.
     */
    static String stripControlChars(String input) {
        return filterText(input, true, false, false);
    }

    /**
     * Collapses each whitespace run into one space without stripping controls, so carriage return
     * and form feed count as whitespace here; a true flag drops the leading run entirely.
     */
    static String collapseWhitespace(String input, boolean flag) {
        return filterText(input, false, true, flag);
    }

    /**
     * Strips controls first, then collapses: with flag true, "  a \r\n b" becomes "a b" because
     * the carriage return is removed, the leading spaces are dropped and the inner run yields one
     * space; with flag false the result is " a b".
     */
    static String normalizeWhitespace(String input, boolean flag) {
        return filterText(input, true, true, flag);
    }

    /**
     * Only the five characters accepted by isWhitespaceChar count, so other Unicode spaces do not;
     * an empty string yields false.
     */
    static boolean containsWhitespace(String input) {
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (isWhitespaceChar(c))
                return true;
        }
        return false;
    }

    /**
     * Returns true at the first non-whitespace character, and also at a newline when flag is
     * false, so "\n" counts as content unless flag is true; a string of spaces and tabs yields
     * false.
     */
    static boolean containsNonWhitespace(String input, boolean flag) {
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            boolean white = isWhitespaceChar(c);
            if (!white || (c == '\n') && !flag)
                return true;
        }
        return false;
    }

    /**
     * This five-character set also decides what filterText collapses and what parseIntSaturating
     * skips.
     */
    static boolean isWhitespaceChar(char c) {
        return (c == '\t') || (c == '\n') || (c == '\f') || (c == '\r') || (c == ' ');
    }

    /**
     * Codes 3 and 4 both give justify, and any unlisted code falls back to left.
     */
    static String justificationToCss(int i) {
        switch (i) {
            case 0:
                return "left";

            case 1:
                return "center";

            case 2:
                return "right";

            case 3:
                return "justify";

            case 4:
                return "justify";
        }
        return "left";
    }

    /**
     * Inverse of parseTabStop; code 5, like any unlisted code, returns an empty string.
     */
    static String tabStopToCss(int i) {
        switch (i) {
            case 0:
                return "left";

            case 1:
                return "center";

            case 2:
                return "right";

            case 3:
                return "decimal";

            case 4:
                return "bar";

            case 6:
                return "list";

            case 7:
                return "clear";
        }
        return "";
    }

    /**
     * Keyword position and code differ: "right" sits at index 1 but stores code 2, and "center" at
     * index 2 stores code 1, matching tabStopToCss. "justify" is in the table but takes the
     * failure path, storing 0 and returning false.
     */
    static boolean parseTabStop(String input, RefInt result) {
        String tst = MessageFormatter.normalize(input);
        switch (keywords.indexOf(tst)) {
            case 2:
                result.set(1);
                return true;

            case 0:
                result.set(0);
                return true;

            case 1:
                result.set(2);
                return true;

            case 4:
                result.set(3);
                return true;

            case 5:
                result.set(4);
                return true;

            case 6:
                result.set(6);
                return true;

            case 7:
                result.set(7);
                return true;

            case 3:
            default:
                result.set(0);
                return false;
        }
    }

    static String tabLeaderToCss(int i) {
        switch (i) {
            case 0:
                return "none";

            case 1:
                return "dots";

            case 2:
                return "dashes";

            case 3:
                return "line";

            case 4:
                return "heavy";

            case 5:
                return "middledot";
        }
        return "";
    }

    /**
     * Table entries "none" through "middledot" (indexes 8 to 13) map in order to codes 0 to 5;
     * unknown input stores 0 and returns false.
     */
    static boolean parseTabLeader(String input, RefInt result) {
        String tst2 = MessageFormatter.normalize(input);
        switch (keywords.indexOf(tst2)) {
            case 9:
                result.set(1);
                return true;

            case 8:
                result.set(0);
                return true;

            case 10:
                result.set(2);
                return true;

            case 11:
                result.set(3);
                return true;

            case 12:
                result.set(4);
                return true;

            case 13:
                result.set(5);
                return true;
        }
        result.set(0);
        return false;
    }

    /**
     * Inverse of parseWrapType; code 3, shown as "none", is the value isOnlyFloatingShapes
     * requires.
     */
    static String wrapTypeToCss(int i) {
        switch (i) {
            case 0:
                return "inline";

            case 1:
                return "topbottom";

            case 2:
                return "square";

            case 3:
                return "none";

            case 4:
                return "tight";

            case 5:
                return "through";
        }
        return "";
    }

    /**
     * Shares the "none" entry (index 8) with parseTabLeader but stores wrap code 3. Unknown input
     * also stores 3, so only the return value tells a real "none" from a miss.
     */
    static boolean parseWrapType(String input, RefInt result) {
        String tst = MessageFormatter.normalize(input);
        switch (keywords.indexOf(tst)) {
            case 14:
                result.set(0);
                return true;

            case 17:
                result.set(4);
                return true;

            case 18:
                result.set(5);
                return true;

            case 16:
                result.set(2);
                return true;

            case 15:
                result.set(1);
                return true;

            case 8:
                result.set(3);
                return true;
        }
        result.set(3);
        return false;
    }

    static String horizontalRelativeToCss(int i) {
        switch (i) {
            case 0:
                return "margin";

            case 1:
                return "page";

            case 2:
                return "column";

            case 3:
                return "character";

            case 4:
                return "leftmargin";

            case 5:
                return "rightmargin";

            case 6:
                return "insidemargin";

            case 7:
                return "outsidemargin";
        }
        return "";
    }

    /**
     * Unknown input stores 2, the "column" code, and returns false; for example "page" is index 20
     * and stores 1.
     */
    static boolean parseHorizontalRelativeTo(String input, RefInt result) {
        String tst4 = MessageFormatter.normalize(input);
        switch (keywords.indexOf(tst4)) {
            case 21:
                result.set(2);
                return true;

            case 19:
                result.set(0);
                return true;

            case 20:
                result.set(1);
                return true;

            case 22:
                result.set(3);
                return true;

            case 26:
                result.set(7);
                return true;

            case 25:
                result.set(6);
                return true;

            case 23:
                result.set(4);
                return true;

            case 24:
                result.set(5);
                return true;
        }
        result.set(2);
        return false;
    }

    /**
     * Inverse of parseVerticalRelativeTo; codes 0, 1, 6 and 7 give the same keywords as the
     * horizontal mapping, while 2 to 5 differ.
     */
    static String verticalRelativeToCss(int i) {
        switch (i) {
            case 0:
                return "margin";

            case 1:
                return "page";

            case 2:
                return "paragraph";

            case 3:
                return "line";

            case 4:
                return "topmargin";

            case 5:
                return "bottommargin";

            case 6:
                return "insidemargin";

            case 7:
                return "outsidemargin";
        }
        return "";
    }

    /**
     * Reuses entries from other parsers: "line" (index 11, also a tab leader) stores 3, and
     * "margin", "page", "insidemargin" and "outsidemargin" share their indexes with the horizontal
     * parser. Unknown input stores 2, the "paragraph" code.
     */
    static boolean parseVerticalRelativeTo(String input, RefInt result) {
        String tst5 = MessageFormatter.normalize(input);
        switch (keywords.indexOf(tst5)) {
            case 11:
                result.set(3);
                return true;

            case 27:
                result.set(2);
                return true;

            case 20:
                result.set(1);
                return true;

            case 19:
                result.set(0);
                return true;

            case 26:
                result.set(7);
                return true;

            case 25:
                result.set(6);
                return true;

            case 29:
                result.set(5);
                return true;

            case 28:
                result.set(4);
                return true;
        }
        result.set(2);
        return false;
    }

    static String horizontalAlignToCss(int i) {
        switch (i) {
            case 0:
                return "left";

            case 1:
                return "center";

            case 2:
                return "right";
        }
        return "left";
    }

    /**
     * Unlisted codes fall back to middle.
     */
    static String verticalAlignToCss(int i) {
        switch (i) {
            case 0:
                return "top";

            case 1:
                return "middle";

            case 2:
                return "bottom";
        }
        return "middle";
    }

    /**
     * Same keywords as horizontalAlignToCss, but unlisted codes fall back to center rather than
     * left.
     */
    static String textAlignToCss(int i) {
        switch (i) {
            case 0:
                return "left";

            case 1:
                return "center";

            case 2:
                return "right";
        }
        return "center";
    }

    /**
     * A string that matches neither pattern form, the named-color table nor a system-color keyword
     * ends up as Color2.EMPTY from systemColor.
     */
    static Color2 parseColor(String input)
    {
        String tst = MessageFormatter.normalize(input);
        RegexMatcher m = colorPattern.match(tst);
        if (m.isFound()) {
            MatchGroup g1 = m.getGroups().getGroup(1);
            // The pattern admits exactly 3 or 6 hex digits in group 1, so the else branch always
            // sees three.
            if (g1.isMatched()) {
                String hex = g1.getValue();
                if (hex.length() == 6) {
                    // Adding 0xff000000 sets the top byte, so a parsed value of 0x336699 becomes
                    // 0xff336699.
                    return new Color2(0xff000000 + IntParser.parseHex(hex));
                } else {
                    int l = hex.length();
                    // short form: each hex digit is doubled (#abc == #aabbcc)
                    int r = StringUtil2.hexDigitValue(hex.charAt(0));
                    int g = StringUtil2.hexDigitValue(hex.charAt(1));
                    int b = StringUtil2.hexDigitValue(hex.charAt(2));
                    // Multiplying by 17 repeats the digit, so a digit value of 10 gives 170, which
                    // is 0xaa.
                    return Color2.fromRgb(17 * r, 17 * g, 17 * b);
                }
            }
            boolean usesPercents = m.getGroups().getGroup(2).isMatched();
            // Each component is parsed with its own percent flag, so a value such as "rgb(100%, 0,
            // 128)" can mix percent and plain numbers.
            int r1 = parseColorComponent(m.getGroups().getGroup(2).getValue(), m.getGroups().getGroup(3).isMatched());
            int g1_ = parseColorComponent(m.getGroups().getGroup(4).getValue(), m.getGroups().getGroup(5).isMatched());
            int b1 = parseColorComponent(m.getGroups().getGroup(6).getValue(), m.getGroups().getGroup(7).isMatched());
            return Color2.fromRgb(r1, g1_, b1);
        }
        // A miss in the named table is signalled by an empty color, which triggers the
        // system-color lookup.
        Color2 c = NamedColorTable.lookup(tst);
        if (c.isEmpty()) {
            c = systemColor(tst);
        }
        return c;
    }

    /**
     * Maps system-color keywords to java.awt.SystemColor entries, several keywords sharing one
     * entry. Any other name, including layout keywords such as "left", returns Color2.EMPTY.
     */
    private static Color2 systemColor(String colorName) {
        SystemColor sc = null;
        Color defaultValue = ColorDefaults.DEFAULT_COLOR;
        switch (keywords.indexOf(MessageFormatter.normalize(colorName))) {
            case 33:
                sc = SystemColor.activeCaptionBorder;
                break;

            case 34:
            case 35:
                sc = SystemColor.activeCaption;
                break;

            case 36:
                sc = SystemColor.window;
                break;

            case 58:
                sc = SystemColor.window;
                break;

            case 37:
                sc = SystemColor.control;
                break;

            case 38:
                sc = SystemColor.controlHighlight;
                break;

            case 39:
                sc = SystemColor.controlHighlight;
                break;

            case 46:
                sc = SystemColor.controlHighlight;
                break;

            case 53:
                sc = SystemColor.controlHighlight;
                break;

            case 47:
                sc = SystemColor.textInactiveText;
                break;

            case 48:
                sc = SystemColor.textHighlight;
                break;

            case 49:
                sc = SystemColor.textHighlightText;
                break;

            case 40:
                sc = SystemColor.controlLtHighlight;
                break;

            case 50:
                sc = SystemColor.inactiveCaptionBorder;
                break;

            case 51:
                sc = SystemColor.inactiveCaption;
                break;

            case 52:
                sc = SystemColor.inactiveCaptionText;
                break;

            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
                sc = SystemColor.controlDkShadow;
                break;

            case 54:
                sc = SystemColor.textText;
                break;

            case 55:
                sc = SystemColor.menu;
                break;

            case 56:
                sc = SystemColor.menuText;
                break;

            case 57:
                sc = SystemColor.scrollbar;
                break;

            case 59:
                sc = SystemColor.windowBorder;
                break;

            case 60:
                sc = SystemColor.windowText;
                break;

            default:
                return Color2.EMPTY;
        }
        return Color2.fromColor(sc);
    }

    /**
     * Percent values are scaled by 2.55 and then clamped to 0..255 before rounding: "50" with a
     * percent sign becomes 127.5 before rounding, "300" clamps to 255 and "-10" clamps to 0.
     */
    private static int parseColorComponent(String value, boolean usesPercent) {
        double d1 = IntParser.parseDouble(value);
        if (usesPercent) {
            d1 *= 2.55D;
        }
        return DoubleUtil.roundToInt(DoubleUtil.clamp(d1, 0.0D, 255D));
    }

    /**
     * Only style index values 1 through 6 count; 0, negatives and 7 or more do not.
     */
    static boolean isOutlineLevelHeading(ParagraphAttrCollection props) {
        int outlineLevel = props.getStyleIndex();
        return (outlineLevel > 0) && (outlineLevel <= 6);
    }

    /**
     * A node counts as its own descendant; a null on either side yields false before
     * hasAncestorNode is reached.
     */
    static boolean isSameOrDescendant(Node parent, Node child) {
        if ((parent == null) || (child == null))
            return false;
        if (parent == child)
            return true;
        return (child.hasAncestorNode(parent));
    }

    /**
     * Every negative outcome, whether a failed parse or a negative number, becomes
     * Integer.MIN_VALUE: "-5" gives MIN_VALUE, "0" gives 0, and " 12px" gives 12 because parsing
     * stops at the first non-digit.
     */
    static int parseIntOrMinValue(String text) {
        if (text == null)
            return Integer.MIN_VALUE;
        int result = parseIntSaturating(text);
        if (result >= 0)
            return result;
        return Integer.MIN_VALUE;
    }

    /**
     * Skips leading whitespace, reads one optional sign, requires a digit, then accumulates digits
     * in a long and ignores anything after them. A failure returns Integer.MIN_VALUE, while
     * overflow saturates to Integer.MAX_VALUE or -2147483647, so no parsed number is ever returned
     * as MIN_VALUE. For example, "-2147483648" reaches 2147483648 in the loop and returns
     * -2147483647.
     */
    private static int parseIntSaturating(String text) {
        if (text == null)
            return Integer.MIN_VALUE;
        int i = 0;
        int sign = 1;
        while ((i < text.length()) && isWhitespaceChar(text.charAt(i))) {
            i++;
        }
        if (i >= text.length())
            return Integer.MIN_VALUE;
        if (text.charAt(i) == '-') {
            sign = -1;
            i++;
        } else if (text.charAt(i) == '+') {
            i++;
        }
        if (i >= text.length())
            return Integer.MIN_VALUE;
        if (!StringUtil2.isDigit(text.charAt(i)))
            return Integer.MIN_VALUE;
        long result = 0L;
        while ((i < text.length()) && StringUtil2.isDigit(text.charAt(i))) {
            // Subtracting 48, the code of '0', gives the digit value; the check below returns as
            // soon as the value passes Integer.MAX_VALUE, long before the long could overflow.
            result = result * 10 + (text.charAt(i) - 48);
            i++;
            if (result > Integer.MAX_VALUE) {
                if (sign > 0)
                    return Integer.MAX_VALUE;
                return -2147483647;
            }
        }
        if (sign > 0)
            return (int) result;
        return (int) (-result);
    }

    /**
     * A failed parse yields Integer.MIN_VALUE, which clamps to min: "abc" with the range 1..10
     * gives 1, and "99" gives 10.
     */
    static int parseIntInRange(String text, int min, int max) {
        int val = parseIntSaturating(text);
        if (val < min)
            return min;
        if (val > max)
            return max;
        return val;
    }

    /**
     * Bookmark start and end nodes are skipped. Every other child must be a ShapeBase with wrap
     * code 3, and at least one shape is needed, so a paragraph holding only bookmarks yields
     * false.
     */
    static boolean isOnlyFloatingShapes(Paragraph paragraph) {
        if (paragraph.getFirstChild() == null)
            return false;
        boolean foundShape = false;
        for (Node node = paragraph.getFirstChild(); node != null; node = node.getNextSibling()) {
            if ((node.getNodeType() == NodeType.BOOKMARK_START) || (node.getNodeType() == NodeType.BOOKMARK_END))
                continue;
            if (!(node instanceof ShapeBase))
                return false;
            ShapeBase shape = (ShapeBase) node;
            if (shape.getWrapType() != 3)
                return false;
            foundShape = true;
        }
        return foundShape;
    }

    /**
     * Every child must be an Inline, and every character of its text must be one of the two
     * checked characters. Inlines with empty text pass but do not count, so at least one character
     * is needed to return true.
     */
    static boolean containsOnlyBreaks(Paragraph paragraph) {
        boolean foundBreak = false;
        for (Node node = paragraph.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Inline))
                return false;
            String text = node.getText();
            for (int i = 0; i < text.length(); i++) {
                foundBreak = true;
                if ((text.charAt(i) != '\f') && (text.charAt(i) != '\016'))
                    return false;
            }
        }
        return foundBreak;
    }

    static ParagraphAttrCollection getParagraphFormat(Paragraph paragraph) {
        if (paragraph == null)
            return null;
        return paragraph.buildParaProps(3);
    }

    /**
     * Absolute URIs are re-serialized by UriReference, relative ones are escaped from the original
     * string, and input that fails to parse comes back unchanged.
     */
    static String normalizeUri(String uri)
    {
        try {
            UriReference uriRef = new UriReference(uri, 0);
            if (uriRef.isAbsolute())
                return uriRef.toUriString();
            return UriReference.escape(uri);
        } catch (URISyntaxException ex) {
            return uri;
        }
    }

    /**
     * Explicit zero values under keys 1310 or 1430 give false whatever hasIndentAttr says, as does
     * any paragraph inside a table cell.
     */
    static boolean isOutsideTableWithoutFrame(Paragraph paragraph, ParagraphAttrCollection frame) {
        if (paragraph.isInCell())
            return false;
        if ((frame.containsKey(1310) && (frame.getIndentEndChars() == 0)) || (frame.containsKey(1430) && (frame.getFrameWidth() == 0)))
            return false;
        return frame.hasIndentAttr();
    }

    /**
     * A missing paragraph on either side always renders the break. Otherwise a visible
     * paragraph-break font is enough, and a hidden one still renders when either paragraph passes
     * isOutsideTableWithoutFrame with its own attribute collection.
     */
    static boolean shouldRenderBreak(Paragraph p1, ParagraphAttrCollection f1, Paragraph p2, ParagraphAttrCollection f2) {
        if ((p1 == null) || (p2 == null)) {
            return true;
        }
        return !p1.getParagraphBreakFont().getHidden() || isOutsideTableWithoutFrame(p1, f1) || isOutsideTableWithoutFrame(p2, f2);
    }

    /**
     * The comparison is exact and case-sensitive, so "P" or "H1" return false.
     */
    static boolean isParagraphOrHeadingTag(String element) {
        return "p".equals(element) || "h1".equals(element) || "h2".equals(element) || "h3".equals(element)
                || "h4".equals(element) || "h5".equals(element) || "h6".equals(element);
    }

    static String toPercentFormat(int percent) {
        return "%" + IntParser.formatInt(percent);
    }

    // Optionally drops control characters and collapses whitespace runs into single spaces.
    private static String filterText(String text, boolean stripControls, boolean collapseWhitespace, boolean keepLeadingSpace) {
        // Control stripping happens before the whitespace test, so a removed carriage return
        // neither ends nor extends a whitespace run.
        StringBuilder result = new StringBuilder(text.length());
        // skipWhitespace drops whitespace until the first kept non-whitespace character, and
        // includeWhitespace lets only the first character of each later run emit a space. Nothing
        // trims the end, so "a  " becomes "a ".
        boolean skipWhitespace = keepLeadingSpace;
        boolean includeWhitespace = true;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (stripControls && isStrippableControl(ch))
                continue;
            if (collapseWhitespace && isWhitespaceChar(ch)) {
                if (!skipWhitespace && includeWhitespace)
                    result.append(' ');
                includeWhitespace = false;
            } else {
                result.append(ch);
                skipWhitespace = false;
                includeWhitespace = true;
            }
        }
        return result.toString();
    }

    /**
     * Covers characters 1 to 31 except tab and newline, so carriage return and form feed are
     * removed while character 0 is kept.
     */
    private static boolean isStrippableControl(char c) {
        return (c > 0) && (c <= 31) && (c != '\t') && (c != '\n');
    }

    /**
     * The pattern is anchored at both ends and lists only lowercase hex digits. Group 1 is the 3-
     * or 6-digit hex form, groups 2, 4 and 6 are the signed decimal rgb() components, and groups
     * 3, 5 and 7 are their optional percent signs.
     */
    private static RegexPattern colorPattern = new RegexPattern("^(?:(?:#([0-9a-f]{3}(?:[0-9a-f]{3})?))|(?:rgb\\(\\s*([-+]?\\d+(?:\\.\\d*)?)(%)?\\s*,\\s*([-+]?\\d+(?:\\.\\d*)?)(%)?\\s*,\\s*([-+]?\\d+(?:\\.\\d*)?)(%)?\\s*\\)))$", 0);

    /**
     * Every switch in this class selects by position in this list, so inserting, removing or
     * reordering an entry shifts the indexes that its cases depend on.
     */
    private static final KeywordTable keywords = new KeywordTable("left", "right", "center", "justify", "decimal", "bar", "list", "clear", "none", "dots", "dashes", "line", "heavy", "middledot", "inline", "topbottom", "square", "tight", "through", "margin", "page", "column", "character", "leftmargin", "rightmargin", "insidemargin", "outsidemargin", "paragraph", "topmargin", "bottommargin", "top", "middle", "bottom", "activeborder", "activecaption", "captiontext", "appworkspace", "background", "buttonface", "threedface", "buttonhighlight", "buttonshadow", "threeddarkshadow", "threedhighlight", "threedlightshadow", "threedshadow", "buttontext", "graytext", "highlight", "highlighttext", "inactiveborder", "inactivecaption", "inactivecaptiontext", "infobackground", "infotext", "menu", "menutext", "scrollbar", "window", "windowframe", "windowtext", "rtl", "ltr");


}
