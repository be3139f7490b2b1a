package com.drarorel.tika.asp.words;

/**
 * Integer constants used in place of a Java enum. Valid values are 0..2, and length is 3.
 */
public final class HtmlMetafileFormat
{
    /**
     * Save Metafiles as Png.
     */
    public static final int PNG = 0;

    /**
     * Save Metafiles as Svg.
     */
    public static final int SVG = 1;

    /**
     * Save Metafiles as EMF or WMF.
     */
    public static final int EMF_OR_WMF = 2;

    /**
     * Represents the length of the enum.
     */
    public static final int length = 3;

    // Ensure noone can instantiate this class.
    private HtmlMetafileFormat()
    {
    }

    /**
     * Gets name of enum value.
     * @param htmlMetafileFormat The enum value.
     * @return The enum name.
     */
    public static String getName(int htmlMetafileFormat)
    {
        // Returns the constant's identifier. An unknown value yields a message string instead of
        // throwing.
        switch (htmlMetafileFormat)
        {
            case PNG:
            {
                return "PNG";
            }
            case SVG:
            {
                return "SVG";
            }
            case EMF_OR_WMF:
            {
                return "EMF_OR_WMF";
            }
        }

        return "Unknown HtmlMetafileFormat value.";
    }

    /**
     * Returns a display form such as "EmfOrWmf", which differs from getName. fromName does not
     * accept this form.
     */
    public static String toString(int htmlMetafileFormat)
    {
        switch (htmlMetafileFormat)
        {
            case PNG:
            {
                return "Png";
            }
            case SVG:
            {
                return "Svg";
            }
            case EMF_OR_WMF:
            {
                return "EmfOrWmf";
            }
        }

        return "Unknown HtmlMetafileFormat value.";
    }

    /**
     * Gets the value of the enum of the corresponding name.
     * @param htmlMetafileFormatName  Name of the enum value.
     * @return The value of the given name.
     */
    public static int fromName(String htmlMetafileFormatName)
    {
        // Case-sensitive exact match against the getName form. Null or any other string falls
        // through to the exception.
        if ("PNG".equals(htmlMetafileFormatName))
            return PNG;
        else if ("SVG".equals(htmlMetafileFormatName))
            return SVG;
        else if ("EMF_OR_WMF".equals(htmlMetafileFormatName))
            return EMF_OR_WMF;

        throw new IllegalArgumentException("Unknown HtmlMetafileFormat name.");
    }

    /**
     * Returns the integer values
     * @return The enum values.
     */
    public static int[] getValues()
    {
        // A new array on each call, so a caller modifying it affects no one else.
        return new int[] {
             PNG,
             SVG,
             EMF_OR_WMF};
    }
}
