package tika.words;

/**
 * <p>Determines the format of images generated from Metafiles in HTML.</p>
 */
public final class HtmlMetafileFormat {
    /**
     * <p>Images generated from Metafiles will be saved in "Png" format.</p>
     */
    public static final int PNG = 0;
    /**
     * <p>Images generated from Metafiles will be saved in "Svg" format.</p>
     */
    public static final int SVG = 1;
    /**
     * <p>Images generated from Metafiles will be saved in "Emf" or "Wmf" format depending on which one is more suitable.</p>
     */
    public static final int EMF_OR_WMF = 2;
    /**
     * Must equal the number of constants. Keep it in step with getValues and the switch statements
     * when adding a format.
     */
    public static final int length = 3;

    private HtmlMetafileFormat() {
    }

    /**
     * Returns the constant's field name, e.g. EMF_OR_WMF. An unknown value yields a message string
     * instead of an exception.
     */
    public static String getName(int value) {
        switch (value) {
            case HtmlMetafileFormat.PNG:
                return "PNG";
            case HtmlMetafileFormat.SVG:
                return "SVG";
            case HtmlMetafileFormat.EMF_OR_WMF:
                return "EMF_OR_WMF";
        }
        return "Unknown HtmlMetafileFormat value.";
    }

    /**
     * Returns the display form, e.g. EMF_OR_WMF gives "EmfOrWmf". fromName does not accept these
     * forms.
     */
    public static String toString(int value) {
        switch (value) {
            case HtmlMetafileFormat.PNG:
                return "Png";
            case HtmlMetafileFormat.SVG:
                return "Svg";
            case HtmlMetafileFormat.EMF_OR_WMF:
                return "EmfOrWmf";
        }
        return "Unknown HtmlMetafileFormat value.";
    }

    /**
     * The match is exact and case-sensitive. Null or any other string throws
     * IllegalArgumentException.
     */
    public static int fromName(String name) {
        if ("PNG".equals(name))
            return PNG;
        if ("SVG".equals(name))
            return SVG;
        if ("EMF_OR_WMF".equals(name))
            return EMF_OR_WMF;

        throw new IllegalArgumentException("Unknown HtmlMetafileFormat name.");
    }

    public static int[] getValues() {
        // Builds a new array on each call, so callers may modify it freely.
        return new int[]{0, 1, 2};
    }
}
