package com.drarorel.tika.asp.words;

/**
 * Defines the Zoom Behavior when a PDF is opened in a viewer.
 *
 */
public final class PdfZoomBehavior
{
	/**
	 * Let the viewing application select the Zoom Behavior.
	 */
	public static final int NONE = 0;

	/**
	 * Use the specified zoom factor.
	 */
	public static final int ZOOM_FACTOR = 1;

	/**
	 * Fit a whole page to the window.
	 */
	public static final int FIT_PAGE = 2;

	/**
	 * Fit a page to the window width.
	 */
	public static final int FIT_WIDTH = 3;

	/**
	 * Fit a page to the window height.
	 */
	public static final int FIT_HEIGHT = 4;

	/**
	 * Fit the best box to the window.
	 */ 
	public static final int FIT_BOX = 5;

	/**
	 * Count of defined values. The constants run from 0 to 5 with no gaps, so this is the largest
	 * value plus one and can size an array indexed by value.
	 */
	public static final int length = 6;

	private PdfZoomBehavior()
	{
	}

    /**
     * Returns the constant's name as declared. An unknown value returns a message string instead
     * of throwing, so callers cannot detect failure except by comparing with that text.
     */
    public static String getName(int pdfZoomBehavior)
    {
		switch (pdfZoomBehavior)
		{
			case PdfZoomBehavior.NONE:
				return "NONE";
			case PdfZoomBehavior.ZOOM_FACTOR:
				return "ZOOM_FACTOR";
			case PdfZoomBehavior.FIT_PAGE:
				return "FIT_PAGE";
			case PdfZoomBehavior.FIT_WIDTH:
				return "FIT_WIDTH";
			case PdfZoomBehavior.FIT_HEIGHT:
				return "FIT_HEIGHT";
			case PdfZoomBehavior.FIT_BOX:
				return "FIT_BOX";
			default:
			    return "Unknown PdfZoomBehavior value.";
        }
    }

    /**
     * Returns the mixed-case display form, which differs from getName. Unknown values likewise
     * return the message text.
     */
    public static String toString(int pdfZoomBehavior)
    {
		switch (pdfZoomBehavior)
		{
			case PdfZoomBehavior.NONE:
				return "None";
			case PdfZoomBehavior.ZOOM_FACTOR:
				return "ZoomFactor";
			case PdfZoomBehavior.FIT_PAGE:
				return "FitPage";
			case PdfZoomBehavior.FIT_WIDTH:
				return "FitWidth";
			case PdfZoomBehavior.FIT_HEIGHT:
				return "FitHeight";
			case PdfZoomBehavior.FIT_BOX:
				return "FitBox";
			default:
			    return "Unknown PdfZoomBehavior value.";
        }
    }

    /**
     * Inverse of getName only. Matching is exact and case-sensitive, so "FitPage" or null throws
     * IllegalArgumentException.
     */
    public static int fromName(String pdfZoomBehaviorName)
    {
        if ("NONE".equals(pdfZoomBehaviorName)) return PdfZoomBehavior.NONE;
        if ("ZOOM_FACTOR".equals(pdfZoomBehaviorName)) return PdfZoomBehavior.ZOOM_FACTOR;
        if ("FIT_PAGE".equals(pdfZoomBehaviorName)) return PdfZoomBehavior.FIT_PAGE;
        if ("FIT_WIDTH".equals(pdfZoomBehaviorName)) return PdfZoomBehavior.FIT_WIDTH;
        if ("FIT_HEIGHT".equals(pdfZoomBehaviorName)) return PdfZoomBehavior.FIT_HEIGHT;
        if ("FIT_BOX".equals(pdfZoomBehaviorName)) return PdfZoomBehavior.FIT_BOX;
        throw new IllegalArgumentException("Unknown PdfZoomBehavior name.");
    }

    /**
     * Builds a new array on every call, in ascending value order.
     */
    public static int[] getValues()
    {
		int[] values = new int[]
		{
			PdfZoomBehavior.NONE,
			PdfZoomBehavior.ZOOM_FACTOR,
			PdfZoomBehavior.FIT_PAGE,
			PdfZoomBehavior.FIT_WIDTH,
			PdfZoomBehavior.FIT_HEIGHT,
			PdfZoomBehavior.FIT_BOX,
	    };
        return values;
    }
}
