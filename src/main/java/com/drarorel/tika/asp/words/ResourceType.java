/*
 * Int constants for three resource kinds, with conversions between a value and two text forms.
 * getName gives the upper-case constant name, and fromName can parse that form back. toString
 * gives a mixed-case display form, which fromName does not accept.
 */
package com.drarorel.tika.asp.words;

public final class ResourceType
{
    private ResourceType()
    {

    }

    /**
     * The values run from 0 to 2 with no gaps, so length is both the count of values and an
     * exclusive upper bound for range checks.
     */
    public final static int IMAGE = 0;
    public final static int CSS_STYLE_SHEET = 1;
    public final static int DOCUMENT = 2;

    /**
     * This field indicates the length of all Type fields.
     */
    public final static int length = 3;

    public static String getName(int resourceType)
    {
        switch (resourceType)
        {
            case IMAGE:{
                return "IMAGE";
            }
            case CSS_STYLE_SHEET:{
                return "CSS_STYLE_SHEET";
            }
            case DOCUMENT:{
                return "DOCUMENT";
            }
            default:
                // Any value outside 0 to 2, negatives included, returns this message text instead
                // of throwing.
                return "Unknown ResourceType value.";
        }
    }

    public static String toString(int resourceType)
    {
        switch (resourceType)
        {
            case IMAGE:{
                return "Image";
            }
            case CSS_STYLE_SHEET:{
                return "CssStyleSheet";
            }
            case DOCUMENT:{
                return "Document";
            }
            default:
                return "Unknown ResourceType value.";
        }
    }

    public static int fromName(String resourceTypeName)
    {
        if ("IMAGE".equals(resourceTypeName))
            return IMAGE;
        if ("CSS_STYLE_SHEET".equals(resourceTypeName))
            return CSS_STYLE_SHEET;
        if ("DOCUMENT".equals(resourceTypeName))
            return DOCUMENT;

        // Matching is exact and case-sensitive, so the display form "Image" from toString and a
        // null name both reach this throw.
        throw new IllegalArgumentException("Unknown ResourceType name.");
    }

    public static int[] getValues()
    {
        return new int[]{
                IMAGE,
                CSS_STYLE_SHEET,
                DOCUMENT
        };
    }
}
