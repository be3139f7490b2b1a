/*
 * Maps layout entity kinds to int flags and converts between those flags, their constant names and
 * their display strings. Every kind except NONE is a single bit, so several kinds can be combined
 * into one mask with bitwise OR. getNames splits such a mask into names and fromNames builds it
 * back. getName, toString and fromName handle exactly one listed value at a time, while getValues
 * and length describe the whole set.
 */
package com.drarorel.tika.asp.words;

import java.util.HashSet;
import java.util.Set;

public final class LayoutEntityType {
    /**
     * NONE is zero, so no bit test can find it; getNames reports it only when the whole value is
     * zero.
     */
    public static final int NONE = 0x0;
    public static final int PAGE = 0x1;
    public static final int COLUMN = 0x2;
    public static final int ROW = 0x8;
    public static final int CELL = 0x10;
    public static final int LINE = 0x20;
    public static final int SPAN = 0x40;
    public static final int FOOTNOTE = 0x100;
    public static final int ENDNOTE = 0x200;
    public static final int HEADER_FOOTER = 0x400;
    public static final int TEXT_BOX = 0x800;
    public static final int COMMENT = 0x1000;
    public static final int NOTE_SEPARATOR = 0x2000;
    /**
     * Count of the constants above; it equals the size of the array returned by getValues, so both
     * must change together when a kind is added.
     */
    public static final int length = 13;

    /**
     * Private constructor: the class only holds static constants and helpers.
     */
    private LayoutEntityType() {}

    /**
     * 获取成员常量对应名
     */
    public static String getName(final int layoutEntityType) {
        // Matches one exact value; a combined mask such as PAGE | LINE (0x21) hits no case and
        // gets the unknown-value text rather than an exception.
        switch (layoutEntityType) {
            case 0x0:
                return "NONE";
            case 0x1:
                return "PAGE";
            case 0x2:
                return "COLUMN";
            case 0x8:
                return "ROW";
            case 0x10:
                return "CELL";
            case 0x20:
                return "LINE";
            case 0x40:
                return "SPAN";
            case 0x100:
                return "FOOTNOTE";
            case 0x200:
                return "ENDNOTE";
            case 0x400:
                return "HEADER_FOOTER";
            case 0x800:
                return "TEXT_BOX";
            case 0x1000:
                return "COMMENT";
            case 0x2000:
                return "NOTE_SEPARATOR";
            default:
                return "Unknown LayoutEntityType value.";
        }
    }

    /**
     * 将 <code>int</code> 表示的 LayoutEntityType 值转换为有
     * {@link #NONE}、{@link #PAGE}、{@link #COLUMN}、{@link #ROW}、{@link #CELL}、{@link #LINE}、{@link #SPAN}、{@link #FOOTNOTE}、{@link #ENDNOTE}、{@link #HEADER_FOOTER}、{@link #TEXT_BOX}、{@link #COMMENT} 及 {@link #NOTE_SEPARATOR} 组成的字符串集合
     */
    public static Set<String> getNames(final int layoutEntityType) {
        // A HashSet, so the returned names have no defined order.
        Set<String> names = new HashSet<String>();
        // Checked separately because zero has no bits for the tests below to find.
        if (layoutEntityType == 0x0) {
            names.add("NONE");
        }
        // Each test keeps one bit. For 0x21 only the PAGE and LINE tests pass, giving {PAGE,
        // LINE}. Set bits that match no constant, such as 0x4, are dropped without error.
        if ((0x1 & layoutEntityType) == 0x1) {
            names.add("PAGE");
        }
        if ((0x2 & layoutEntityType) == 0x2) {
            names.add("COLUMN");
        }
        if ((0x8 & layoutEntityType) == 0x8) {
            names.add("ROW");
        }
        if ((0x10 & layoutEntityType) == 0x10) {
            names.add("CELL");
        }
        if ((0x20 & layoutEntityType) == 0x20) {
            names.add("LINE");
        }
        if ((0x40 & layoutEntityType) == 0x40) {
            names.add("SPAN");
        }
        if ((0x100 & layoutEntityType) == 0x100) {
            names.add("FOOTNOTE");
        }
        if ((0x200 & layoutEntityType) == 0x200) {
            names.add("ENDNOTE");
        }
        if ((0x400 & layoutEntityType) == 0x400) {
            names.add("HEADER_FOOTER");
        }
        if ((0x800 & layoutEntityType) == 0x800) {
            names.add("TEXT_BOX");
        }
        if ((0x1000 & layoutEntityType) == 0x1000) {
            names.add("COMMENT");
        }
        if ((0x2000 & layoutEntityType) == 0x2000) {
            names.add("NOTE_SEPARATOR");
        }
        return names;
    }

