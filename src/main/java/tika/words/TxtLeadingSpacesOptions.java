/*
 * Maps the leading-space handling codes 0 to 2 to and from names, with upper-case names from
 * getName and mixed-case names from toString.
 */
package tika.words;

/**
 * Specifies the behavior while reading leading spaces in paragraphs and list items.
 */
public final class TxtLeadingSpacesOptions
{
    private TxtLeadingSpacesOptions()
    {
    }

    /**
     * Codes outside 0 to 2 return an "Unknown" message string, not an exception.
     */
    public static String getName(int value)
    {
        switch(value)
        {
            case 0:
                return "CONVERT_TO_INDENT";
            case 1:
                return "TRIM";
            case 2:
                return "PRESERVE";
            default:
                return "Unknown TxtLeadingSpacesOptions value.";
        }
    }

    /**
     * For example, 0 gives "ConvertToIndent" here and "CONVERT_TO_INDENT" from getName.
     */
    public static String toString(int value)
    {
        switch (value)
        {
            case 0:
                return "ConvertToIndent";
            case 1:
                return "Trim";
            case 2:
                return "Preserve";
            default:
                return "Unknown TxtLeadingSpacesOptions value.";
        }
    }

    /**
     * Only the upper-case getName forms are accepted, case-sensitively; anything else, including
     * null, throws.
     */
    public static int fromName(String name)
    {
        if ("CONVERT_TO_INDENT".equals(name))
            return 0;
        if ("TRIM".equals(name))
            return 1;
        if ("PRESERVE".equals(name))
            return 2;

        throw new IllegalArgumentException("Unknown TxtLeadingSpacesOptions name.");
    }

    /**
     * A new array is returned on each call, in code order.
     */
    public static int[] getValues()
    {
        return new int[]{
            CONVERT_TO_INDENT,
            TRIM,
            PRESERVE
        };
    }

    /**
     * Leading spaces are converted to a left indent.
     */
    public static final int CONVERT_TO_INDENT = 0;
    /**
     * Leading spaces are trimmed.
     */
    public static final int TRIM = 1;
    /**
     * Spaces are preserved as text.
     */
    public static final int PRESERVE = 2;
    /**
     * Equals the number of constants, one more than the highest code.
     */
    public static final int length = 3;

}
