/*
 * Defines the OOXML compliance levels as int constants 0 to 2 instead of an enum, with helpers
 * that map between values, upper-case names and display strings. getName and fromName are inverses
 * over the three names, and toString gives the mixed-case form. Unknown values yield a fixed
 * message string rather than an exception, while unknown names throw IllegalArgumentException. The
 * length field and getValues must be kept in step with the constants when one is added.
 */
package tika.words;

/// <summary>
/// Specifies a standard of an OOXML document.
/// </summary>
public final class OoxmlCompliance
{
    /**
     * Private, so the class serves only as a holder of constants.
     */
    private OoxmlCompliance() { }

    /** 
    ECMA-376 2006 standard.
    */
    public static final int ECMA_376_2006 = 0;
    /** 
    ISO/IEC 29500:2008 Transitional compliance.
    */
    public static final int ISO_29500_2008_TRANSITIONAL = 1;
    /** 
    ISO/IEC 29500:2008 Strict compliance.
    */
    public static final int ISO_29500_2008_STRICT = 2;

    /** The number of the OoxmlCompliance values. */
    public static final int length = 3;

    /// <summary>
    /// Returns the name of the specified OoxmlCompliance value.
    /// </summary>
    public static String getName(int ooxmlCompliance)
    {
        // Unmatched values, for example 3, fall through to the fixed message instead of failing.
        switch (ooxmlCompliance)
        {
        case OoxmlCompliance.ECMA_376_2006:
            return "ECMA_376_2006";
        case OoxmlCompliance.ISO_29500_2008_TRANSITIONAL:
            return "ISO_29500_2008_TRANSITIONAL";
        case OoxmlCompliance.ISO_29500_2008_STRICT:
            return "ISO_29500_2008_STRICT";
        }
        return "Unknown OoxmlCompliance value.";
    }

    /// <summary>
    /// Returns a string representation of the specified OoxmlCompliance value.
    /// </summary>
    public static String toString(int ooxmlCompliance)
    {
        switch (ooxmlCompliance)
        {
        case OoxmlCompliance.ECMA_376_2006:
            return "Ecma376_2006";
        case OoxmlCompliance.ISO_29500_2008_TRANSITIONAL:
            return "Iso29500_2008_Transitional";
        case OoxmlCompliance.ISO_29500_2008_STRICT:
            return "Iso29500_2008_Strict";
        }
        return "Unknown OoxmlCompliance value.";
    }

    /// <summary>
    /// Returns the value from corresponding name of the OoxmlCompliance enum.
    /// </summary>
    /// <exception cref="IllegalArgumentException"> when you trying to convert unknown name.</exception>
    public static int fromName(String ooxmlComplianceName)
    {
        // Matching is exact and case-sensitive, so "Ecma376_2006" from toString is rejected, and
        // null also ends in the exception.
        if ("ECMA_376_2006".equals(ooxmlComplianceName))
        {
            return OoxmlCompliance.ECMA_376_2006;
        }
        if ("ISO_29500_2008_TRANSITIONAL".equals(ooxmlComplianceName))
        {
            return OoxmlCompliance.ISO_29500_2008_TRANSITIONAL;
        }
        if ("ISO_29500_2008_STRICT".equals(ooxmlComplianceName))
        {
            return OoxmlCompliance.ISO_29500_2008_STRICT;
        }
        
        throw new IllegalArgumentException("Unknown OoxmlCompliance name.");
    }

    public static int[] getValues()
    {
        // A new array is returned on each call, so callers may modify it.
        return new int[]{ECMA_376_2006, ISO_29500_2008_TRANSITIONAL, ISO_29500_2008_STRICT};
    }
}
