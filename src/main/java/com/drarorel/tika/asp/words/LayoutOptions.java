package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.OrderedMap;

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

	// Layout options of a diagram layout node.

	/**
	 * Keys missing from d keep their current values, except bkPtFixedVal, which is reread every
	 * call with default 2 and range 1 to 32766. An unknown grDir or flowDir key throws
	 * IllegalStateException.
	 */
	public final void applyOptions(OrderedMap<String> d) {
		if (d.containsKey("bkpt"))
			this.breakpoint = Alignments.parseBreakpoint(d.get("bkpt"));
		this.bkPtFixedVal = NodeUtils.getIntInRange(d, "bkPtFixedVal", 2, 1, 32766);
		if (d.containsKey("off"))
			this.offset = Alignments.parseOffset(d.get("off"));
		if (d.containsKey("contDir"))
			this.contDirection = Alignments.parseContainerDirection(d.get("contDir"));
		if (d.containsKey("grDir"))
			this.growDirection = GrowDirection.forName(d.get("grDir"));
		if (d.containsKey("flowDir"))
			this.flowDirection = FlowDirection.forName(d.get("flowDir"));
		if (d.containsKey("nodeHorzAlign"))
			this.nodeHorzAlign = Alignments.parseHorizontalAlignment(d.get("nodeHorzAlign"));
		if (d.containsKey("nodeVertAlign"))
			this.nodeVertAlign = Alignments.parseVerticalAlignment(d.get("nodeVertAlign"));
		// layoutData is replaced on every call, whatever keys d holds.
		this.layoutData = Alignment.load(d);
	}

	public final int getBreakpoint() {
		return this.breakpoint;
	}

	public final int getBkPtFixedVal() {
		return this.bkPtFixedVal;
	}

	public final int getOffset() {
		return this.offset;
	}

	public final int getContDirection() {
		return this.contDirection;
	}

	public final GrowDirection getGrowDirection() {
		return this.growDirection;
	}

	public final FlowDirection getFlowDirection() {
		return this.flowDirection;
	}

	public final int getNodeHorzAlign() {
		return this.nodeHorzAlign;
	}

	public final int getNodeVertAlign() {
		return this.nodeVertAlign;
	}

	public final Alignment getLayoutData() {
		return this.layoutData;
	}

	private int breakpoint = 1;

	private int bkPtFixedVal = 2;

	private int offset = 1;

	private int contDirection = 1;

	private GrowDirection growDirection = new FixedGrow();

	private FlowDirection flowDirection = new RowFlow();

	private int nodeHorzAlign = 0;

	private int nodeVertAlign = 1;

	private Alignment layoutData;
}
