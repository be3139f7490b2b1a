/*
 * Int constants for revision colours, numbered 0 to 18 with no gaps, plus conversions between a
 * value and two text forms. getName gives the upper-case constant name, and fromName parses only
 * that form. toString gives a mixed-case form that fromName rejects. getValues lists the values in
 * numeric order, so each value's index equals the value itself.
 */
package com.drarorel.tika.asp.words;

public final class RevisionColor
{
    private RevisionColor()
    {

    }

    /**
     * The values are consecutive from 0, so a valid value v satisfies 0 <= v < length and
     * getValues()[v] == v.
     */
    public final static int AUTO = 0;
    public final static int BLACK = 1;
    public final static int BLUE = 2;
    public final static int BRIGHT_GREEN = 3;
    public final static int DARK_BLUE = 4;
    public final static int DARK_RED = 5;
    public final static int DARK_YELLOW = 6;
    public final static int GRAY_25 = 7;
    public final static int GRAY_50 = 8;
    public final static int GREEN = 9;
    public final static int PINK = 10;
    public final static int RED = 11;
    public final static int TEAL = 12;
    public final static int TURQUOISE = 13;
    public final static int VIOLET = 14;
    public final static int WHITE = 15;
    public final static int YELLOW = 16;
    public final static int NO_HIGHLIGHT = 17;
    /**
     * This is the last value. Adding a colour after it means raising length and extending both
     * switches, fromName and getValues.
     */
    public final static int BY_AUTHOR = 18;

    /**
     * Equals the number of constants above and the length of the array getValues returns.
     */
    public final static int length = 19;

    /**
     * Example: getName(5) returns "DARK_RED", and fromName("DARK_RED") gives 5 back.
     */
    public static String getName(int revisionColor)
    {
        switch (revisionColor)
        {
            case AUTO:
            {
                return "AUTO";
            }
            case BLACK:
            {
                return "BLACK";
            }
            case BLUE:
            {
                return "BLUE";
            }
            case BRIGHT_GREEN:
            {
                return "BRIGHT_GREEN";
            }
            case DARK_BLUE:
            {
                return "DARK_BLUE";
            }
            case DARK_RED:
            {
                return "DARK_RED";
            }
            case DARK_YELLOW:
            {
                return "DARK_YELLOW";
            }
            case GRAY_25:
            {
                return "GRAY_25";
            }
            case GRAY_50:
            {
                return "GRAY_50";
            }
            case GREEN:
            {
                return "GREEN";
            }
            case PINK:
            {
                return "PINK";
            }
            case RED:
            {
                return "RED";
            }
            case TEAL:
            {
                return "TEAL";
            }
            case TURQUOISE:
            {
                return "TURQUOISE";
            }
            case VIOLET:
            {
                return "VIOLET";
            }
            case WHITE:
            {
                return "WHITE";
            }
            case YELLOW:
            {
                return "YELLOW";
            }
            case NO_HIGHLIGHT:
            {
                return "NO_HIGHLIGHT";
            }
            case BY_AUTHOR:
            {
                return "BY_AUTHOR";
            }
            default:
                // Any value outside 0 to 18, negatives included, returns this text instead of
                // throwing.
                return "Unknown RevisionColor value.";
        }
    }

    /**
     * Gives the display form. For example, toString(7) returns "Gray25", which differs from
     * getName's "GRAY_25".
     */
    public static String toString(int revisionColor)
    {
        switch (revisionColor)
        {
            case AUTO:{
                return "Auto";
            }
            case BLACK:{
                return "Black";
            }
            case BLUE:{
                return "Blue";
            }
            case BRIGHT_GREEN:{
                return "BrightGreen";
            }
            case DARK_BLUE:{
                return "DarkBlue";
            }
            case DARK_RED:{
                return "DarkRed";
            }
            case DARK_YELLOW:{
                return "DarkYellow";
            }
            case GRAY_25:{
                return "Gray25";
            }
            case GRAY_50:{
                return "Gray50";
            }
            case GREEN:{
                return "Green";
            }
            case PINK:{
                return "Pink";
            }
            case RED:{
                return "Red";
            }
            case TEAL:{
                return "Teal";
            }
            case TURQUOISE:{
                return "Turquoise";
            }
            case VIOLET:{
                return "Violet";
            }
            case WHITE:{
                return "White";
            }
            case YELLOW:{
                return "Yellow";
            }
            case NO_HIGHLIGHT:{
                return "NoHighlight";
            }
            case BY_AUTHOR:{
                return "ByAuthor";
            }
            default:
                // Uses the same fallback text as getName, so both methods return identical strings
                // for unknown values.
                return "Unknown RevisionColor value.";
        }
    }

    /**
     * Tests the constant names one by one in numeric order, using exact, case-sensitive equals.
     */
    public static int fromName(String revisionColorName)
    {
        if ("AUTO".equals(revisionColorName))
            return AUTO;
        if ("BLACK".equals(revisionColorName))
            return BLACK;
        if ("BLUE".equals(revisionColorName))
            return BLUE;
        if ("BRIGHT_GREEN".equals(revisionColorName))
            return BRIGHT_GREEN;
        if ("DARK_BLUE".equals(revisionColorName))
            return DARK_BLUE;
        if ("DARK_RED".equals(revisionColorName))
            return DARK_RED;
        if ("DARK_YELLOW".equals(revisionColorName))
            return DARK_YELLOW;
        if ("GRAY_25".equals(revisionColorName))
            return GRAY_25;
        if ("GRAY_50".equals(revisionColorName))
            return GRAY_50;
        if ("GREEN".equals(revisionColorName))
            return GREEN;
        if ("PINK".equals(revisionColorName))
            return PINK;
        if ("RED".equals(revisionColorName))
            return RED;
        if ("TEAL".equals(revisionColorName))
            return TEAL;
        if ("TURQUOISE".equals(revisionColorName))
            return TURQUOISE;
        if ("VIOLET".equals(revisionColorName))
            return VIOLET;
        if ("WHITE".equals(revisionColorName))
            return WHITE;
        if ("YELLOW".equals(revisionColorName))
            return YELLOW;
        if ("NO_HIGHLIGHT".equals(revisionColorName))
            return NO_HIGHLIGHT;
        if ("BY_AUTHOR".equals(revisionColorName))
            return BY_AUTHOR;

        // Reached for null, for mixed-case text such as "DarkRed", and for any other unmatched
        // string.
        throw new IllegalArgumentException("Unknown RevisionColor name.");
    }

    public static int[] getValues()
    {
        // A new array is built on each call, so callers can modify the result without affecting
        // later calls.
        return new int[]{
                AUTO,
                BLACK,
                BLUE,
                BRIGHT_GREEN,
                DARK_BLUE,
                DARK_RED,
                DARK_YELLOW,
                GRAY_25,
                GRAY_50,
                GREEN,
                PINK,
                RED,
                TEAL,
                TURQUOISE,
                VIOLET,
                WHITE,
                YELLOW,
                NO_HIGHLIGHT,
                BY_AUTHOR
        };
    }
}
