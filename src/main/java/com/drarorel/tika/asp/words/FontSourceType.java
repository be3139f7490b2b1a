/*
 * Int constants for the five kinds of font source, with conversions between a value, its constant
 * name and a display string.
 */
package com.drarorel.tika.asp.words;

/**
 * Enumeration FontSourceType.
 */
public final class FontSourceType
{
    private FontSourceType()
    {
    }

    /**
     * Font source for a font file path.
     */
    public static final int FONT_FILE = 0;
    /**
     * Font source for the path to a folder.
     */
    public static final int FONTS_FOLDER = 1;
    /**
     * Font source for font data in a memory buffer.
     */
    public static final int MEMORY_FONT = 2;
    /**
     * Font source for the system fonts.
     */
    public static final int SYSTEM_FONTS = 3;
    /**
     * Font source for a font stream.
     */
    public static final int FONT_STREAM = 4;

    /**
     * Equals the number of constants; the values run from 0 to 4, so a value v is known exactly
     * when 0 <= v < length.
     */
    public static final int length = 5;

    public static String getName(int value)
    {
        switch (value)
        {
            case FONT_FILE:
                return "FONT_FILE";

            case FONTS_FOLDER:
                return "FONTS_FOLDER";

            case MEMORY_FONT:
                return "MEMORY_FONT";

            case SYSTEM_FONTS:
                return "SYSTEM_FONTS";

            case FONT_STREAM:
                return "FONT_STREAM";

            default:
                // Any value outside 0 to 4 returns this message instead of throwing.
                return "Unknown FontSourceType value.";
        }
    }

    /**
     * Gives the display spelling, such as "FontsFolder" for FONTS_FOLDER, which differs from the
     * constant name that getName returns.
     */
    public static String toString(int value)
    {
        switch (value)
        {
            case FONT_FILE:
                return "FontFile";

            case FONTS_FOLDER:
                return "FontsFolder";

            case MEMORY_FONT:
                return "MemoryFont";

            case SYSTEM_FONTS:
                return "SystemFonts";

            case FONT_STREAM:
                return "FontStream";

            default:
                return "Unknown FontSourceType value.";
        }
    }

    /**
     * Only exact constant names are accepted; display strings from toString and null throw
     * IllegalArgumentException, so toString output cannot be read back here.
     */
    public static int fromName(String name)
    {
        if ("FONT_FILE".equals(name))
        {
            return FONT_FILE;
        }
        if ("FONTS_FOLDER".equals(name))
        {
            return FONTS_FOLDER;
        }
        if ("MEMORY_FONT".equals(name))
        {
            return MEMORY_FONT;
        }
        if ("SYSTEM_FONTS".equals(name))
        {
            return SYSTEM_FONTS;
        }
        if ("FONT_STREAM".equals(name))
        {
            return FONT_STREAM;
        }
        throw new IllegalArgumentException("Unknown FontSourceType name.");
    }

    public static int[] getValues()
    {
        // Listed in value order, so position i holds value i.
        return new int[]{
                FONT_FILE,
                FONTS_FOLDER,
                MEMORY_FONT,
                SYSTEM_FONTS,
                FONT_STREAM
        };
    }
}
