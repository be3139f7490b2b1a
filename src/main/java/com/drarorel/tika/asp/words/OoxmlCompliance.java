package com.drarorel.tika.asp.words;

/**Specifies the version and optional conformance class of the ECMA 376 document format that will be used by the OoxmlSaveOptions class.*/
public final class OoxmlCompliance
{
    /**
 Uses the 2006 version of the ECMA 376 standard.
 */
    public static final int ECMA_376_2006 = 0;
    /**
 Uses the 2008 version of the ISO 29500 standard, Transitional conformance class.
 */
    public static final int ISO_29500_2008_TRANSITIONAL = 1;
    /**
 Uses the 2008 version of the ISO 29500 standard, Strict conformance class.
 */
    public static final int ISO_29500_2008_STRICT = 2;
    /**
     * The values 0 to 2 are contiguous, so a value v is valid exactly when 0 <= v < length.
     */
    public static final int length = 3;

    private OoxmlCompliance() { }

    /**
 Returns the name of the enum field that has the specified value.
 */
    public static String getName(final int ooxmlCompliance)
{
// Unknown values return a message string instead of throwing.
switch (ooxmlCompliance) {
            case ECMA_376_2006:
                return "ECMA_376_2006";
            case ISO_29500_2008_TRANSITIONAL:
                return "ISO_29500_2008_TRANSITIONAL";
            case ISO_29500_2008_STRICT:
                return "ISO_29500_2008_STRICT";
            default:
                return "Unknown OoxmlCompliance value.";
        }
    }
    /**
 Returns the string representation of the value.
 */
    public static String toString(final int ooxmlCompliance)
{
// Gives mixed-case forms that differ from getName, and fromName does not accept them.
switch (ooxmlCompliance) {
            case ECMA_376_2006:
                return "Ecma376_2006";
            case ISO_29500_2008_TRANSITIONAL:
                return "Iso29500_2008_Transitional";
            case ISO_29500_2008_STRICT:
                return "Iso29500_2008_Strict";
            default:
                return "Unknown OoxmlCompliance value.";
        }
    }
    /**
 Gets the value of the specified enum field name.
 */
    public static int fromName(final String ooxmlComplianceName)
{
// Names must match exactly and are case-sensitive; null falls through to the exception.
if ("ECMA_376_2006".equals(ooxmlComplianceName)) { return ECMA_376_2006; }
if ("ISO_29500_2008_TRANSITIONAL".equals(ooxmlComplianceName)) { return ISO_29500_2008_TRANSITIONAL; }
if ("ISO_29500_2008_STRICT".equals(ooxmlComplianceName)) { return ISO_29500_2008_STRICT; }
throw new IllegalArgumentException("Unknown OoxmlCompliance name.");

    }
    /**
 List of all values of the enum.
 */
    public static int[] getValues()
{
// Listed in ascending value order, so each index equals its value.
return new int[] { ECMA_376_2006, ISO_29500_2008_TRANSITIONAL, ISO_29500_2008_STRICT };
    }

}
