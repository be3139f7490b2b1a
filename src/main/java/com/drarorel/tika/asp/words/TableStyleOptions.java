package com.drarorel.tika.asp.words;

import java.util.HashSet;
import java.util.Set;

/**
Specifies table style options for conditional formatting.
*/
/// <summary>
/// Specifies table style options for conditional formatting.
/// </summary>
public final class TableStyleOptions
{
    /**
    No conditional formatting is applied.
    */
    /// <summary>
    /// No conditional formatting is applied.
    /// </summary>
    public static final int NONE = 0;
    /**
    Apply the first recognized conditional table style properties to the table's first row.
    */
    /// <summary>
    /// Apply the first recognized conditional table style properties to the table's first row.
    /// </summary>
    public static final int FIRST_ROW = 0x0020;
    /**
    Apply the last recognized conditional table style properties to the table's last row.
    */
    /// <summary>
    /// Apply the last recognized conditional table style properties to the table's last row.
    /// </summary>
    public static final int LAST_ROW = 0x0040;
    /**
    Apply the first recognized conditional table style properties to the table's first column.
    */
    /// <summary>
    /// Apply the first recognized conditional table style properties to the table's first column.
    /// </summary>
    public static final int FIRST_COLUMN = 0x0080;
    /**
    Apply the last recognized conditional table style properties to the table's last column.
    */
    /// <summary>
    /// Apply the last recognized conditional table style properties to the table's last column.
    /// </summary>
    public static final int LAST_COLUMN = 0x0100;
    /**
    Apply alternate banding of the recognized conditional table style properties to
    consecutive row bands within the table.
    */
    /// <summary>
    /// Apply alternate banding of the recognized conditional table style properties to consecutive row bands within the table.
    /// </summary>
    public static final int ROW_BANDS = 0x0200;
    /**
    Apply alternate banding of the recognized conditional table style properties to
    consecutive column bands within the table.
    */
    /// <summary>
    /// Apply alternate banding of the recognized conditional table style properties to consecutive column bands within the table.
    /// </summary>
    public static final int COLUMN_BANDS = 0x0400;
    /**
    Combination of row bands and column bands.
    */
    /// <summary>
    /// Combination of row bands and column bands.
    /// </summary>
    public static final int DEFAULT_2003 = COLUMN_BANDS | ROW_BANDS;
    /**
    Default conditional formatting settings: first row, first column and row bands.
    */
    /// <summary>
    /// Default conditional formatting settings: first row, first column and row bands.
    /// </summary>
    public static final int DEFAULT = FIRST_ROW | FIRST_COLUMN | ROW_BANDS;
    /**
     * Count of named values returned by getValues, composites included. It is not a bit count, and
     * not an upper bound on valid flag combinations.
     */
    public static final int length = 9;

    /**
     * Holds only static constants and helpers, so no instances are created.
     */
    private TableStyleOptions() //Prevent direct instantiation
    {
    }

