package com.drarorel.tika.asp.words;

/**
 Specifies how trailing spaces are handled.

*/
public final class TxtTrailingSpacesOptions
{
    /**
     * Constants holder; not instantiable.
     */
    private TxtTrailingSpacesOptions() { }
    /** 
	 Remove trailing spaces for each line.

	 This is the default value.
	*/
	public static final int TRIM = 0;

	/** 
	 Preserve trailing spaces for each line.
	*/
	public static final int PRESERVE = 1;

    /**
     * Two values, 0 and 1, so length also bounds them.
     */
    public static final int length = 2;

    /** Gets a enum element name. 
        @param txtTrailingSpacesOptions Enum item value.
        @return A enum element name or unknown TxtTrailingSpacesOptions value message. */

    public static String getName(int txtTrailingSpacesOptions)
    {
        // Unknown ints get a message string instead of an exception.
        switch (txtTrailingSpacesOptions)
        {
            case TxtTrailingSpacesOptions.TRIM:
                return "TRIM";
            case TxtTrailingSpacesOptions.PRESERVE:
                return "PRESERVE";
        }

        return "Unknown TxtTrailingSpacesOptions value.";
    }

    /** Turns a enum element value to a Pascal friendly string. 
        @param txtTrailingSpacesOptions Enum item value.
        @return A enum element pascal friendly string or unknown TxtTrailingSpacesOptions value message. */

    public static String toString(int txtTrailingSpacesOptions)
    {
        // PascalCase form, e.g. PRESERVE gives "Preserve". fromName does not accept it.
        switch (txtTrailingSpacesOptions)
        {
            case TxtTrailingSpacesOptions.TRIM:
                return "Trim";
            case TxtTrailingSpacesOptions.PRESERVE:
                return "Preserve";
        }

        return "Unknown TxtTrailingSpacesOptions value.";
    }

    /** Turns a enum element name string to a enum element value. 
        @param txtTrailingSpacesOptionsName Enum item name string.
        @return A enum element value or a exception. */

    public static int fromName(String txtTrailingSpacesOptionsName)
    {
        // Only exact upper-case names match; anything else, including null, throws
        // IllegalArgumentException.
        if ("TRIM".equals(txtTrailingSpacesOptionsName))
            return TxtTrailingSpacesOptions.TRIM;
        else if ("PRESERVE".equals(txtTrailingSpacesOptionsName))
            return TxtTrailingSpacesOptions.PRESERVE;

        throw new IllegalArgumentException("Unknown TxtTrailingSpacesOptions name.");
    }

    /** Gets a enum all elements value. */

    public static int[] getValues()
    {
        // New array each call, ordered by value.
        return new int[] { TxtTrailingSpacesOptions.TRIM, TxtTrailingSpacesOptions.PRESERVE };
    }
}
