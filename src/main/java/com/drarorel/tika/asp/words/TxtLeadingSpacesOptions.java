package com.drarorel.tika.asp.words;

/**
 Specifies how leading spaces are handled when detecting and formatting paragraph indents.

*/
public final class TxtLeadingSpacesOptions
{
    /**
     * Constants holder; never instantiated.
     */
    private TxtLeadingSpacesOptions() { }

	/** 
	 Detect the indent level and convert to left indent.
	 
	 <p>This is the default value.</p>
	*/
	public static final int CONVERT_TO_INDENT = 0;

	/** 
	 Trim the spaces and represent the paragraph without indent.
	*/
	public static final int TRIM = 1;

	/** 
	 Preserve the spaces.
	*/
	public static final int PRESERVE = 2;

    /**
     * Number of values. The values run 0 to 2 here, so length also bounds them.
     */
    public static final int length = 3;

    /** Gets a enum element name. 
        @param txtLeadingSpacesOptions Enum item value.
        @return A enum element name or unknown TxtLeadingSpacesOptions value message. */

    public static String getName(int txtLeadingSpacesOptions)
    {
        // Gives the constant name, e.g. 1 gives "TRIM". Any other int gives the unknown-value
        // text.
        switch (txtLeadingSpacesOptions)
        {
            case TxtLeadingSpacesOptions.CONVERT_TO_INDENT:
                return "CONVERT_TO_INDENT";
            case TxtLeadingSpacesOptions.TRIM:
                return "TRIM";
            case TxtLeadingSpacesOptions.PRESERVE:
                return "PRESERVE";
        }

        return "Unknown TxtLeadingSpacesOptions value.";
    }

    /** Turns a enum element value to a Pascal friendly string. 
        @param txtLeadingSpacesOptions Enum item value.
        @return A enum element pascal friendly string or unknown TxtLeadingSpacesOptions value message. */

    public static String toString(int txtLeadingSpacesOptions)
    {
        // PascalCase form, e.g. CONVERT_TO_INDENT gives "ConvertToIndent". fromName does not parse
        // this text back.
        switch (txtLeadingSpacesOptions)
        {
            case TxtLeadingSpacesOptions.CONVERT_TO_INDENT:
                return "ConvertToIndent";
            case TxtLeadingSpacesOptions.TRIM:
                return "Trim";
            case TxtLeadingSpacesOptions.PRESERVE:
                return "Preserve";
        }

        return "Unknown TxtLeadingSpacesOptions value.";
    }

    /** Turns a enum element name string to a enum element value. 
        @param txtLeadingSpacesOptionsName Enum item name string.
        @return A enum element value or a exception. */

    public static int fromName(String txtLeadingSpacesOptionsName)
    {
        // Only exact upper-case names match; null, "Trim" or an unknown name throws
        // IllegalArgumentException.
        if ("CONVERT_TO_INDENT".equals(txtLeadingSpacesOptionsName))
            return TxtLeadingSpacesOptions.CONVERT_TO_INDENT;
        else if ("TRIM".equals(txtLeadingSpacesOptionsName))
            return TxtLeadingSpacesOptions.TRIM;
        else if ("PRESERVE".equals(txtLeadingSpacesOptionsName))
            return TxtLeadingSpacesOptions.PRESERVE;

        throw new IllegalArgumentException("Unknown TxtLeadingSpacesOptions name.");
    }

    /** Gets a enum all elements value. */

    public static int[] getValues()
    {
        // Fresh array per call, ordered by value.
        return new int[] { TxtLeadingSpacesOptions.CONVERT_TO_INDENT, TxtLeadingSpacesOptions.TRIM, TxtLeadingSpacesOptions.PRESERVE };
    }
}
