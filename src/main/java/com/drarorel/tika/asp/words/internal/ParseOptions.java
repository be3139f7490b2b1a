package com.drarorel.tika.asp.words.internal;

/**
 * Contains options that control how JSON data is interpreted when being read into a
 * DataTable or DataSet.
 */
public final class ParseOptions
{
    /**
     * Initializes a new instance of the ParseOptions class.
     *
     * @param simpleValueParseMode Explicitly defines how to parse simple values, that
     * represent by a string.
     * @param exactDateTimeParseFormat Specifies the exact representation of a
     * datetime value as JSON target.
     */
    public ParseOptions(int simpleValueParseMode, String exactDateTimeParseFormat)
    {
        // Only modes 0 and 1 are accepted, and anything else throws before any field is set. Mode
        // 1 makes the reader produce simple values and drives type-code inference.
        switch (simpleValueParseMode)
        {
            case 0:
            case 1:
                this.simpleValueParseMode = simpleValueParseMode;
                this.exactDateTimeParseFormat = exactDateTimeParseFormat;
                break;
            default:
                throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: simpleValueParseMode");
        }
    }

    /**
     * Used only for DEFAULT, which leaves mode 0 and a null date format.
     */
    private ParseOptions()
    {
    }

    /**
     * Explicitly defines how to parse simple values, that represent by a string.
     */
    public final int getSimpleValueParseMode()
    {
        return simpleValueParseMode;
    }
    private int simpleValueParseMode;

    /**
     * Specifies the exact representation of a datetime value as JSON target.
     */
    public final String getExactDateTimeParseFormat()
    {
        return exactDateTimeParseFormat;
    }
    private String exactDateTimeParseFormat;

    /**
     * This field is public and not final, and every reader given null options uses whatever it
     * holds.
     */
    public static ParseOptions DEFAULT = new ParseOptions();
}
