/*
 * Maps the two output HTML version codes to and from text in the same way as the other code
 * classes. HtmlSaveOptions reads the code in getHtmlOutputKind, turning HTML_5 into kind 2 and
 * XHTML into 0 or 1 depending on exportXhtmlTransitional.
 */
package tika.words;

/**
 * <p>Specifies Html version for Saving.</p>
 */
public final class HtmlVersion {
    /**
     * <p>Save html into XHTML.</p>
     */
    public static final int XHTML = 0;
    /**
     * <p>Save html into HTML5.</p>
     */
    public static final int HTML_5 = 1;
    public static final int length = 2;

    private HtmlVersion() {
    }

    public static String getName(int value) {
        switch (value) {
            case HtmlVersion.XHTML:
                return "XHTML";
            case HtmlVersion.HTML_5:
                return "HTML_5";
        }
        return "Unknown HtmlVersion value.";
    }

    public static String toString(int value) {
        switch (value) {
            case HtmlVersion.XHTML:
                return "Xhtml";
            case HtmlVersion.HTML_5:
                return "Html5";
        }
        return "Unknown HtmlVersion value.";
    }

    public static int fromName(String name) {
        if ("XHTML".equals(name))
            return XHTML;
        if ("HTML_5".equals(name))
            return HTML_5;

        // Reached by null and by toString forms such as "Html5", since the comparison is
        // case-sensitive.
        throw new IllegalArgumentException("Unknown HtmlVersion name.");
    }

    public static int[] getValues() {
        return new int[]{0, 1};
    }
}
