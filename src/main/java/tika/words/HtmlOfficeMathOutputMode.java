/*
 * Maps the three integer codes for rendering OfficeMath in HTML output to and from text: getName
 * and fromName use the upper-case constant names and invert each other, toString gives a
 * mixed-case display form, and getValues lists the codes in order. An unknown code yields a
 * message string rather than an exception, while an unknown name throws IllegalArgumentException.
 */
package tika.words;

/**
 * <p>Specifies how to render the OfficeMath node when saving to HTML</p>
 */
public final class HtmlOfficeMathOutputMode {
    /**
     * <p>Image data</p>
     */
    public static final int IMAGE = 0;
    /**
     * <p>MathML</p>
     */
    public static final int MATH_ML = 1;
    /**
     * <p>Text version of formula</p>
     */
    public static final int TEXT = 2;
    /**
     * Equals the number of codes, so the valid codes run from 0 to length - 1.
     */
    public static final int length = 3;

    private HtmlOfficeMathOutputMode() {
    }

    public static String getName(int value) {
        switch (value) {
            case HtmlOfficeMathOutputMode.IMAGE:
                return "IMAGE";
            case HtmlOfficeMathOutputMode.MATH_ML:
                return "MATH_ML";
            case HtmlOfficeMathOutputMode.TEXT:
                return "TEXT";
        }
        return "Unknown HtmlOfficeMathOutputMode value.";
    }

    public static String toString(int value) {
        switch (value) {
            case HtmlOfficeMathOutputMode.IMAGE:
                return "Image";
            case HtmlOfficeMathOutputMode.MATH_ML:
                return "MathML";
            case HtmlOfficeMathOutputMode.TEXT:
                return "Text";
        }
        return "Unknown HtmlOfficeMathOutputMode value.";
    }

    public static int fromName(String name) {
        if ("IMAGE".equals(name))
            return IMAGE;
        if ("MATH_ML".equals(name))
            return MATH_ML;
        if ("TEXT".equals(name))
            return TEXT;

        // The match is case-sensitive, so a toString result such as "Image" or "MathML" lands
        // here, as does null.
        throw new IllegalArgumentException("Unknown HtmlOfficeMathOutputMode name.");
    }

    public static int[] getValues() {
        return new int[]{0, 1, 2};
    }
}
