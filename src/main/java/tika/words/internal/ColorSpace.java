/*
 * Base for the PDF color spaces, each of which gives its PDF name, component count, stroke and
 * fill operators and color formatting. A single shared instance of each kind is held in static
 * fields, and the static factories return those instances, so the same object comes back on every
 * call.
 */
package tika.words.internal;

abstract class ColorSpace {
    protected ColorSpace() {
    }

    abstract String getPdfName();

    abstract int getComponentCount();

    abstract String getStrokeOperator();

    abstract String getFillOperator();

    abstract String formatColor(ColorValue color);

    /**
     * Maps a bitmap's numeric color space code to a shared instance: 0 gives RGB, 1 indexed, 2
     * gray and 3 CMYK, and any other code throws IllegalStateException. No code selects the
     * pattern space.
     */
    static ColorSpace forBitmapColorSpace(int bitmapColorSpace) {
        switch (bitmapColorSpace) {
            case 0:
                return rgbInstance;
            case 1:
                return indexedInstance;
            case 2:
                return grayInstance;
            case 3:
                return cmykInstance;
            default:
                throw new IllegalStateException("Unknown bitmap color space.");
        }
    }

    /**
     * Gray colors get the one-component gray space, and every other color gets RGB, never CMYK.
     */
    static ColorSpace forColorValue(ColorValue color) {
        if (color.isGray()) {
            return grayInstance;
        } else {
            return rgbInstance;
        }
    }

    static ColorSpace getGray() {
        return grayInstance;
    }

    static ColorSpace getRgb() {
        return rgbInstance;
    }

    static ColorSpace getIndexed() {
        return indexedInstance;
    }

    static ColorSpace getPattern() {
        return patternInstance;
    }

    /**
     * These are created once during class initialization, before any of the static methods above
     * can return them.
     */
    private static ColorSpace grayInstance = new GrayColorSpace();
    private static ColorSpace rgbInstance = new RgbColorSpace();
    private static ColorSpace cmykInstance = new CmykColorSpace();
    private static ColorSpace indexedInstance = new IndexedColorSpace();
    private static ColorSpace patternInstance = new PatternColorSpace();
}
