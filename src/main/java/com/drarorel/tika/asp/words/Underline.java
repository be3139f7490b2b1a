package com.drarorel.tika.asp.words;

/**
 Determines the type of underline.
*/
public final class Underline
{
    /**
     * Constants holder; never instantiated.
     */
    private Underline() { }
    /** 
	 Specifies no underline.
	*/
	public static final int NONE = 0;

	/** 
	 Specifies a single underline.
	*/
	public static final int SINGLE = 1;

	/** 
	 Specifies a single underline on words only - spaces are not underlined.
	*/
	public static final int WORDS = 2;

	/** 
	 Specifies a double underline.
	*/
	public static final int DOUBLE = 3;

	/** 
	 Specifies a dotted underline.
	*/
	public static final int DOTTED = 4;

	/** 
	 Specifies a thick underline.
	*/
	public static final int THICK = 6;

	/** 
	 Specifies a dashed underline.
	*/
	public static final int DASH = 7;

	/** 
	 Specifies a long dashed underline.
	*/
	public static final int DASH_LONG = 39;

	/** 
	 Specifies an underline with alternating dots and dashes.
	*/
	public static final int DOT_DASH = 9;

	/** 
	 Specifies an underline with repeating dot, dot, dash sequence.
	*/
	public static final int DOT_DOT_DASH = 10;

	/** 
	 Specifies a wavy underline.
	*/
	public static final int WAVY = 11;

	/** 
	 Specifies a dotted underline (Heavy).
	*/
	public static final int DOTTED_HEAVY = 20;

	/** 
	 Specifies a dashed underline (Heavy).
	*/
	public static final int DASH_HEAVY = 23;

	/** 
	 Specifies a long dashed underline (Heavy).
	*/
	public static final int DASH_LONG_HEAVY = 55;

	/** 
	 Specifies an underline with alternating dots and dashes (Heavy).
	*/
	public static final int DOT_DASH_HEAVY = 25;

	/** 
	 Specifies an underline with repeating dot, dot, dash sequence (Heavy).
	*/
	public static final int DOT_DOT_DASH_HEAVY = 26;

	/** 
	 Specifies a wavy underline (Heavy).
	*/
	public static final int WAVY_HEAVY = 27;

	/** 
	 Specifies a wavy double underline.
	*/
	public static final int WAVY_DOUBLE = 43;

    /**
     * Counts the 18 defined styles, not the largest value. The values are sparse (5, 8 and 12 to
     * 19 are among the unused ones, DASH_LONG is 39 and DASH_LONG_HEAVY is 55), so neither length
     * nor a value can be used to size or index an array by value.
     */
    public static final int length = 18;

    /** Gets a enum element name. 
        @param underline Enum item value.
        @return A enum element name or unknown Underline value message. */

    public static String getName(int underline)
    {
        // Unknown ints, including gaps such as 5, return a message rather than throwing.
        switch (underline)
        {
            case Underline.NONE:
                return "NONE";
            case Underline.SINGLE:
                return "SINGLE";
            case Underline.WORDS:
                return "WORDS";
            case Underline.DOUBLE:
                return "DOUBLE";
            case Underline.DOTTED:
                return "DOTTED";
            case Underline.THICK:
                return "THICK";
            case Underline.DASH:
                return "DASH";
            case Underline.DASH_LONG:
                return "DASH_LONG";
            case Underline.DOT_DASH:
                return "DOT_DASH";
            case Underline.DOT_DOT_DASH:
                return "DOT_DOT_DASH";
            case Underline.WAVY:
                return "WAVY";
            case Underline.DOTTED_HEAVY:
                return "DOTTED_HEAVY";
            case Underline.DASH_HEAVY:
                return "DASH_HEAVY";
            case Underline.DASH_LONG_HEAVY:
                return "DASH_LONG_HEAVY";
            case Underline.DOT_DASH_HEAVY:
                return "DOT_DASH_HEAVY";
            case Underline.DOT_DOT_DASH_HEAVY:
                return "DOT_DOT_DASH_HEAVY";
            case Underline.WAVY_HEAVY:
                return "WAVY_HEAVY";
            case Underline.WAVY_DOUBLE:
                return "WAVY_DOUBLE";
        }

        return "Unknown Underline value.";
    }

    /** Turns a enum element value to a Pascal friendly string. 
        @param underline Enum item value.
        @return A enum element pascal friendly string or unknown Underline value message. */