    /**
     * Returns the mixed-case display form (HeaderFooter), where getName returns the constant form
     * (HEADER_FOOTER); both return the same fallback text.
     */
    public static String toString(final int layoutEntityType) {
        switch (layoutEntityType) {
            case 0x0:
                return "None";
            case 0x1:
                return "Page";
            case 0x2:
                return "Column";
            case 0x8:
                return "Row";
            case 0x10:
                return "Cell";
            case 0x20:
                return "Line";
            case 0x40:
                return "Span";
            case 0x100:
                return "Footnote";
            case 0x200:
                return "Endnote";
            case 0x400:
                return "HeaderFooter";
            case 0x800:
                return "TextBox";
            case 0x1000:
                return "Comment";
            case 0x2000:
                return "NoteSeparator";
            default:
                return "Unknown LayoutEntityType value.";
        }
    }

    /**
     * 将 LayoutEntityType 的名称转换为 int 值
     */
    public static int fromName(final String layoutEntityTypeName) {
        // Comparison is exact and case-sensitive; a null or lower-case name matches nothing and
        // falls through to the exception.
        if ("NONE".equals(layoutEntityTypeName)) {
            return 0x0;
        }
        if ("PAGE".equals(layoutEntityTypeName)) {
            return 0x1;
        }
        if ("COLUMN".equals(layoutEntityTypeName)) {
            return 0x2;
        }
        if ("ROW".equals(layoutEntityTypeName)) {
            return 0x8;
        }
        if ("CELL".equals(layoutEntityTypeName)) {
            return 0x10;
        }
        if ("LINE".equals(layoutEntityTypeName)) {
            return 0x20;
        }
        if ("SPAN".equals(layoutEntityTypeName)) {
            return 0x40;
        }
        if ("FOOTNOTE".equals(layoutEntityTypeName)) {
            return 0x100;
        }
        if ("ENDNOTE".equals(layoutEntityTypeName)) {
            return 0x200;
        }
        if ("HEADER_FOOTER".equals(layoutEntityTypeName)) {
            return 0x400;
        }
        if ("TEXT_BOX".equals(layoutEntityTypeName)) {
            return 0x800;
        }
        if ("COMMENT".equals(layoutEntityTypeName)) {
            return 0x1000;
        }
        if ("NOTE_SEPARATOR".equals(layoutEntityTypeName)) {
            return 0x2000;
        }
        throw new IllegalArgumentException("Unknown LayoutEntityType name.");
    }

    /**
     * 将 LayoutEntityType 的名称组转换为 int 值
     */
    public static int fromNames(final Set<String> layoutEntityTypeNames) {
        // Starts from zero, so an empty set yields NONE, and "NONE" inside a set adds no bits.
        int nameInt = 0;
        for (final String name : layoutEntityTypeNames) {
            // An unknown name makes fromName throw, which aborts the whole conversion; ORing the
            // same bit twice would change nothing.
            nameInt = nameInt | fromName(name);
        }
        return nameInt;
    }

    /**
     * 获取LayoutEntityType的成员常量值的数组
     */
    public static int[] getValues() {
        // A new array is built on every call, in declaration order, so callers may modify it
        // freely.
        return new int[] { 0x0, 0x1, 0x2, 0x8, 0x10, 0x20, 0x40, 0x100, 0x200, 0x400, 0x800, 0x1000, 0x2000 };
    }
}
