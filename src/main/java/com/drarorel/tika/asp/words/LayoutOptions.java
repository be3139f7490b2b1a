package com.drarorel.tika.asp.words;

/**
 * "Stores page layout options."
 */
public class LayoutOptions implements Cloneable {
	/**
	 * Gets the options that control how revisions are displayed.
	 */
	public RevisionOptions getRevisionOptions() {
		return revisionOptions;
	}
	/**
	 * "Returns a value indicating whether text which is formatted as hidden is
	 * visible."
	 * 
	 * Default value is "false".
	 */
	public boolean getShowHiddenText() {
		return showHiddenText;
	}

    public void setShowHiddenText(boolean value) {
        modified = true; showHiddenText = value;
    }
	/**
	 * "Specifies if [paragraph] markers are displayed."
	 * 
	 * Default value is "false".
	 */
	public boolean getShowParagraphMarks() {
		return showParagraphMarks;
	}

    public void setShowParagraphMarks(boolean value) {
        modified = true; showParagraphMarks = value;
    }
	/**
	 * "Specifies whether to display comments."
	 * 
	 * Default value is "true".
	 */
	public boolean getShowComments() {
		return !hideComments;
	}

    public void setShowComments(boolean value) {
        modified = true; hideComments = !value;
    }
	/**
	 * "Used to calculate text shaping."
	 * 
	 * Specifies a factory which creates the engine to be used for text shaping
	 * and measuring.
	 */
	public ITextShaperFactory getTextShaperFactory() {
		return textShaperFactory;
	}

    public void setTextShaperFactory(
            ITextShaperFactory value) {
        modified = true; textShaperFactory = value;
    }
	/**
	 * Gets or sets the callback used during page layout.
	 */
	public IPageLayoutCallback getCallback() {
		return callback;
	}

    public void setCallback(IPageLayoutCallback value) {
        modified = true; callback = value;
    }
	/**
	 * " Gets or sets a flag indicating whether printer metrics should be
	 * ignored."
	 * 
	 * The default value is true.
	 */
	public boolean getIgnorePrinterMetrics() {
		return ignorePrinterMetrics;
	}

	/**
	 * " Gets or sets a flag indicating whether printer metrics should be
	 * ignored."
	 * 
	 * The default value is true.
	 */
	public void setIgnorePrinterMetrics(boolean value) {
        modified = true; ignorePrinterMetrics = value;
    }
    /**
     * Creates a copy of this LayoutOptions object with its own copy of the
     * revision options.
     */
	final LayoutOptions copy() {
		LayoutOptions c = ((LayoutOptions) memberwiseClone());
        c.revisionOptions = revisionOptions.copy();
		return c;
	}

	private RevisionOptions revisionOptions = new RevisionOptions();

	private boolean showHiddenText;

	private boolean showParagraphMarks;

	private boolean hideComments;

	private ITextShaperFactory textShaperFactory;

	private IPageLayoutCallback callback;

	private boolean ignorePrinterMetrics = true;
	private boolean modified;
    /**
     * Returns whether properties of the LayoutOptions object have changed since
     * this flag was last reset, and resets the flag if requested.
     */
    final boolean takeModified(boolean reset) {
        boolean result = modified;
        if (reset) modified = false;
        return result;
    }
	protected Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
