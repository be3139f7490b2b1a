package tika.words;

/**
 Specifies the zoom behavior when a PDF document is opened in PDF reader.
 */
public final class PdfZoomBehavior
{
    /**
     Do not set the zoom when PDF document is opened.
     */
    public static final int NONE = 0;

    /**
     Sets the zoom to the value determined by <see cref="P:Gti.Cn.Tika.Saving.PdfSaveOptions.ZoomFactor"/>.
     */
    public static final int ZOOM_FACTOR = 1;

    /**
     The page is displayed to fit entirely within the window.
     */
    public static final int FIT_PAGE = 2;

    /**
     The page is displayed with the width of the page content filling the window.
     */
    public static final int FIT_WIDTH = 3;

    /**
     The page is displayed with the height of the page content filling the window.
     */
    public static final int FIT_HEIGHT = 4;

    /**
     The page is displayed with its bounding box filling the window.
     */
    public static final int FIT_BOX = 5;

    /**
     * Count of defined values; valid values run from 0 to length - 1.
     */
    public static final int length = 6;

    private PdfZoomBehavior()
    {
    }

    /**
     * Gives the constant identifier, such as "FIT_PAGE". Values outside 0 to 5 return a message
     * string instead of throwing.
     */
    public static String getName(int pdfZoomBehavior)
    {
        switch (pdfZoomBehavior)
        {
            case 0:
                return "NONE";
            case 1:
                return "ZOOM_FACTOR";
            case 2:
                return "FIT_PAGE";
            case 3:
                return "FIT_WIDTH";
            case 4:
                return "FIT_HEIGHT";
            case 5:
                return "FIT_BOX";
            default:
                return "Unknown PdfZoomBehavior value.";
        }
    }

    /**
     * Gives the display form, such as "FitPage", which fromName does not accept.
     */
    public static String toString(int pdfZoomBehavior)
    {
        switch (pdfZoomBehavior)
        {
            case 0:
                return "None";
            case 1:
                return "ZoomFactor";
            case 2:
                return "FitPage";
            case 3:
                return "FitWidth";
            case 4:
                return "FitHeight";
            case 5:
                return "FitBox";
            default:
                return "Unknown PdfZoomBehavior value.";
        }
    }

    /**
     * Exact, case-sensitive match on the identifier names only. Any other input, including null,
     * throws.
     */
    public static int fromName(String pdfZoomBehaviorName)
    {
        if ("NONE".equals(pdfZoomBehaviorName))
            return 0;
        if ("ZOOM_FACTOR".equals(pdfZoomBehaviorName))
            return 1;
        if ("FIT_PAGE".equals(pdfZoomBehaviorName))
            return 2;
        if ("FIT_WIDTH".equals(pdfZoomBehaviorName))
            return 3;
        if ("FIT_HEIGHT".equals(pdfZoomBehaviorName))
            return 4;
        if ("FIT_BOX".equals(pdfZoomBehaviorName))
            return 5;
        throw new IllegalArgumentException("Unknown PdfZoomBehavior name.");
    }

    /**
     * Returns a new array on every call, so callers may modify it.
     */
    public static int[] getValues()
    {
        return new int[]{
                0, 1, 2, 3, 4, 5
        };
    }
}