    public static String toString(int underline)
    {
        // PascalCase form, e.g. DOT_DOT_DASH_HEAVY gives "DotDotDashHeavy". fromName does not read
        // this form back.
        switch (underline)
        {
            case Underline.NONE:
                return "None";
            case Underline.SINGLE:
                return "Single";
            case Underline.WORDS:
                return "Words";
            case Underline.DOUBLE:
                return "Double";
            case Underline.DOTTED:
                return "Dotted";
            case Underline.THICK:
                return "Thick";
            case Underline.DASH:
                return "Dash";
            case Underline.DASH_LONG:
                return "DashLong";
            case Underline.DOT_DASH:
                return "DotDash";
            case Underline.DOT_DOT_DASH:
                return "DotDotDash";
            case Underline.WAVY:
                return "Wavy";
            case Underline.DOTTED_HEAVY:
                return "DottedHeavy";
            case Underline.DASH_HEAVY:
                return "DashHeavy";
            case Underline.DASH_LONG_HEAVY:
                return "DashLongHeavy";
            case Underline.DOT_DASH_HEAVY:
                return "DotDashHeavy";
            case Underline.DOT_DOT_DASH_HEAVY:
                return "DotDotDashHeavy";
            case Underline.WAVY_HEAVY:
                return "WavyHeavy";
            case Underline.WAVY_DOUBLE:
                return "WavyDouble";
        }

        return "Unknown Underline value.";
    }

    /** Turns a enum element name string to a enum element value. 
        @param underlineName Enum item name string.
        @return A enum element value or a exception. */

    public static int fromName(String underlineName)
    {
        // A chain of exact, case-sensitive comparisons against the getName strings. Null or a
        // PascalCase name ends in IllegalArgumentException.
        if ("NONE".equals(underlineName))
            return Underline.NONE;
        else if ("SINGLE".equals(underlineName))
            return Underline.SINGLE;
        else if ("WORDS".equals(underlineName))
            return Underline.WORDS;
        else if ("DOUBLE".equals(underlineName))
            return Underline.DOUBLE;
        else if ("DOTTED".equals(underlineName))
            return Underline.DOTTED;
        else if ("THICK".equals(underlineName))
            return Underline.THICK;
        else if ("DASH".equals(underlineName))
            return Underline.DASH;
        else if ("DASH_LONG".equals(underlineName))
            return Underline.DASH_LONG;
        else if ("DOT_DASH".equals(underlineName))
            return Underline.DOT_DASH;
        else if ("DOT_DOT_DASH".equals(underlineName))
            return Underline.DOT_DOT_DASH;
        else if ("WAVY".equals(underlineName))
            return Underline.WAVY;
        else if ("DOTTED_HEAVY".equals(underlineName))
            return Underline.DOTTED_HEAVY;
        else if ("DASH_HEAVY".equals(underlineName))
            return Underline.DASH_HEAVY;
        else if ("DASH_LONG_HEAVY".equals(underlineName))
            return Underline.DASH_LONG_HEAVY;
        else if ("DOT_DASH_HEAVY".equals(underlineName))
            return Underline.DOT_DASH_HEAVY;
        else if ("DOT_DOT_DASH_HEAVY".equals(underlineName))
            return Underline.DOT_DOT_DASH_HEAVY;
        else if ("WAVY_HEAVY".equals(underlineName))
            return Underline.WAVY_HEAVY;
        else if ("WAVY_DOUBLE".equals(underlineName))
            return Underline.WAVY_DOUBLE;

        throw new IllegalArgumentException("Unknown Underline name.");
    }

    /** Gets a enum all elements value. */

    public static int[] getValues()
    {
        // Ordered as declared, not by value: DASH_LONG (39) sits before DOT_DASH (9). A new array
        // is returned on each call.
        return new int[] { Underline.NONE, Underline.SINGLE, Underline.WORDS, Underline.DOUBLE, Underline.DOTTED, Underline.THICK, Underline.DASH, Underline.DASH_LONG, Underline.DOT_DASH, Underline.DOT_DOT_DASH, Underline.WAVY, Underline.DOTTED_HEAVY, Underline.DASH_HEAVY, Underline.DASH_LONG_HEAVY, Underline.DOT_DASH_HEAVY, Underline.DOT_DOT_DASH_HEAVY, Underline.WAVY_HEAVY, Underline.WAVY_DOUBLE };
    }
}
