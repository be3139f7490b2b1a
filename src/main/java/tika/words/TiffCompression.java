/*
 * Maps the TIFF compression codes 0 to 4 to and from their names. getName gives upper-case
 * constant names, toString gives mixed-case display names, and fromName accepts only the getName
 * form.
 */
package tika.words;

/**
 * Specifies the compression method used when saving images into TIFF format.
 */
public final class TiffCompression
{
    private TiffCompression()
    {
    }

    /**
     * Values outside 0 to 4 return an "Unknown" message string instead of throwing.
     */
    public static String getName(int value)
    {
        switch(value)
        {
            case 0:
                return "NONE";
            case 1:
                return "RLE";
            case 2:
                return "LZW";
            case 3:
                return "CCITT_3";
            case 4:
                return "CCITT_4";
            default:
                return "Unknown TiffCompression value.";
        }
    }

    /**
     * Same codes as getName in mixed case, for example 3 gives "Ccitt3" where getName gives
     * "CCITT_3".
     */
    public static String toString(int value)
    {
        switch (value)
        {
            case 0:
                return "None";
            case 1:
                return "Rle";
            case 2:
                return "Lzw";
            case 3:
                return "Ccitt3";
            case 4:
                return "Ccitt4";
            default:
                return "Unknown TiffCompression value.";
        }
    }

    /**
     * Matching is exact and case-sensitive, so "Lzw" or null throws.
     */
    public static int fromName(String name)
    {
        if ("NONE".equals(name))
            return 0;
        if ("RLE".equals(name))
            return 1;
        if ("LZW".equals(name))
            return 2;
        if ("CCITT_3".equals(name))
            return 3;
        if ("CCITT_4".equals(name))
            return 4;

        // Unlike getName, a name that matches no constant is an error, not a message string.
        throw new IllegalArgumentException("Unknown TiffCompression name.");
    }

    /**
     * A new array in ascending code order is built on each call.
     */
    public static int[] getValues()
    {
        return new int[]{
            NONE,
            RLE,
            LZW,
            CCITT_3,
            CCITT_4
        };
    }

    /**
     * No compression is used.
     */
    public static final int NONE = 0;
    /**
     * Run-length encoding is used.
     */
    public static final int RLE = 1;
    /**
     * Lempel-Ziv-Welch compression is used.
     */
    public static final int LZW = 2;
    /**
     * CCITT Group 3 fax encoding is used.
     */
    public static final int CCITT_3 = 3;
    /**
     * CCITT Group 4 fax encoding is used.
     */
    public static final int CCITT_4 = 4;
    /**
     * Counts the constants, one more than the highest code.
     */
    public static final int length = 5;

}
