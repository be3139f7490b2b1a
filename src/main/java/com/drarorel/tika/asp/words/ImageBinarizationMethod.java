package com.drarorel.tika.asp.words;

/**
 * 指定图像二值化的方法。
 */
public final class ImageBinarizationMethod {
    /** 由一个单一的阈值二值化图像。 */
    public static final int THRESHOLD = 0;
    /** Floyd Steinberg 误差扩散算法用于 binarize 图像。 */
    public static final int FLOYD_STEINBERG_DITHERING = 1;

    /**
     * Number of defined values; keep it equal to the constant count and to the size of getValues()
     * when adding one.
     */
    public static final int length = 2;

    private ImageBinarizationMethod() {}

    /** Retrieves the constant name for the given value. */
    public static String getName(int imageBinarizationMethod) {
        // An unknown value gives a message string here rather than an exception, so callers cannot
        // tell failure apart from a name without checking.
        switch(imageBinarizationMethod) {
            case THRESHOLD:
                return "THRESHOLD";
            case FLOYD_STEINBERG_DITHERING:
                return "FLOYD_STEINBERG_DITHERING";
            default:
                return "Unknown ImageBinarizationMethod value.";
        }
    }

    /** Converts the given value to a string. */
    public static String toString(int imageBinarizationMethod) {
        // Mixed-case display form; fromName does not accept it back.
        switch(imageBinarizationMethod) {
            case THRESHOLD:
                return "Threshold";
            case FLOYD_STEINBERG_DITHERING:
                return "FloydSteinbergDithering";
            default:
                return "Unknown ImageBinarizationMethod value.";
        }
    }

    /** Converts the given string to a value. */
    public static int fromName(String imageBinarizationMethodName) {
        // Only the exact upper-case constant names match; null, "Threshold" or any other case
        // throws.
        if ("THRESHOLD".equals(imageBinarizationMethodName)) {
            return THRESHOLD;
        }
        if ("FLOYD_STEINBERG_DITHERING".equals(imageBinarizationMethodName)) {
            return FLOYD_STEINBERG_DITHERING;
        }
        throw new IllegalArgumentException("Unknown ImageBinarizationMethod name.");
    }

    /** Returns all values of the enum as an array. */
    public static int[] getValues() {
        return new int[] { THRESHOLD, FLOYD_STEINBERG_DITHERING };
    }
}
