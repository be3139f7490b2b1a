package com.drarorel.tika.asp.words;

/**
 * 指定寻址组成图像像素的色彩信息位的格式。rgb：表示红色、 绿色和蓝色成分 i：表示独立的颜色索引（作为一个调色板) a：表示 alpha 透明度。
 */
public final class ImagePixelFormat {
    /** 指示每个像素和像素使用 5 位为红色分量数为绿色一个 5 位数、 蓝色和 5 位组件。 */
    public static final int FORMAT_16_BPP_RGB_555 = 0;
    /** 指示每个像素和像素使用 16 位格式。 5 位用于红色的组件，6 位的绿色组件和 5 位蓝色的组件。 */
    public static final int FORMAT_16_BPP_RGB_565 = 1;
    /** 指示每个像素有 16 位 alpha 组件的值。 像素使用的 5 位红色成分、 颜色、 5 位组件 5 位蓝色组件，1 位的组件。 */
    public static final int FORMAT_16_BPP_ARGB_1555 = 2;
    /** 指示每个像素和像素使用 24 位组件用于红色、 绿色和蓝色成分。 */
    public static final int FORMAT_24_BPP_RGB = 3;
    /** 指示每个像素和像素使用 32 位，每个组成部分为 8 位格式。 所有32位红，绿和蓝颜色组件的 1 是仅供组件 8 格式。 */
    public static final int FORMAT_32_BPP_RGB = 4;
    /** 指示每个像素和像素使用 32 位，每个组成部分为 8 位格式。 某 8 位包含未预乘的 alpha 组件的每个像素值，并且 8 位组件每种颜色 1。 */
    public static final int FORMAT_32_BPP_ARGB = 5;
    /** 指示每个像素和像素使用 32 位，每个组成部分为 8 位格式。 一些 8 位包含预乘的 alpha 组件的每个像素值，并且 8 位组件每种颜色 1。 */
    public static final int FORMAT_32_BPP_P_ARGB = 6;
    /** 指示每个像素和像素使用 48 位，每个组成部分为 16位格式。 所有48位发挥红、 绿和蓝颜色组件数量的 16 位。 */
    public static final int FORMAT_48_BPP_RGB = 7;
    /** 指示每个像素和像素使用 64 位，每个组成部分为 16位格式。 一些 16位包含未预乘的 alpha 组件的每个像素值，和 16 位组件每种颜色 1。 */
    public static final int FORMAT_64_BPP_ARGB = 8;
    /** 指示每个像素和像素使用 64 位，每个组成部分为 16bit 格式。 一些 16位包含预乘的 alpha 组件的每个像素值，和 16 位组件每种颜色 1。 */
    public static final int FORMAT_64_BPP_P_ARGB = 9;
    /** 指示每个像素和像素使用 1 位组件的格式。 从全色集的颜色表中选择每 1 位像素值。 */
    public static final int FORMAT_1_BPP_INDEXED = 10;

    /**
     * Number of defined values; must equal the constant count and the size of getValues().
     */
    public static final int length = 11;

    /**
     * Values are plain int codes; the private constructor keeps the class from being instantiated.
     */
    private ImagePixelFormat() {}

    /** Retrieves the constant name for the given value. */
    public static String getName(int imagePixelFormat) {
        // Returns the upper-case constant name; an unknown value gives a message string rather
        // than an exception.
        switch(imagePixelFormat) {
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
            default:
                return "Unknown ImagePixelFormat value.";
        }
    }

    /** Converts the given value to a string. */
    public static String toString(int imagePixelFormat) {
        // Mixed-case display names that fromName does not accept.
        switch(imagePixelFormat) {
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
                // Note the lower-case "bpp" in this one name, unlike the "Bpp" used by all the
                // others; code comparing against these strings must match it exactly.
                return "Format1bppIndexed";
            default:
                return "Unknown ImagePixelFormat value.";
        }
    }

    /** Converts the given string to a value. */
    public static int fromName(String imagePixelFormatName) {
        // Only exact, case-sensitive constant names are accepted; null, the toString form or any
        // other string throws IllegalArgumentException.
        if ("FORMAT_16_BPP_RGB_555".equals(imagePixelFormatName)) {
            return FORMAT_16_BPP_RGB_555;
        }
        if ("FORMAT_16_BPP_RGB_565".equals(imagePixelFormatName)) {
            return FORMAT_16_BPP_RGB_565;
        }
        if ("FORMAT_16_BPP_ARGB_1555".equals(imagePixelFormatName)) {
            return FORMAT_16_BPP_ARGB_1555;
        }
        if ("FORMAT_24_BPP_RGB".equals(imagePixelFormatName)) {
            return FORMAT_24_BPP_RGB;
        }
        if ("FORMAT_32_BPP_RGB".equals(imagePixelFormatName)) {
            return FORMAT_32_BPP_RGB;
        }
        if ("FORMAT_32_BPP_ARGB".equals(imagePixelFormatName)) {
            return FORMAT_32_BPP_ARGB;
        }
        if ("FORMAT_32_BPP_P_ARGB".equals(imagePixelFormatName)) {
            return FORMAT_32_BPP_P_ARGB;
        }
        if ("FORMAT_48_BPP_RGB".equals(imagePixelFormatName)) {
            return FORMAT_48_BPP_RGB;
        }
        if ("FORMAT_64_BPP_ARGB".equals(imagePixelFormatName)) {
            return FORMAT_64_BPP_ARGB;
        }
        if ("FORMAT_64_BPP_P_ARGB".equals(imagePixelFormatName)) {
            return FORMAT_64_BPP_P_ARGB;
        }
        if ("FORMAT_1_BPP_INDEXED".equals(imagePixelFormatName)) {
            return FORMAT_1_BPP_INDEXED;
        }
        throw new IllegalArgumentException("Unknown ImagePixelFormat name.");
    }

    /** Returns all values of the enum as an array. */
    public static int[] getValues() {
        // Ordered by numeric value, 0 to 10, not by bit depth: the 1-bit indexed format comes last
        // with value 10, so the value says nothing about pixel size.
        return new int[] { FORMAT_16_BPP_RGB_555, FORMAT_16_BPP_RGB_565, FORMAT_16_BPP_ARGB_1555, FORMAT_24_BPP_RGB, FORMAT_32_BPP_RGB, FORMAT_32_BPP_ARGB, FORMAT_32_BPP_P_ARGB, FORMAT_48_BPP_RGB, FORMAT_64_BPP_ARGB, FORMAT_64_BPP_P_ARGB, FORMAT_1_BPP_INDEXED };
    }
}
