/*
 * Maps the three outcomes of evaluating an IF field condition to int codes and converts between
 * codes and names; getName and fromName round-trip the upper-case names, while toString gives
 * mixed-case text.
 */
package com.drarorel.tika.asp.words;

/**
 * Specifies the result of evaluating the condition of an IF field.
 *
 */
public final class FieldIfComparisonResult
{
    private FieldIfComparisonResult() { }

    public static String getName(int fieldIfComparisonResult)
    {
        return switch (fieldIfComparisonResult)
        {
            case ERROR -> "ERROR";
            case TRUE -> "TRUE";
            case FALSE -> "FALSE";
            // Any other int, such as 3 or -1, returns this message instead of throwing.
            default -> "Unknown FieldIfComparisonResult value.";
        };
    }

    public static String toString(int fieldIfComparisonResult) {
        return switch (fieldIfComparisonResult)
        {
            case ERROR -> "Error";
            case TRUE -> "True";
            case FALSE -> "False";
            default -> "Unknown FieldIfComparisonResult value.";
        };
    }

    /**
     * Matching is exact and case-sensitive, so "True" from toString throws rather than returning
     * 1.
     */
    public static int fromName(String fieldIfComparisonResultName) throws IllegalArgumentException
    {
        if ("ERROR".equals(fieldIfComparisonResultName))
            return ERROR;

        if ("TRUE".equals(fieldIfComparisonResultName))
            return TRUE;

        if ("FALSE".equals(fieldIfComparisonResultName))
            return FALSE;

        throw new IllegalArgumentException("Unknown FieldIfComparisonResult name.");
    }

    /**
     * A new array on each call, so callers may change it freely.
     */
    public static int[] getValues() { return new int[] { ERROR, TRUE, FALSE }; }

    /**
     * The IF field condition couldn't be evaluated.
     */
    public static final int ERROR = 0;

    /**
     * The IF field condition is true.
     */
    public static final int TRUE = 1;

    /**
     * The IF field condition is false.
     */
    public static final int FALSE = 2;

    /**
     * Counts the constants, so it must change if a code is added.
     */
    public static final int length = 3;
}
