package com.drarorel.tika.asp.words;

/**
 * Specifies the type of calendar to use for date field formatting.
 */
public final class CalendarType
{
    private CalendarType()
    {
    }

    /**
     * Ordinal value of GREGORIAN.
     */
    public static final int GREGORIAN = 0;

    /**
     * Ordinal value of HIJRI.
     */
    public static final int HIJRI = 1;

    /**
     * Ordinal value of HEBREW.
     */
    public static final int HEBREW = 2;

    /**
     * Ordinal value of SAKA_ERA.
     */
    public static final int SAKA_ERA = 3;

    /**
     * Ordinal value of UM_AL_QURA.
     */
    public static final int UM_AL_QURA = 4;

    /**
     * The number of elements in the enumeration.
     */
    public static final int length = 5;

    /**
     * Returns the name of the constant whose value is the specified int.
     */
    public static String getName(int calendarType)
    {
        // An unknown value returns a message string here and does not throw, unlike fromName.
        switch (calendarType)
        {
            case GREGORIAN:
                return "GREGORIAN";
            case HIJRI:
                return "HIJRI";
            case HEBREW:
                return "HEBREW";
            case SAKA_ERA:
                return "SAKA_ERA";
            case UM_AL_QURA:
                return "UM_AL_QURA";
            default:
                return "Unknown CalendarType value.";
        }
    }

    /**
     * Returns a mixed-case form that differs from getName, for example "SakaEra" against
     * "SAKA_ERA".
     */
    public static String toString(int calendarType)
    {
        switch (calendarType)
        {
            case GREGORIAN:
                return "Gregorian";
            case HIJRI:
                return "Hijri";
            case HEBREW:
                return "Hebrew";
            case SAKA_ERA:
                return "SakaEra";
            case UM_AL_QURA:
                return "UmAlQura";
            default:
                return "Unknown CalendarType value.";
        }
    }

    /**
     * Returns the int constant in CalendarType class which corresponds to the specified name (a member
     * of this enumeration must have a name that matches the search string exactly).
     */
    public static int fromName(String calendarTypeName)
    {
        // Only the exact upper-case names returned by getName are accepted. The mixed-case text
        // from toString, such as "Gregorian", throws, and so does null.
        if ("GREGORIAN".equals(calendarTypeName)) return GREGORIAN;
        if ("HIJRI".equals(calendarTypeName)) return HIJRI;
        if ("HEBREW".equals(calendarTypeName)) return HEBREW;
        if ("SAKA_ERA".equals(calendarTypeName)) return SAKA_ERA;
        if ("UM_AL_QURA".equals(calendarTypeName)) return UM_AL_QURA;
        throw new IllegalArgumentException("Unknown CalendarType name.");
    }
    
    /**
     * A new array is built on each call, so callers may change it without affecting other callers.
     */
    public static int[] getValues()
    {
    	return new int[]{GREGORIAN, HIJRI, HEBREW, SAKA_ERA, UM_AL_QURA};
    }
}