    /**
     * Gets the underlying enum member name.
     * @param value
     * @return 
    */
    public static String getName(int value)
    {
        // Matches exact values only. The two composites have their own cases: DEFAULT_2003 is
        // 0x0400 | 0x0200 = 0x0600, and DEFAULT is 0x0020 | 0x0080 | 0x0200 = 0x02A0. Any other
        // combination, such as FIRST_ROW | LAST_ROW = 0x0060, yields the unknown-value message
        // rather than an exception.
        switch (value)
        {

            case NONE:
                return "NONE";

            case FIRST_ROW:
                return "FIRST_ROW";

            case LAST_ROW:
                return "LAST_ROW";

            case FIRST_COLUMN:
                return "FIRST_COLUMN";

            case LAST_COLUMN:
                return "LAST_COLUMN";

            case ROW_BANDS:
                return "ROW_BANDS";

            case COLUMN_BANDS:
                return "COLUMN_BANDS";

            case DEFAULT_2003:
                return "DEFAULT_2003";
            case DEFAULT:
                return "DEFAULT";


            default:
                return "Unknown TableStyleOptions value.";
        }
    }
    /**
     * Gets a set of names for flags of the underlying enum.
     * @param value
     * @return 
    */
    public static Set<String> getNames(int value)
    {
        // A new mutable set is built per call, with no iteration order guaranteed.
        Set<String> output = new HashSet<>();

        // NONE (0) is named only for 0.
        if (value == NONE)
            output.add("NONE");
        if ((value & FIRST_ROW) == FIRST_ROW)
            output.add("FIRST_ROW");
        if ((value & LAST_ROW) == LAST_ROW)
            output.add("LAST_ROW");
        if ((value & FIRST_COLUMN) == FIRST_COLUMN)
            output.add("FIRST_COLUMN");
        if ((value & LAST_COLUMN) == LAST_COLUMN)
            output.add("LAST_COLUMN");
        if ((value & ROW_BANDS) == ROW_BANDS)
            output.add("ROW_BANDS");
        if ((value & COLUMN_BANDS) == COLUMN_BANDS)
            output.add("COLUMN_BANDS");
        // Composites are listed as well as their parts when all their bits are set. For 0x02A0 the
        // result is NONE, FIRST_ROW, FIRST_COLUMN, ROW_BANDS and DEFAULT.
        if ((value & DEFAULT_2003) == DEFAULT_2003)
            output.add("DEFAULT_2003");
        if ((value & DEFAULT) == DEFAULT)
            output.add("DEFAULT");

        return output;
    }

    /**
     * Converts the specified underlying flags value to human-readable string.
     * @param value
     * @return 
    */
    public static String toString(int value)
    {
        // Same exact-match rule as getName, but returns the mixed-case display form.
        switch (value)
        {
            case NONE:
                return "None";
            case FIRST_ROW:
                return "FirstRow";
            case LAST_ROW:
                return "LastRow";
            case FIRST_COLUMN:
                return "FirstColumn";
            case LAST_COLUMN:
                return "LastColumn";
            case ROW_BANDS:
                return "RowBands";
            case COLUMN_BANDS:
                return "ColumnBands";
            case DEFAULT_2003:
                return "Default2003";
            case DEFAULT:
                return "Default";
         

            default:
                return "Unknown TableStyleOptions value.";
        }
    }

    /**
     * Parses a name of the underlying enum into int value.
     * @param value
     * @return 
    */
    public static int fromName(String value)
    {
        // Case-sensitive; null or any other text falls through to the exception.
        if ("NONE".equals(value))
            return NONE;
        if ("FIRST_ROW".equals(value))
            return FIRST_ROW;
        if ("LAST_ROW".equals(value))
            return LAST_ROW;
        if ("FIRST_COLUMN".equals(value))
            return FIRST_COLUMN;
        if ("LAST_COLUMN".equals(value))
            return LAST_COLUMN;
        if ("ROW_BANDS".equals(value))
            return ROW_BANDS;
        if ("COLUMN_BANDS".equals(value))
            return COLUMN_BANDS;
       
        if ("DEFAULT_2003".equals(value))
            return DEFAULT_2003;
        if ("DEFAULT".equals(value))
            return DEFAULT;

       

        throw new IllegalArgumentException("Unknown TableStyleOptions name.");
    }

    /**
     * Parses a collection of named flags of the underlying enum into int value.
     * @param value
     * @return 
    */
    public static int fromNames(Set<String> value)
    {
        // An empty set yields 0, the value of NONE. Duplicates and overlapping composites are
        // harmless because flags are ORed together. One unknown name throws, and the partial
        // result is discarded.
        int result = 0;

        for (String item : value)
        {
            result |= fromName(item);
        }

        return result;
    }

    /**
     * Gets all values of the underlying enum.
     * @return 
    */
    public static int[] getValues()
    {
        // Order matches getName. A new array is built on each call, so callers may modify it.
        return new int[]{
            NONE,
            FIRST_ROW,
            LAST_ROW,
            FIRST_COLUMN,
            LAST_COLUMN,
            ROW_BANDS,
            COLUMN_BANDS,
            DEFAULT_2003,
            DEFAULT
        };
    }
}
