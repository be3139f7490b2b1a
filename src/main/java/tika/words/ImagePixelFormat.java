package tika.words;

/**
 * <p></p>
 * @see 规范的常量类型
 */
public final class ImagePixelFormat {


    /**
     * 
     * 16 bpp (5:5:5).
     * 
     * 
     */
    public static final int FORMAT_16_BPP_RGB_555 = 0;

    /**
     * 
     * 16 bpp (5:6:5).
     * 
     * 
     */
    public static final int FORMAT_16_BPP_RGB_565 = 1;

    /**
     * 
     * 16 bpp with 1 bit of alpha and 5 bits per color.
     * 
     * 
     */
    public static final int FORMAT_16_BPP_ARGB_1555 = 2;

    /**
     * 
     * 24 bpp (8 bits per color).
     * 
     * 
     */
    public static final int FORMAT_24_BPP_RGB = 3;

    /**
     * 
     * 32 bpp (8 bits per color).
     * 
     * 
     */
    public static final int FORMAT_32_BPP_RGB = 4;

    /**
     * 
     * 32 bpp (8 bits per color and alpha).
     * 
     * 
     */
    public static final int FORMAT_32_BPP_ARGB = 5;

    /**
     * 
     * 32 bpp (8 bits per color) with a premultiplied alpha.
     * 
     * 
     */
    public static final int FORMAT_32_BPP_P_ARGB = 6;

    /**
     * 
     * A 48-bit RGB color value. The color value is in 16 bits-per-channel format.
     * 
     * 
     */
    public static final int FORMAT_48_BPP_RGB = 7;

    /**
     * 
     * A 64-bit argb color value. The color value is in 16 bits-per-channel format.
     * 
     * 
     */
    public static final int FORMAT_64_BPP_ARGB = 8;

    /**
     * 
     * A 64-bit argb color value with a premultiplied alpha. The color value is in 16 bits-per-channel format.
     * 
     * 
     */
    public static final int FORMAT_64_BPP_P_ARGB = 9;

    /**
     * 
     * 1-bit indexed pixel format. Each pixel in the image can refer to one of the two colors specified by the image.
     * 
     * 
     */
    public static final int FORMAT_1_BPP_INDEXED = 10;

    /**
     * Only static members are used; the private constructor keeps the class from being
     * instantiated.
     */
    private ImagePixelFormat() {
    }

    /**
     * Count of the constants above, which run 0 to 10 with no gaps. Adding a format means raising
     * this, extending getValues and every switch below.
     */
    public final static int length = 11;

    /**
     * 
     * Gets the name of the ImagePixelFormat constant.
     * 
     * 
     * 
     * @param imagePixelFormat  The const value.
     * 
     * 
     */
    public static String getName(int imagePixelFormat) {
        // Returns the constant's Java name, the form fromName accepts, so getName and fromName
        // round-trip for every valid value.
        switch (imagePixelFormat) {
            case FORMAT_16_BPP_RGB_555:
                return "FORMAT_16_BPP_RGB_555";
            case FORMAT_16_BPP_RGB_565:
                return "FORMAT_16_BPP_RGB_565";
            case FORMAT_16_BPP_ARGB_1555:
                return "FORMAT_16_BPP_ARGB_1555";
            case FORMAT_24_BPP_RGB:
                return "FORMAT_24_BPP_RGB";
            case FORMAT_32_BPP_RGB:
                return "FORMAT_32_BPP_RGB";
            case FORMAT_32_BPP_ARGB:
                return "FORMAT_32_BPP_ARGB";
            case FORMAT_32_BPP_P_ARGB:
                return "FORMAT_32_BPP_P_ARGB";
            case FORMAT_48_BPP_RGB:
                return "FORMAT_48_BPP_RGB";
            case FORMAT_64_BPP_ARGB:
                return "FORMAT_64_BPP_ARGB";
            case FORMAT_64_BPP_P_ARGB:
                return "FORMAT_64_BPP_P_ARGB";
            case FORMAT_1_BPP_INDEXED:
                return "FORMAT_1_BPP_INDEXED";
            // Out-of-range values return this message rather than throwing. fromName would reject
            // it.
            default:
                return "Unknown ImagePixelFormat value.";
        }
    }

    /**
     * Returns the display name, e.g. Format32BppArgb for 5. fromName does not accept these
     * strings, so do not feed toString output back into it.
     */
    public static String toString(int imagePixelFormat) {
        switch (imagePixelFormat) {
            case FORMAT_16_BPP_RGB_555:
                return "Format16BppRgb555";
            case FORMAT_16_BPP_RGB_565:
                return "Format16BppRgb565";
            case FORMAT_16_BPP_ARGB_1555:
                return "Format16BppArgb1555";
            case FORMAT_24_BPP_RGB:
                return "Format24BppRgb";
            case FORMAT_32_BPP_RGB:
                return "Format32BppRgb";
            case FORMAT_32_BPP_ARGB:
                return "Format32BppArgb";
            case FORMAT_32_BPP_P_ARGB:
                return "Format32BppPArgb";
            case FORMAT_48_BPP_RGB:
                return "Format48BppRgb";
            case FORMAT_64_BPP_ARGB:
                return "Format64BppArgb";
            case FORMAT_64_BPP_P_ARGB:
                return "Format64BppPArgb";
            case FORMAT_1_BPP_INDEXED:
                return "Format1bppIndexed";
            default:
                return "Unknown ImagePixelFormat value.";
        }
    }

    /**
     * 
     * Gets the ImagePixelFormat constant by  name.
     * 
     * 
     * 
     * @param imagePixelFormatName  The name.
     * 
     * 
     */
    public static int fromName(String imagePixelFormatName) {
        // Matching is exact and case-sensitive. A null name matches nothing and ends in the
        // exception below.
        if ("FORMAT_16_BPP_RGB_555".equals(imagePixelFormatName))
            return FORMAT_16_BPP_RGB_555;
        if ("FORMAT_16_BPP_RGB_565".equals(imagePixelFormatName))
            return FORMAT_16_BPP_RGB_565;
        if ("FORMAT_16_BPP_ARGB_1555".equals(imagePixelFormatName))
            return FORMAT_16_BPP_ARGB_1555;
        if ("FORMAT_24_BPP_RGB".equals(imagePixelFormatName))
            return FORMAT_24_BPP_RGB;
        if ("FORMAT_32_BPP_RGB".equals(imagePixelFormatName))
            return FORMAT_32_BPP_RGB;
        if ("FORMAT_32_BPP_ARGB".equals(imagePixelFormatName))
            return FORMAT_32_BPP_ARGB;
        if ("FORMAT_32_BPP_P_ARGB".equals(imagePixelFormatName))
            return FORMAT_32_BPP_P_ARGB;
        if ("FORMAT_48_BPP_RGB".equals(imagePixelFormatName))
            return FORMAT_48_BPP_RGB;
        if ("FORMAT_64_BPP_ARGB".equals(imagePixelFormatName))
            return FORMAT_64_BPP_ARGB;
        if ("FORMAT_64_BPP_P_ARGB".equals(imagePixelFormatName))
            return FORMAT_64_BPP_P_ARGB;
        if ("FORMAT_1_BPP_INDEXED".equals(imagePixelFormatName))
            return FORMAT_1_BPP_INDEXED;
        throw new IllegalArgumentException("Unknown ImagePixelFormat name.");
    }

    /**
     * Returns a new array on every call, so callers may modify it. Its order follows the constant
     * values 0 to 10.
     */
    public static int[] getValues() {
        return new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
    }
}
