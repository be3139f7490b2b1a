package com.drarorel.tika.asp.words;

/**
 * Specifies the culture source used when updating fields.
 */
public final class FieldUpdateCultureSource
{
    /**
     * This class holds only int constants and cannot be instantiated.
     */
    private FieldUpdateCultureSource() {}

    /**
     * The culture of the current thread is used.
     */
    public static final int CURRENT_THREAD = 0;

    /**
     * The culture of a field is used.
     */
    public static final int FIELD_CODE = 1;

    /**
     * Gets the raw name of a {@link FieldUpdateCultureSource} constant.
     */
    public static String getName(int fieldUpdateCultureSource)
    {
        switch (fieldUpdateCultureSource)
        {
            case CURRENT_THREAD: return "CURRENT_THREAD";
            case FIELD_CODE: return "FIELD_CODE";
            // An unknown value returns a message string instead of throwing. fromName, by
            // contrast, throws.
            default: return "Unknown FieldUpdateCultureSource value.";
        }
    }

    /**
     * Gets a string describing a {@link FieldUpdateCultureSource} constant.
     */
    public static String toString(int fieldUpdateCultureSource)
    {
        switch (fieldUpdateCultureSource)
        {
            case CURRENT_THREAD: return "CurrentThread";
            case FIELD_CODE: return "FieldCode";
            default: return "Unknown FieldUpdateCultureSource value.";
        }
    }

    /**
     * Gets a {@link FieldUpdateCultureSource} constant from its name.
     */
    public static int fromName(String fieldUpdateCultureSourceName)
    {
        // The match is exact and case-sensitive. "current_thread" and null both reach the
        // exception.
        if ("CURRENT_THREAD".equals(fieldUpdateCultureSourceName))
            return CURRENT_THREAD;
        if ("FIELD_CODE".equals(fieldUpdateCultureSourceName))
            return FIELD_CODE;
        throw new IllegalArgumentException("Unknown FieldUpdateCultureSource name.");
    }

    /**
     * The non-negative length of the enumeration's values.
     */
    public static final int length = 2;

    /**
     * Gets a copy of the {@link FieldUpdateCultureSource} constants.
     */
    public static int[] getValues()
    {
        // A new array is built on every call, so callers may modify it.
        return new int[]
                {
                        CURRENT_THREAD,
                        FIELD_CODE
                };
    }
}
