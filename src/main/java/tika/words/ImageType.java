package tika.words;

/**
 * <p></p>
 * @see  描述了常量类型
 */
public final class ImageType {


    /**
     * 
     * No image
     * 
     * 
     */
    public static final int NO_IMAGE = 0;

    /**
     * 
     * The shape contains a bitmap with unknown format.
     * 
     * 
     */
    public static final int UNKNOWN = 1;

    /**
     * 
     * The shape contains an Enhanced Windows Metafile (EMF). The metafile might contain EMF+.
     * 
     * 
     */
    public static final int EMF = 2;

    /**
     * 
     * The shape contains a Windows Metafile (WMF).
     * 
     * 
     */
    public static final int WMF = 3;

    /**
     * 
     * The shape contains a PICT image.
     * 
     * 
     */
    public static final int PICT = 4;

    /**
     * 
     * The shape contains a JPEG bitmap.
     * 
     * 
     */
    public static final int JPEG = 5;

    /**
     * 
     * The shape contains a PNG bitmap.
     * 
     * 
     */
    public static final int PNG = 6;

    /**
     * 
     * The shape contains a Windows Bitmap.
     * 
     * 
     */
    public static final int BMP = 7;

    /**
     * Only static members are used; the private constructor prevents instances.
     */
    private ImageType() {
    }

    /**
     * Count of constants 0 to 7. Keep it, getValues and each switch in step when adding a type.
     */
    public final static int length = 8;

    /**
     * 
     * Gets the name of the ImageType constant.
     * 
     * 
     * 
     * @param imageType  The const value.
     * 
     * 
     */
    public static String getName(int imageType) {
        // Returns the constant's Java name, which fromName accepts back.
        switch (imageType) {
            case NO_IMAGE:
                return "NO_IMAGE";
            case UNKNOWN:
                return "UNKNOWN";
            case EMF:
                return "EMF";
            case WMF:
                return "WMF";
            case PICT:
                return "PICT";
            case JPEG:
                return "JPEG";
            case PNG:
                return "PNG";
            case BMP:
                return "BMP";
            // Unknown values return this message rather than throwing, unlike fromName.
            default:
                return "Unknown ImageType value.";
        }
    }

    /**
     * Returns the display name, e.g. Emf for 2. fromName does not accept these.
     */
    public static String toString(int imageType) {
        switch (imageType) {
            case NO_IMAGE:
                return "NoImage";
            case UNKNOWN:
                return "Unknown";
            case EMF:
                return "Emf";
            case WMF:
                return "Wmf";
            case PICT:
                return "Pict";
            case JPEG:
                return "Jpeg";
            case PNG:
                return "Png";
            case BMP:
                return "Bmp";
            default:
                return "Unknown ImageType value.";
        }
    }

    /**
     * 
     * Gets the ImageType constant by  name.
     * 
     * 
     * 
     * @param imageTypeName  The name.
     * 
     * 
     */
    public static int fromName(String imageTypeName) {
        // Matching is exact and case-sensitive. Null or "Jpeg" matches nothing and throws below.
        if ("NO_IMAGE".equals(imageTypeName))
            return NO_IMAGE;
        if ("UNKNOWN".equals(imageTypeName))
            return UNKNOWN;
        if ("EMF".equals(imageTypeName))
            return EMF;
        if ("WMF".equals(imageTypeName))
            return WMF;
        if ("PICT".equals(imageTypeName))
            return PICT;
        if ("JPEG".equals(imageTypeName))
            return JPEG;
        if ("PNG".equals(imageTypeName))
            return PNG;
        if ("BMP".equals(imageTypeName))
            return BMP;
        throw new IllegalArgumentException("Unknown ImageType name.");
    }

    /**
     * Returns a new array on each call, in value order 0 to 7. NO_IMAGE is included, so filter it
     * out if only real image types are wanted.
     */
    public static int[] getValues() {
        return new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
    }
}
